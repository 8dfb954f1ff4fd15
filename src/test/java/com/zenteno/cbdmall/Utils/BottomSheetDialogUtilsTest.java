package com.zenteno.cbdmall.Utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.module.comment.bean.AddressBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address sheet opened as the product screens open it, from a plain screen, with the user's
 * saved addresses loaded the way they load them (ReceiverFilter, page 0, 50 rows).
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetDialogUtilsTest {

    private Backend backend;
    private AppCompatActivity activity;
    /**
     * Collects every address the sheet's selection callback hands back, in order.
     */
    private final List<AddressBean> chosen = new ArrayList<>();
    /**
     * Set by openSheet's request callback; null until that reply has arrived.
     */
    private List<AddressBean> addresses;
    private Dialog sheet;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        UserInfo.instance().setInfo(new org.json.JSONObject("{\"USER_ID\":\"U1001\"}"));
        UserInfo.instance().setTabBarTag(0);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Signs out again, since UserInfo state outlives the test.
        UserInfo.instance().setInfo(new org.json.JSONObject());
    }

    private void openSheet() {
        HttpClient.getInstance(activity).requestAsynWithPageIndex("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                addresses = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), AddressBean.class);
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
        // Without this settle the reply has not run yet, and the sheet would be built with a null
        // list.
        Backend.settle();
        BottomSheetDialogUtils.showBottomSheetDialog(activity, activity, addresses, new BottomSheetDialogUtils.OnItemSelectedLisener() {
            @Override
            public void onItemSeleced(AddressBean addressBean) {
                chosen.add(addressBean);
            }
        });
        // Captured right after showing, so dialogs opened later do not replace it.
        sheet = ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(int id) {
        View root = sheet.findViewById(R.id.bottom_sheet_root);
        ViewGroup group = (ViewGroup) root;
        // The root's last child is the page on top: the saved list at first, the new-address form
        // after tapping add, and the area picker after tapping the area field.
        return group.getChildAt(group.getChildCount() - 1).findViewById(id);
    }

    private RecyclerView list(int id) {
        RecyclerView list = view(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // An exact 1080 by 1920 measure and layout makes the RecyclerView create its row views;
        // before layout, getChildAt finds no rows.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // row is a child index among the laid-out rows, which matches the adapter position only
        // while every row fits the laid-out height.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        // Settling after each tap lets any request the tap started be answered before the next
        // step.
        Backend.settle();
    }

    private void pickArea(int... rows) {
        tap(R.id.text_select_area);
        for (int row : rows) {
            ListView areas = view(R.id.list_area);
            // Each row is used as both position and id, one level deeper each time (province,
            // city, then district); e.g. 2, 1, 2 gives the three names asserted in the save test.
            areas.performItemClick(null, row, row);
        }
    }

    private void located(double lat, double lng) {
        // Permission, an enabled GPS provider and a simulated position together let the sheet's
        // location lookup find a place.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void listsTheSavedAddressesAndHandsTheChosenOneToTheCaller() {
        openSheet();
        RecyclerView list = list(R.id.recycler_sheet_address);
        assertEquals(2, list.getChildCount());
        assertEquals("林小姐", rowText(list, 1, R.id.text_code));
        assertEquals("13800138000", rowText(list, 1, R.id.text_phone));
        // The address line joins province, city, district and detail with spaces.
        assertEquals("上海市 上海市 徐汇区 漕溪北路88号", rowText(list, 1, R.id.text_address));

        list.getChildAt(1).performClick();
        // Tapping a row hands its bean to the callback and closes the sheet.
        assertEquals("漕溪北路88号", chosen.get(0).getADDRESS());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aLongPressOnARowWhileTheListUpdatesIsIgnored() {
        openSheet();
        RecyclerView list = list(R.id.recycler_sheet_address);
        // Updating the data just before the long press must not close the sheet, though the press
        // is still consumed.
        list.getAdapter().notifyDataSetChanged();
        assertTrue(list.getChildAt(1).performLongClick());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void aFilledFormSavesTheAddressAndTheListShowsIt() {
        openSheet();
        tap(R.id.btn_sheet_add_address);
        ((EditText) view(R.id.edit_address_name)).setText("王先生");
        ((EditText) view(R.id.edit_address_phone)).setText("13912345678");
        pickArea(2, 1, 2);
        assertEquals("广东省 深圳市 南山区", ((TextView) view(R.id.text_select_area)).getText());
        ((EditText) view(R.id.edit_address_detail)).setText("科技园路1号");
        tap(R.id.btn_save);

        assertEquals("地址上传成功", ShadowToast.getTextOfLatestToast());
        RecyclerView list = list(R.id.recycler_sheet_address);
        // The list shows the new row third, after the two saved ones.
        assertEquals(3, list.getChildCount());
        assertEquals("广东省 深圳市 南山区 科技园路1号", rowText(list, 2, R.id.text_address));
        // addresses is the list handed to the sheet, so its size of 3 shows the sheet added the
        // new address to the caller's own list.
        assertEquals(3, addresses.size());
        JSONObject stored = backend.server.table("receivers").getJSONObject(2);
        assertEquals("U1001", stored.getString("USER_ID"));
        assertEquals("13912345678", stored.getString("PHONENO"));
    }

    @Test
    public void theFormChecksEachFieldInOrderAndTheSaveButtonTurnsRedWithADetail() {
        openSheet();
        tap(R.id.btn_sheet_add_address);
        // Each save names the first field still wrong, in form order, and each step fills one more
        // field; e.g. step 2's ten-digit phone is refused as malformed, and step 3's eleven digits
        // pass.
        String[] expected = {"请输入收货人", "请输入收货人手机号", "请输入正确手机号", "请选择所在区域", "请输入详细地址"};
        List<String> toasts = new ArrayList<>();
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) ((EditText) view(R.id.edit_address_name)).setText("王先生");
            if (step == 2) ((EditText) view(R.id.edit_address_phone)).setText("1391234567");
            if (step == 3) ((EditText) view(R.id.edit_address_phone)).setText("13912345678");
            if (step == 4) pickArea(0, 0, 2);
            tap(R.id.btn_save);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(java.util.Arrays.asList(expected), toasts);
        assertEquals(2, backend.server.table("receivers").size());

        View save = view(R.id.btn_save);
        // The save button's background follows the detail field: the unclickable red while it is
        // empty, plain red once it has text, and back again when it is cleared.
        assertEquals(R.drawable.corner_red_unclick, shadowOf(save.getBackground()).getCreatedFromResId());
        ((EditText) view(R.id.edit_address_detail)).setText("长安街1号");
        assertEquals(R.drawable.corner_red, shadowOf(save.getBackground()).getCreatedFromResId());
        ((EditText) view(R.id.edit_address_detail)).setText("");
        assertEquals(R.drawable.corner_red_unclick, shadowOf(save.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theAreaChoiceGoesBackAStepAndClosesFromTheProvinces() {
        openSheet();
        tap(R.id.btn_sheet_add_address);
        // Stopping after two picks leaves the picker on the city level, titled with province and
        // city.
        pickArea(3, 1);
        assertEquals("浙江省 宁波市", ((TextView) view(R.id.text_area_title)).getText());
        // Each back step drops one level, leaving only the province in the title.
        tap(R.id.img_area_back);
        assertEquals("浙江省", ((TextView) view(R.id.text_area_title)).getText());
        // The next back reaches the provinces, and the one after closes the picker, leaving the
        // area field on its placeholder.
        tap(R.id.img_area_back);
        tap(R.id.img_area_back);
        assertEquals("选择地区", ((TextView) view(R.id.text_select_area)).getText());
    }

    @Test
    public void aSignedOutSaveShowsTheServersMessage() throws Exception {
        openSheet();
        UserInfo.instance().setInfo(new org.json.JSONObject());
        tap(R.id.btn_sheet_add_address);
        ((EditText) view(R.id.edit_address_name)).setText("王先生");
        ((EditText) view(R.id.edit_address_phone)).setText("13912345678");
        pickArea(0, 0, 2);
        ((EditText) view(R.id.edit_address_detail)).setText("长安街1号");
        tap(R.id.btn_save);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The form stays on top after the refusal.
        assertNotNull(view(R.id.btn_save));
        assertEquals(2, backend.server.table("receivers").size());
    }

    @Test
    public void pickingANearbyPlaceFillsTheFormsAreaAndDetail() {
        located(31.2236, 121.4454);
        openSheet();
        tap(R.id.btn_sheet_add_address);
        tap(R.id.layout_location);
        RecyclerView nearby = list(R.id.recyclerview);
        assertEquals("静安寺", rowText(nearby, 0, R.id.text_address_name));
        assertEquals("上海市上海市静安区", rowText(nearby, 0, R.id.text_address_detail));
        assertEquals("上海展览中心", rowText(nearby, 1, R.id.text_address_name));
        assertEquals(5, nearby.getAdapter().getItemCount());

        nearby.getChildAt(1).performClick();
        // Picking a place fills the area from its province, city and district and puts its name in
        // the detail field.
        assertEquals("上海市 上海市 静安区", ((TextView) view(R.id.text_select_area)).getText());
        assertEquals("上海展览中心", ((EditText) view(R.id.edit_address_detail)).getText().toString());
    }

    @Test
    public void nothingNearbyOrAFailedRequestShowsTheCodesMessage() {
        located(29.65, 91.13);
        openSheet();
        tap(R.id.btn_sheet_add_address);
        tap(R.id.layout_location);
        assertEquals("暂无地址信息", ShadowToast.getTextOfLatestToast());

        tap(R.id.img_back);
        backend.stop();
        tap(R.id.layout_location);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
    }

    @Test
    public void withoutPermissionItAsksAndWithoutAPositionItWaitsForTheFirstFix() {
        final List<Location> results = new ArrayList<>();
        LocationUtils.OnLocationResultListener listener = new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                results.add(location);
            }

            @Override
            public void OnLocationChange(Location location) {
            }
        };
        // No permission is granted yet, so it shows a message and requests fine location from the
        // activity.
        LocationUtils.getInstance(activity).getLngAndLat(listener);
        assertEquals("请允许定位权限后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With permission granted but both providers off, it asks for location services to be
        // turned on.
        LocationUtils.getInstance(activity).getLngAndLat(listener);
        assertEquals("请打开定位服务", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationUtils.getInstance(activity).getLngAndLat(listener);
        // With the network provider on but no known position, no result is delivered yet.
        assertTrue(results.isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(manager).simulateLocation(fix);
        // Two positions arrive but only the first is reported as a result; idling the main looper
        // lets anything queued run before counting.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        // The result is the simulated position, checked by its longitude.
        assertEquals(116.4, results.get(0).getLongitude(), 1e-9);
    }
}
