/*
 * Drives the note-writing screen through Robolectric, opened as the tag screen opens it with two
 * pictures that each carry one tag, and checks published notes by reading the backend's notes
 * table. setUp builds the pictures through picture and starts the screen from a plain activity's
 * captured intent. chooseInDialog picks topics and places from their dialogs. publishAndWait
 * presses publish and settles until the screen finishes or shows a toast, and lastNote reads the
 * newest row. placeDeviceNearJingan is also called from ImageTagActivityTest, so both screens see
 * the same position.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.DeviceImages;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.main.NoteFragment;
import com.zenteno.cbdmall.main.NoteShowFragment;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing and publishing a note, opened as the tag screen opens it with two tagged pictures of
 * the device, as U1001 near 静安寺.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteReleaseActivityTest {

    private Backend backend;
    private DeviceImages images;
    private ActivityController<NoteReleaseActivity> controller;
    private NoteReleaseActivity activity;
    /**
     * Screen width in pixels; each picture is made side × side, so a tag's fractional position
     * turns into pixels against it.
     */
    private int side;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        UserInfo.instance().setInfo(new org.json.JSONObject("{\"USER_ID\":\"U1001\"}"));
        UserInfo.instance().setTabBarTag(0);
        Context app = RuntimeEnvironment.getApplication();
        placeDeviceNearJingan(app);
        images = DeviceImages.install();
        side = MallUtil.screenWidth(app);
        // The product tag sits at x 0.25 with id 101 and type 2; the place tag sits at x 0.75 with
        // an empty id and type 4.
        ArrayList<ImageBean> tagged = new ArrayList<>(Arrays.asList(picture("n0", new ImageTagBean("轻薄羽绒服", 0.25, 0.5, "101", 2)),
                picture("n1", new ImageTagBean("静安寺", 0.75, 0.25, "", 4))));
        Activity tagScreen = Robolectric.setupActivity(Activity.class);
        NoteReleaseActivity.start(tagScreen, tagged);
        // The controller is kept so that a later intent can be delivered to the same screen with
        // newIntent.
        controller = Robolectric.buildActivity(NoteReleaseActivity.class, shadowOf(tagScreen).getNextStartedActivity()).setup();
        activity = controller.get();
        Backend.settle();
    }

    @After
    public void tearDown() {
        backend.stop();
        UserInfo.instance().setInfo(new org.json.JSONObject());
    }

    /**
     * Adds the image to the device and returns a bean for its file, square at the screen width,
     * holding the one given tag.
     */
    private ImageBean picture(String name, ImageTagBean tag) throws Exception {
        images.add(RuntimeEnvironment.getApplication(), name, 0);
        ImageBean image = new ImageBean(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures") + "/" + name + ".jpg");
        image.setWidth(side);
        image.setHeight(side);
        image.getImageTagBeans().add(tag);
        return image;
    }

    private RecyclerView grid() {
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // Laid out by hand because Robolectric gives the list no layout pass; without it no view
        // holders exist.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1000);
        return grid;
    }

    /** Taps the row of the list in the dialog the tap on view opened. */
    private void chooseInDialog(int view, String tag, int row) {
        // view is the row that opens the dialog, and tag is the fragment tag used to find that
        // dialog.
        activity.findViewById(view).performClick();
        Backend.settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = dialog.getDialog().getWindow().getDecorView().findViewById(R.id.recycleView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // The chosen row's value then shows on the screen's own text view, which the callers
        // assert.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Backend.settle();
    }

    private void publishAndWait() {
        // Reset so that a toast from an earlier step cannot end the wait at once.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_right).performClick();
        // Runs at least once (i == 0), then keeps settling for up to 100 rounds while the screen
        // is neither finishing nor has shown a toast; a publish that succeeds finishes the screen,
        // and a refused one shows a toast.
        for (int i = 0; i == 0 || i < 100 && !activity.isFinishing() && ShadowToast.shownToastCount() == 0; i++) {
            Backend.settle();
        }
    }

    private JSONObject lastNote() {
        // The newest row is the last one; with no notes, index -1 makes this throw.
        JSONArray notes = backend.server.table("notes");
        return notes.getJSONObject(notes.size() - 1);
    }

    @Test
    public void publishesTextTopicAndTaggedPicturesAndTheNotesShowIt() {
        // Tab 2 must be set before MainActivity is built, so that its notes tab, fragment tab2,
        // exists to be checked afterwards.
        UserInfo.instance().setTabBarTag(2);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        ((EditText) activity.findViewById(R.id.et)).setText("周末出门的一套");
        // Topic row 1 is expected to read 好物分享 and to be sent as topic id 12.
        chooseInDialog(R.id.rl_tab, "FullScreenTagDialogFragment", 1);
        assertEquals("好物分享", ((TextView) activity.findViewById(R.id.tv_topic)).getText().toString());
        chooseInDialog(R.id.rl_location, "FullScreenLocationDialogFragment", 0);
        assertEquals("静安寺", ((TextView) activity.findViewById(R.id.tv_location)).getText().toString());

        publishAndWait();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject note = lastNote();
        assertEquals("U1001", note.getString("USER_ID"));
        assertEquals("周末出门的一套", note.getString("TEXT_CONTENT"));
        assertEquals(12, note.getIntValue("SOCIAL_TOPIC_ID"));
        JSONArray media = note.getJSONArray("SOCIAL_MEDIA_LIST");
        assertEquals(2, media.size());
        JSONArray tags = note.getJSONArray("SOCIAL_MEDIA_TAG_LIST");
        // Each tag points at the ID the backend gave to its picture's media row, in picture order.
        assertEquals(media.getJSONObject(0).getIntValue("ID"), tags.getJSONObject(0).getIntValue("MEDIA_ID"));
        // POSITION_X is the fraction times the picture's width: 0.25 × side, which for a side of
        // 1080 is 270, or side / 4.
        assertEquals(side / 4, tags.getJSONObject(0).getIntValue("POSITION_X"));
        assertEquals("101", tags.getJSONObject(0).getString("SOURCE_ID"));
        assertEquals(media.getJSONObject(1).getIntValue("ID"), tags.getJSONObject(1).getIntValue("MEDIA_ID"));
        assertEquals(4, tags.getJSONObject(1).getIntValue("SOURCE_TYPE"));
        // Only the product tag gives a product id; the place tag of type 4 adds nothing here.
        assertEquals("[101]", note.getJSONArray("PRODUCT_IDS").toJSONString());

        Backend.settle();
        NoteFragment notes = (NoteFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
        // Every NoteShowFragment page is expected to show the new note at position 0.
        for (Fragment page : notes.getChildFragmentManager().getFragments()) {
            if (page instanceof NoteShowFragment) {
                RecyclerView grid = page.getView().findViewById(R.id.recycleView);
                assertEquals("周末出门的一套", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv)).getText().toString());
            }
        }
        // The detail screen is opened by the ID the backend gave the note.
        Intent open = new Intent(main, NoteDetialsActivity.class).putExtra("id", note.getIntValue("ID"));
        NoteDetialsActivity detail = Robolectric.buildActivity(NoteDetialsActivity.class, open).setup().get();
        Backend.settle();
        // The first row of the outer list holds an inner list of the note's pictures.
        RecyclerView pictures = ((RecyclerView) detail.findViewById(R.id.recycleView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycleView);
        for (int page = 0; page < 2; page++) {
            pictures.scrollToPosition(page);
            Backend.settle();
            // Clicking every touchable view on each picture page fires both tags.
            for (View tag : pictures.findViewHolderForAdapterPosition(page).itemView.getTouchables()) {
                tag.performClick();
            }
        }
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals("101", product.getStringExtra("id"));
        // Only the product tag opens a screen, with id 101; the place tag opens nothing, so the
        // queue is then empty.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void addsMorePicturesEditsOrRemovesOneAndRefusesANoteWithoutPictures() {
        // Position 2, right after the two pictures, opens the album dialog.
        grid().findViewHolderForAdapterPosition(2).itemView.performClick();
        Backend.settle();
        DialogFragment album = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FullScreenAlbumDialogFragment");
        View albumView = album.getDialog().getWindow().getDecorView();
        // The adapter can still be null right after the dialog opens, so the test settles up to 50
        // times until it is set.
        for (int i = 0; i < 50 && ((RecyclerView) albumView.findViewById(R.id.recycleView)).getAdapter() == null; i++) {
            Backend.settle();
        }
        RecyclerView albumGrid = albumView.findViewById(R.id.recycleView);
        albumGrid.measure(0, 0);
        albumGrid.layout(0, 0, 1080, 1000);
        // Album row 0 is picked and confirmed; as the comment below states, it is n1 again.
        albumGrid.findViewHolderForAdapterPosition(0).itemView.performClick();
        albumView.findViewById(R.id.tv_right).performClick();
        // Confirming starts the tag screen in add-more mode, with the chosen images under
        // selectImgs.
        Intent tagMore = shadowOf(activity).getNextStartedActivity();
        assertTrue(tagMore.getBooleanExtra("isAddMore", false));
        ArrayList<ImageBean> more = tagMore.getParcelableArrayListExtra("selectImgs");
        // Instead of running the tag screen, addMoreImage is called directly; it starts this
        // screen again, and the captured intent is delivered through newIntent.
        NoteReleaseActivity.addMoreImage(activity, more);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        // Four items: three pictures plus the item that opens the album.
        assertEquals(4, grid().getAdapter().getItemCount());

        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a picture opens a sheet that offers edit and remove.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        ArrayList<ImageBean> editing = edit.getParcelableArrayListExtra("editImageList");
        // Edit sends all three pictures, with their tags, under editImageList.
        assertEquals(3, editing.size());
        assertEquals("轻薄羽绒服", editing.get(0).getImageTagBeans().get(0).getName());

        // The picture added again is n1: removing n1 removes both of its tiles.
        grid().findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove).performClick();
        // The count drops from 4 to 2, and the sheet closes after the removal.
        assertEquals(2, grid().getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Removing n0 as well leaves no picture, so publishing must be refused even with text
        // entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove).performClick();
        ((EditText) activity.findViewById(R.id.et)).setText("没有图");
        publishAndWait();
        assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextIsRefusedAndARefusedNoteIsSentAgain() {
        publishAndWait();
        // With no text entered, publishing is refused before anything is sent.
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());

        // 1001 characters, one more than the 1000 the toast names.
        char[] longText = new char[1001];
        Arrays.fill(longText, '好');
        ((EditText) activity.findViewById(R.id.et)).setText(new String(longText));
        publishAndWait();
        assertEquals("笔记内容不能超过1000字", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et)).setText("短一点");
        // The same screen then accepts the shorter text and finishes, so the refused note is sent
        // once it fits.
        publishAndWait();
        assertTrue(activity.isFinishing());
        assertEquals("短一点", lastNote().getString("TEXT_CONTENT"));
    }

    @Test
    public void aTopicChosenThenClearedIsNotSent() {
        ((EditText) activity.findViewById(R.id.et)).setText("不参与话题");
        chooseInDialog(R.id.rl_tab, "FullScreenTagDialogFragment", 1);
        // Reopening the topic dialog and tapping tv_no_topic clears the topic chosen just before
        // and restores the placeholder label.
        activity.findViewById(R.id.rl_tab).performClick();
        Backend.settle();
        DialogFragment topics = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FullScreenTagDialogFragment");
        topics.getDialog().findViewById(R.id.tv_no_topic).performClick();
        assertEquals(" # 参与话题", ((TextView) activity.findViewById(R.id.tv_topic)).getText().toString());
        publishAndWait();
        // fastjson's getIntValue gives 0 both for a missing key and for an explicit 0, so either
        // way no topic id was sent.
        assertEquals(0, lastNote().getIntValue("SOCIAL_TOPIC_ID"));
    }

    @Test
    public void opensWithoutPicturesFromThePlainStart() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The start overload that takes no pictures.
        NoteReleaseActivity.start(caller);
        activity = Robolectric.buildActivity(NoteReleaseActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // With no pictures passed in, the grid holds a single item.
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    /** Grants the location permission and puts the device's last position near 静安寺. */
    public static void placeDeviceNearJingan(Context app) {
        // The permission is granted on the shared application object, while the location service
        // is taken from the context passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2235);
        here.setLongitude(121.4453);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled and this fix is set as its last known location, so a GPS lookup returns
        // these coordinates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
