/*
 * Lets the user review a purchased product with a star rating, text, an anonymous flag and up to
 * five photos, then posts the review as "CommentAdd". The screen opens from either of two
 * launchers: one passes an order detail and an order id, the other an order cell product.
 * mSelectData holds the picked image paths and always ends with one placeholder entry of type 1,
 * which the grid shows as the add button. Publishing with photos uploads each photo on its own
 * thread into the matching slot of qnList; the main-thread handler counts the callbacks and calls
 * submitApprise(true) once they all arrive. Without photos, submitApprise(false) posts at once.
 */
package com.zenteno.cbdmall.module.comment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.QNHandler;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.module.comment.adapter.AppraiseImageAdapter;
import com.zenteno.cbdmall.module.comment.bean.AppraiseImageBean;
import com.zenteno.cbdmall.order.OrderCellProduct;
import com.zenteno.cbdmall.user.AppraiseStarView;
import com.zenteno.cbdmall.user.OrderDetailInfo;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductNewAppraiseActivity extends BaseActivity {

    private CheckBox checkBox;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivBack;
    private ImageView ivProduct;
    private EditText etAppraise;
    private RecyclerView recycleView;
    private AppraiseStarView starView;
    private OrderDetailInfo orderInfo;
    /**
     * Rating sent as SATISFACTION_INDEX; it stays 5 unless the star view reports another count.
     */
    private int starPosition = 5;
    private AppraiseImageAdapter adapter;
    /**
     * Picked photos plus a trailing placeholder, so its photo count is size() - 1.
     */
    private List<AppraiseImageBean> mSelectData = new ArrayList<>();
    private LinearLayout llStars;
    /**
     * Read from the "id" extra or from the cell product; it stays 0 if neither is passed.
     */
    private int orderId;
    private OrderCellProduct cellProduct;
    private int clsId;

    /**
     * The order-detail launcher; submitApprise takes SOURCE_ID and ORDER_DETAIL_ID from this info
     * whenever it is non-null.
     */
    public static void start(Context context, OrderDetailInfo orderInfo, int orderId) {
        Intent intent = new Intent(context, ProductNewAppraiseActivity.class);
        intent.putExtra("info",orderInfo);
        intent.putExtra("id",orderId);
        context.startActivity(intent);
    }

    /**
     * The cell-product launcher; context must be an Activity because of the cast that sets the
     * slide transition.
     */
    public static void startAppraise(Context context,OrderCellProduct product){
        Intent intent = new Intent(context,ProductNewAppraiseActivity.class);
        intent.putExtra("product",product);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    @Override
    public void doBusiness(Context mContext) {
        // Uses ivProduct, so initView must already have bound the views. Either the "info" or the
        // "product" extra must be present, or submitApprise fails with a null pointer that its
        // catch turns into a failure toast.
        Intent intent = getIntent();
        if(intent.hasExtra("info")){
            orderInfo = intent.getParcelableExtra("info");
            GlideApp.with(this).load(orderInfo.getCover()).override(MallUtil.dp2px(this,36),MallUtil.dp2px(this,36)).into(ivProduct);
        }
        if(intent.hasExtra("id")){
            orderId = intent.getIntExtra("id",0);
        }
        if(intent.hasExtra("product")){
            cellProduct = intent.getParcelableExtra("product");
            // Replaces any order id read from the "id" extra. The thumbnail is requested at a 40dp
            // square size through MallUtil.qnUrl.
            orderId = cellProduct.getOrderId();
            int qnSize = MallUtil.dp2px(this,40);
            String url = MallUtil.qnUrl(cellProduct.getImgUrl(),qnSize,qnSize);
            GlideApp.with(this).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(ivProduct);
        }

    }

    @Override
    public void initView(View mContentView) {
        super.initView(mContentView);
        checkBox = findViewById(R.id.cb);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivBack = findViewById(R.id.iv_back);
        ivProduct = findViewById(R.id.iv_product);
        etAppraise = findViewById(R.id.et_appraise);
        recycleView = findViewById(R.id.recycleView);
        initRecycleView();
        starView = findViewById(R.id.star_view);
        starView.setStarSize(30);
        // Each tap on the star view overwrites the rating that will be submitted.
        starView.setOnStarViewListener(new AppraiseStarView.OnStarViewClickListener() {
            @Override
            public void showStarCount(int count) {
                starPosition = count;
            }
        });
        tvTitle.setText("评价");
        tvRight.setText("发布");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty review is rejected before any upload or request starts.
                if (TextUtils.isEmpty(etAppraise.getText().toString())) {
                    ToastUtils.showToast(ProductNewAppraiseActivity.this, "请输入评论内容");
                    return;
                }
                // A size above 1 means at least one real photo besides the placeholder.
                if (mSelectData.size() > 1) {
                    commitPhotos();
                } else {
                    submitApprise(false);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stores the flag as 1 or 0; submitApprise converts it to a boolean.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    IS_ANONYMOUS = 1;
                } else {
                    IS_ANONYMOUS = 0;
                }
            }
        });
    }

    private void initRecycleView() {
        // Four columns, so the add button and up to five photos fit in two rows.
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
//关闭条目刷新动画，屏蔽条目刷新时闪烁
        ((DefaultItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Seeds the grid with only the add-button placeholder.
        mSelectData.add(new AppraiseImageBean("", 1));
        adapter = new AppraiseImageAdapter(this, mSelectData);
        adapter.setOnItemClickListener(new AppraiseImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AppraiseImageBean item) {
                // A size above 5 means five photos plus the placeholder, which is the limit.
                if (mSelectData.size() > 5) {
                    ToastUtils.showToast(getApplicationContext(), "最多可上传5张");
                } else {
                    if (item.getType() == 1) {
                        // Asks only for the remaining room: with just the placeholder, 6 - 1 = 5
                        // picks; with three photos, 6 - 4 = 2.
                        select(6 - mSelectData.size());
                    }
                }
            }
        });
        recycleView.setAdapter(adapter);
    }


    /**
     * 调起相册
     */
    private void select(int maxSize) {
        // Camera capture is enabled with a file-provider strategy. Such shots come back as content
        // uris without a DATA column, which getRealFilePath covers with its copy fallback.
        Matisse.from(this)
                .choose(MimeType.ofImage())//只显示图片
                .countable(true)//true:选中后显示数字;false:选中后显示对号
                .maxSelectable(maxSize)//最大选择数量
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.zenteno.cbdmall.provider"))
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * The request code that onActivityResult matches against the picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE = 0;
    /**
     * The latest picker result as uris; only used to fill mSelectData.
     */
    List<Uri> mSelected;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request leaves the list unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            mSelected = Matisse.obtainResult(data);
            Log.d("Matisse", "mSelected: " + mSelected);
            // Takes the placeholder out so new photos can be appended and the placeholder put back
            // last.
            for (int i = 0; i < mSelectData.size(); i++) {
                if (mSelectData.get(i).getType() == 1) {
                    mSelectData.remove(i);
                }
            }
            // Each uri is turned into a file path here, because commitPhotos uploads by path.
            for (int i = 0; i < mSelected.size(); i++) {
                mSelectData.add(new AppraiseImageBean(getRealFilePath(getApplicationContext(), mSelected.get(i)), 0));
            }
            // Restores the placeholder as the last entry, which both upload loops rely on when
            // they stop at size() - 1.
            mSelectData.add(new AppraiseImageBean("", 1));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new AppraiseImageAdapter(this, mSelectData);
                recycleView.setAdapter(adapter);
            }
            // Re-installs the same limit check as initRecycleView, computed from the current list
            // size.
            adapter.setOnItemClickListener(new AppraiseImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, AppraiseImageBean item) {
                    if (mSelectData.size() > 5) {
                        ToastUtils.showToast(getApplicationContext(), "最多可上传5张");
                    } else {
                        if (item.getType() == 1) {
                            select(6 - mSelectData.size());
                        }
                    }
                }
            });

        }
    }


    /**
     * Returns null for a null uri, for schemes other than file or content, and for a content uri
     * that has no DATA path and cannot be read.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // Two schemes resolve without any lookup. With no scheme or the file scheme, the uri path
        // is the file path. With the content scheme, the path comes from the media DATA column, or
        // from the copy fallback.
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row or column was found.
                cursor.close();
            }
            // A file-provider uri, as for a photo the camera took, has no DATA column: its bytes
            // are copied to a cache file, whose path is the one uploaded.
            if (data == null) {
                // nanoTime keeps names distinct across the photos converted in one pick.
                File file = new File(context.getCacheDir(), "appraise_" + System.nanoTime() + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    data = file.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_product_new_appraise;

    }

    /**
     * Uploaded photo URLs, indexed like the photos in mSelectData.
     */
    private List<String> qnList = new ArrayList<>();

    /**
     * The message code the upload progress callback sends and the handler counts.
     */
    private final int UPLOAD_SUCCESS = 1;
    /**
     * hasMedia is true only when called from the handler after uploads, and then it reads qnList.
     */
    protected void submitApprise(boolean hasMedia) {
        try {
            // With photos, commitPhotos has already shown the loading dialog.
            if (!hasMedia) {
                LoadingDialog.make(this).show();
            }
            JSONObject json = new JSONObject();
            JSONArray commentArray = new JSONArray();
            JSONArray mediaArray = new JSONArray();
            //图片文件
            if (hasMedia) {
                // Stops before the placeholder, so index i matches the qnList slot commitPhotos
                // set for the same photo.
                for (int i = 0; i < mSelectData.size() - 1; i++) {
                    JSONObject object = new JSONObject();
                    object.put("MEDIA_URL", qnList.get(i));
                    object.put("MEDIA_TYPE", "1");
                    // Width and height are the screen size, not the photo's own size.
                    object.put("MEDIA_WIDTH", MallUtil.screenWidth(this));
                    object.put("MEDIA_HEIGHT", MallUtil.screenHeight(this));
                    mediaArray.put(object);
                }
            }
            JSONObject object = new JSONObject();
            // The review text is URL-encoded as UTF-8 before it goes into the JSON.
            object.put("CONTENT", URLEncoder.encode(etAppraise.getText().toString(), "UTF-8"));
            object.put("SATISFACTION_INDEX", starPosition);
            object.put("ORDERID", orderId);
            // Order-detail info takes priority; otherwise the cell product supplies both ids.
            if (orderInfo != null) {
                object.put("SOURCE_ID", orderInfo.getClsId());
                object.put("ORDER_DETAIL_ID", orderInfo.getId());
            } else {
                object.put("SOURCE_ID", cellProduct.getClsId());
                object.put("ORDER_DETAIL_ID", cellProduct.getId());
            }
            // Sent as a boolean: true only when the checkbox set the flag to 1.
            object.put("IS_ANONYMOUS", (IS_ANONYMOUS == 1));
            if (hasMedia) {
                object.put("MEDIA_LIST", mediaArray);
            }
            commentArray.put(object);
            json.put("PRODUCT_COMMENT_LIST", commentArray);
            Log.e("param==12",json.toString());
            // Both callbacks dismiss the loading dialog before acting on the result.
            HttpClient.getInstance(this).requestAsyn("CommentAdd", 1, json,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            LoadingDialog.cancel();
                            Log.e("CommentAdd s", result);
                            // Only a CODE of "200" closes the screen; otherwise the server's ERROR
                            // text is shown and the user can retry.
                            if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                                finish();
                            } else {
                                ToastUtils.showToast(
                                        ProductNewAppraiseActivity.this, JSON.parseObject(result).getString("ERROR"));
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LoadingDialog.cancel();
                            Log.e("CommentAdd e", errorMsg);
                            ToastUtils.showToast(ProductNewAppraiseActivity.this, errorMsg);

                        }
                    });
        } catch (Exception e) {
            // JSON or encoding errors end here with the dialog dismissed and a failure toast.
            e.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(this, "评价失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 1 when the anonymous checkbox is checked, otherwise 0, the default.
     */
    private int IS_ANONYMOUS;
    /**
     * Counts upload callbacks; it is only changed on the main thread by the handler, so the
     * threads don't race on it.
     */
    private int uploadTaskCount;

    /**
     * Resets qnList and the counter, then reserves one empty slot per photo. Worked example: three
     * photos make the list size 4, so three paths and three slots. Each upload fills its own slot
     * by index, so completion order doesn't matter.
     */
    private void commitPhotos() {
        List<String> pathList = new ArrayList<>();
        qnList.clear();
        uploadTaskCount = 0;

        for (int i = 0; i < mSelectData.size() - 1; i++) {
            pathList.add(mSelectData.get(i).getPath());
            qnList.add("");
        }
        for (int i = 0; i < pathList.size(); i++) {
            if (qnHandler == null) {
                qnHandler = new QNHandler();
            }
            // The loading dialog is shown once per photo.
            LoadingDialog.make(this).show();
            int finalI = i;
            // finalI captures the index so each thread writes its own qnList slot.
            new Thread() {
                @Override
                public void run() {
                    qnHandler.uploadPicWithProgress(pathList.get(finalI), new QNHandler.UploadCallBack() {
                        @Override
                        public void success(String key) {
                            //上传成功
                            String url = "http://media.example/" + key;
                            // The stored URL is a fixed media prefix plus the key that the upload
                            // callback returns.
                            qnList.set(finalI, url);
                            Log.e("url==", url);

                        }

                        @Override
                        public void fail(String key, ResponseInfo info) {
                            Toast.makeText(ProductNewAppraiseActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();

                        }
                    }, new QNHandler.UpLoadProgressCallBack() {
                        @Override
                        public void onProgress() {
                            // Hands the count over to the main thread through the handler, instead
                            // of counting here on the upload thread.
                            Message msg = Message.obtain();
                            msg.what = UPLOAD_SUCCESS;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }.start();
        }
    }

    private QNHandler qnHandler;

    /**
     * Created when the activity is constructed, so its messages are handled on that thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_SUCCESS) {
                uploadTaskCount++;
                // Submits once the count equals the photo count. With three photos the list size
                // is 4, so the third message triggers submitApprise(true).
                if (uploadTaskCount == mSelectData.size()-1) {
                    Log.e("qnList==", qnList.toString());
                    submitApprise(true);
                }
            }
        }
    };

}
