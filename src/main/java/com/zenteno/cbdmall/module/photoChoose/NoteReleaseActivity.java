/*
 * Screen for composing and publishing an image note. It shows the chosen images in a four-column
 * grid that ends in an add tile, and it lets the user pick a topic and a location. On publish it
 * uploads every image through QNHandler, each on its own thread, and then sends one NoteAdd
 * request. commitList holds the images; the grid list, the upload URLs in qnList and the request
 * arrays are all rebuilt from it by index. Upload progress callbacks post messages to a
 * main-thread Handler, which counts them and calls doCommit once the count reaches
 * commitList.size(). Later intents add to or replace commitList through onNewIntent.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.QNHandler;
import com.zenteno.cbdmall.Utils.ScreenUtils;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.base.MessageEvent;
import com.zenteno.cbdmall.module.photoChoose.adapter.ImageAddAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageAddBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;
import com.zenteno.cbdmall.module.photoChoose.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class NoteReleaseActivity extends BaseActivity {

    @BindView(R.id.rl_tab)
    RelativeLayout rlTab;
    @BindView(R.id.rl_location)
    RelativeLayout rlLocation;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.tv_topic)
    TextView tvTopic;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_tag)
    ImageView ivTag;
    @BindView(R.id.iv_loc)
    ImageView ivLoc;
    @BindView(R.id.et)
    EditText et;
    private GridLayoutManager mLayoutManager;
    /**
     * Topic id sent as SOCIAL_TOPIC_ID; it stays 0 until a topic is picked and goes back to 0 when
     * the choice is cleared.
     */
    private int tagId;
    /**
     * Number of UPLOAD_SUCCESS messages handled since the last publish attempt; it is compared
     * with commitList.size() to decide when to send the note.
     */
    private int uploadTaskCount;
    private final int UPLOAD_SUCCESS = 1;
    private ImageAddAdapter imageAddAdapter;
    private QNHandler qnHandler;
    private String coverUrl;

    /**
     * Uploaded image URLs, index-aligned with commitList: slot i holds image i's URL, or an empty
     * string until that upload succeeds.
     */
    private List<String> qnList = new ArrayList();

    /**
     * Images from the launching intent. doBusiness makes commitList refer to this same list
     * object, so removals through commitList change it too until onNewIntent replaces commitList.
     */
    private List<ImageBean> mPathList = new ArrayList<>();
    private List<ImageBean> mNewPathList = new ArrayList<>();
    /**
     * The images to publish, in grid and sort order.
     */
    private List<ImageBean> commitList = new ArrayList<>();

    /**
     * Grid items: one type-0 entry per image in commitList, followed by a single type-1 add tile
     * with an empty path. Every rebuild keeps this shape.
     */
    List<ImageAddBean> imageAddBeans = new ArrayList<>();

    // 通过Message来进入主线程并取出信息
    private Handler handler = new Handler() {
        // Runs on the main thread because the Handler was built there without an explicit Looper,
        // so uploadTaskCount is only touched on that thread. Example: with three images, the third
        // message brings the count to 3 and triggers doCommit.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_SUCCESS) {
                uploadTaskCount++;
                if (uploadTaskCount == commitList.size()) {
                    Log.e("qnList==", qnList.toString());
                    doCommit();
                }
            }
        }

    };

    private List<ImageBean> mSelectList = new ArrayList<>();

    public NoteReleaseActivity() {
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, NoteReleaseActivity.class);
        context.startActivity(starter);
    }

    /**
     * pathList must really be an ArrayList, because the cast fails otherwise; doBusiness reads it
     * under the key pathList.
     */
    public static void start(Context context, List<ImageBean> pathList) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putParcelableArrayListExtra("pathList", (ArrayList<? extends Parcelable>) pathList);
        context.startActivity(intent);
    }

    /**
     * Sends images under newPathList; onNewIntent appends them to commitList when this screen
     * receives the intent as a new intent.
     */
    public static void addMoreImage(Context context, List<ImageBean> pathList) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putParcelableArrayListExtra("newPathList", (ArrayList<? extends Parcelable>) pathList);
        context.startActivity(intent);
    }

    /**
     * onNewIntent checks only that isEdit is present, not its value, and then replaces commitList
     * wholesale with editList.
     */
    public static void editImage(Context context, List<ImageBean> pathList, boolean isEdit) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putParcelableArrayListExtra("editList", (ArrayList<? extends Parcelable>) pathList);
        context.startActivity(intent);
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_note_release;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The title is left blank, and the right-hand text view acts as the publish button handled
        // in onViewClicked.
        tvTitle.setText("");
        tvRight.setText("发布");


    }

    @Override
    public void doBusiness(Context mContext) {
        // Without a pathList extra, mPathList stays its initial empty list and the grid shows only
        // the add tile.
        if (getIntent() != null && getIntent().hasExtra("pathList")) {
            mPathList = getIntent().getParcelableArrayListExtra("pathList");
        }

        // This aliases the list rather than copying it, so edits through commitList change
        // mPathList as well.
        commitList = mPathList;
        Log.e("mPathList", mPathList.toString());

        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
        addImageListView(imageAddBeans);
    }

    @OnClick({R.id.rl_tab, R.id.rl_location, R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_tab:
                FullScreenTagDialogFragment tagDialogFragment = new FullScreenTagDialogFragment();
                tagDialogFragment.setOnCheckedListener(new FullScreenTagDialogFragment.OnCheckedListener() {
                    @Override
                    public void onChecked(TagBean tagBean) {
                        // A null choice resets the label and the topic id.
                        if (tagBean != null) {
                            tagChange(tagBean.getNAME());
                            tagId = tagBean.getID();
                        } else {
                            tagChange("");
                            tagId = 0;
                        }
                    }
                });

                tagDialogFragment.show(getActivity().getSupportFragmentManager());
                break;
            case R.id.rl_location:
                FullScreenLocationDialogFragment locationDialogFragment = new FullScreenLocationDialogFragment();
                locationDialogFragment.setOnCheckedListener(new FullScreenLocationDialogFragment.OnCheckedListener() {
                    @Override
                    public void onChecked(String location) {
                        locationChange(location);
                    }
                });

                locationDialogFragment.show(getActivity().getSupportFragmentManager());
                break;

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                commitPhotos();
                break;
        }
    }

    /**
     * An empty or null location restores the placeholder text, the normal text colour and the
     * unselected icon; any other value is shown highlighted.
     */
    private void locationChange(String location) {
        if (!TextUtils.isEmpty(location)) {
            tvLocation.setText(location);
            tvLocation.setTextColor(ContextCompat.getColor(this, R.color.banner_red));
            ivLoc.setBackground(ContextCompat.getDrawable(this, R.drawable.location1));
        } else {
            tvLocation.setText("你的位置");
            tvLocation.setTextColor(ContextCompat.getColor(this, R.color.textNormal));
            ivLoc.setBackground(ContextCompat.getDrawable(this, R.drawable.location0));
        }
    }

    /**
     * An empty or null tag restores the topic placeholder and shows the tip again; otherwise the
     * tag is shown highlighted and the tip is hidden.
     */
    private void tagChange(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            ivTag.setBackground(ContextCompat.getDrawable(this, R.drawable.tag_one));
            tvTopic.setText(tag);
            tvTip.setVisibility(View.GONE);
            tvTopic.setTextColor(ContextCompat.getColor(this, R.color.banner_red));
        } else {
            ivTag.setBackground(ContextCompat.getDrawable(this, R.drawable.tag_zero));
            tvTopic.setText(" # 参与话题");
            tvTip.setVisibility(View.VISIBLE);
            tvTopic.setTextColor(ContextCompat.getColor(this, R.color.textNormal));
        }
    }

    /**
     * The add tile is appended before the adapter is wired, so the last position is always that
     * tile. Change animations are turned off so item refreshes do not cross-fade.
     */
    private void addImageListView(List<ImageAddBean> imageAddBeans) {
        imageAddBeans.add(new ImageAddBean("", 1));
        mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recycleView.setLayoutManager(mLayoutManager);
        ((DefaultItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);

        imageAddAdapter = new ImageAddAdapter(getActivity(), imageAddBeans);
        recycleView.setAdapter(imageAddAdapter);
        imageAddAdapter.setOnItemClickListener(new ImageAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, final ImageAddBean data) {
                // Every position except the last is an image. Example: three images give four
                // items, so position 3 opens the album picker and positions 0 to 2 open the
                // remove/edit sheet.
                if (position != imageAddBeans.size() - 1) {
                    showDialog(data);
                } else {
                    showAddDialog();

                }
            }
        });
    }

    private void showAddDialog() {
        FullScreenAlbumDialogFragment.getInstance().show(getActivity().getSupportFragmentManager());
    }

    /**
     * Bottom sheet for one image. It cannot be closed by back or an outside touch, so each of its
     * three buttons restores the background alpha and dismisses the sheet itself.
     */
    public void showDialog(final ImageAddBean data) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_add_img, null);
        // The background stays transparent while the sheet shows and is set back to opaque before
        // every dismiss.
        view.getBackground().setAlpha(0);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
        TextView tvEdit = (TextView) view.findViewById(R.id.tv_edit);
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData(data.getPath());
                view.getBackground().setAlpha(255);
                dialog.dismiss();

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.getBackground().setAlpha(255);
                dialog.dismiss();

            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.getBackground().setAlpha(255);

                // The tag editor receives the whole commitList, not just the tapped image.
                ImageTagActivity.edit(getActivity(), commitList,true);

                dialog.dismiss();

            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Removes every image whose path equals path, then rebuilds the grid list from commitList with
     * the add tile last.
     */
    private void deleteData(String path) {
        for (int i = 0; i < commitList.size(); i++) {
            if (path.equals(commitList.get(i).getPath())) {
                commitList.remove(commitList.get(i));
                // Steps back because the removal shifts the next element into slot i. Example:
                // with paths [a, a, b] and path a, both a entries are removed instead of the
                // second being skipped.
                i--;
            }
        }
        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
        imageAddBeans.add(new ImageAddBean("", 1));
        if (imageAddAdapter != null) {
            imageAddAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Checks the text and the images, then starts one upload thread per image. Nothing is sent to
     * the server here; doCommit runs from the Handler once enough progress messages arrive.
     */
    private void commitPhotos() {


        if (TextUtils.isEmpty(et.getText().toString())) {
            LoadingDialog.cancel();
            ToastUtils.showToast(getActivity(), "说点什么吧...");

            return;
        }
        if (commitList.isEmpty()) {
            ToastUtils.showToast(getActivity(), "请至少添加一张图片");
            return;
        }
        // Paths are copied out so each thread reads its path by index from a fixed list.
        final List<String> pathList = new ArrayList<>();
        // A new attempt (e.g. after the server refused the last one) starts its count afresh.
        qnList.clear();
        uploadTaskCount = 0;
        for (int i = 0; i < commitList.size(); i++) {

            pathList.add(commitList.get(i).getPath());
            // One empty slot is pre-filled per image so qnList.set(finalI, ...) works in whatever
            // order the uploads finish.
            qnList.add("");
        }
        for (int i = 0; i < pathList.size(); i++) {
            // A single QNHandler is created lazily and shared by all upload threads and by later
            // attempts.
            if (qnHandler == null) {
                qnHandler = new QNHandler();
            }
            LoadingDialog.make(this).show();

            // finalI gives the anonymous classes a fixed copy of i, which ties each result to its
            // image's slot.
            final int finalI = i;
            new Thread() {
                public void run() {
                    qnHandler.uploadPicWithProgress(pathList.get(finalI),
                            new QNHandler.UploadCallBack() {

                                @Override
                                public void success(String fileKey) {
                                    // The stored URL is the media host followed by the key
                                    // returned by the upload.
                                    final String url = "http://media.example/" + fileKey;
                                    qnList.set(finalI, url);
                                    Log.e("url==", url);
                                }

                                @Override
                                public void fail(String key, ResponseInfo info) {
                                    Toast.makeText(NoteReleaseActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                                }
                            },
                            new QNHandler.UpLoadProgressCallBack() {
                                @Override
                                public void onProgress() {
                                    // Each progress callback posts one UPLOAD_SUCCESS message; the
                                    // Handler, not this thread, counts it and decides when to
                                    // commit.
                                    Message msg = Message.obtain();
                                    msg.what = UPLOAD_SUCCESS;
                                    handler.sendMessage(msg);
                                }
                            });

                }
            }.start();

        }
    }

    /**
     * Builds the NoteAdd payload from commitList and qnList by index and sends it; it is called
     * from the Handler on the main thread.
     */
    private void doCommit() {
        JSONArray mediaArray = new JSONArray();
        JSONArray tagArray = new JSONArray();
        // Media entry i uses qnList[i] as its URL and i as both SORT_NO and ID, so order and ids
        // follow commitList.
        for (int i = 0; i < commitList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("MEDIA_URL", qnList.get(i));
                object.put("USER_ID", UserInfo.instance().getUserId());

                object.put("MEDIA_TYPE", 1);
                object.put("SOURCE_TYPE", 2);
                object.put("SORT_NO", i);

                object.put("MEDIA_WIDTH", commitList.get(i).getWidth());
                object.put("MEDIA_HEIGHT", commitList.get(i).getHeight());
                object.put("ID", i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mediaArray.put(object);
        }

        if (commitList != null && commitList.size() > 0) {
            for (int i = 0; i < commitList.size(); i++) {
                if (commitList.get(i).getImageTagBeans() != null && commitList.get(i).getImageTagBeans().size() > 0) {
                    for (int j = 0; j < commitList.get(i).getImageTagBeans().size(); j++) {
                        ImageBean imageBean = commitList.get(i);
                        ImageTagBean bean = imageBean.getImageTagBeans().get(j);
                        // Tag positions are scaled by the image's size and truncated to int.
                        // Example: position 0.5 on an image 800 wide gives POSITION_X 400.
                        int positionX = (int) (bean.getPositionX() * imageBean.getWidth());
                        int positionY = (int) (bean.getPositionY() * imageBean.getHeight());

                        JSONObject object = new JSONObject();
                        try {
                            object.put("SOURCE_TYPE", bean.getSOURCE_TYPE());
                            object.put("POSITION_Y", positionY);
                            object.put("SOURCE_ID", bean.getId());
                            // MEDIA_ID is the image's index, which matches the ID given to that
                            // image's entry in mediaArray.
                            object.put("MEDIA_ID", i);
                            object.put("POSITION_X", positionX);
                            object.put("MESSAGE", bean.getName());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tagArray.put(object);
                    }
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("NOTE_TYPE", 1);
            object.put("USER_ID", UserInfo.instance().getUserId());

            object.put("CONTENT_TYPE", 2);
            // Both cover dimensions carry the screen width.
            object.put("COVER_HEIGHT", ScreenUtils.getWidth(this));
            object.put("COVER_WIDTH", ScreenUtils.getWidth(this));
            // The first image's URL is the cover; commitPhotos refuses an empty commitList, so
            // index 0 exists.
            object.put("COVER_URL", qnList.get(0));
            object.put("TEXT_CONTENT", et.getText().toString());
            object.put("SOCIAL_TOPIC_ID", tagId);
            object.put("ADDED_SOCIAL_MEDIA_LIST", mediaArray);
            object.put("ADDED_SOCIAL_MEDIA_TAG_LIST", tagArray);

            Log.e("paramssss==", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(this).requestAsyn("NoteAdd", 1, object, new HttpClient.ReqCallBack() {

            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                // Success means CODE equals the string 200: the app returns to MainActivity, posts
                // refreshNoteList on the EventBus and closes this screen. Any other code shows the
                // server's ERROR text and leaves the screen open.
                String code = JSON.parseObject(result).getString("CODE");
                if (code.equals(String.valueOf(200))) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    EventBus.getDefault().post(new MessageEvent("refreshNoteList"));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                } else {
                    ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));

                }

                Log.e("noteadd s", result);

            }

            @Override
            public void onReqFailed(String errorMsg) {
                // On a request failure the loading dialog is dismissed and the message is shown.
                // Tapping publish again restarts every upload.
                LoadingDialog.cancel();
                ToastUtils.showToast(getActivity(), errorMsg);

                Log.e("noteadd e", errorMsg);
            }
        });
    }

    /**
     * Appends the new images after the existing ones and rebuilds the grid list, keeping the add
     * tile last.
     */
    private void addNewData(List<ImageBean> pathList) {

        commitList.addAll(pathList);

        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
        imageAddBeans.add(new ImageAddBean("", 1));
        if (imageAddAdapter != null) {
            imageAddAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the grid from a commitList that onNewIntent has just replaced.
     */
    private void editData() {
        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
        imageAddBeans.add(new ImageAddBean("", 1));
        if (imageAddAdapter != null) {
            imageAddAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {

            if (getIntent().hasExtra("isEdit")) {
                if (getIntent().hasExtra("editList")) {
                    // Replaces commitList, which from here on no longer shares its list with
                    // mPathList.
                    commitList = getIntent().getParcelableArrayListExtra("editList");
                    editData();
                }
            } else {
                if (getIntent().hasExtra("newPathList")) {
                    mNewPathList = getIntent().getParcelableArrayListExtra("newPathList");
                    addNewData(mNewPathList);
                }
            }
        }
    }
}
