/*
 * Shows a group-buy record: the intent's order id and/or activity id are posted to
 * AssembleActivityFilter, the first DATA element becomes assembleInfo, and loadHeaderView turns it
 * into a ListView header above the product's detail images. The status picks the header: 1 gets a
 * countdown and a join-or-invite button, 2 and 3 a success or refunded block, any other value a
 * success banner with countdown. assembleInfo is read by the header builders, the adapter and the
 * click handlers, so none may run before a response fills it. With type "open", empty replies are
 * re-polled every 500 ms, and leaving via the top bar flags resumed instances to close.
 */
package com.zenteno.cbdmall.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.base.MessageEvent;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.main.ShopInfo;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.ProductSizeItem;
import com.zenteno.cbdmall.product.tf.ProductArticleItem;
import com.zenteno.cbdmall.product.tf.ProductItemDialog;
import com.zenteno.cbdmall.product.tf.TFProductInfo;
import com.zenteno.cbdmall.views.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Layout comes from bindLayout and setup from doBusiness, both overrides of BaseActivity; Event
 * receives EventBus messages on the main thread.
 */
public class MineAssembleActivity extends BaseActivity {

    /**
     * Hosts the header built by loadHeaderView; its rows are the product detail images supplied by
     * adapter.
     */
    private ListView listView;
    /**
     * Created on the first loadHeaderView, after assembleInfo is set, because its getCount reads
     * assembleInfo; later loads only notify it.
     */
    private MineAssembleAdapter adapter;

    private String orderId;//订单ID
    private String assembleId;//拼团活动ID
    private String jumpType;//跳转方式，open表示新开页面
    /**
     * Set by updateInfo after a confirm and passed back to the next ProductItemDialog, so the
     * picker opens with the last chosen spec; null until then.
     */
    private ProductSizeItem confirmItem;//当前选中的产品信息

    /**
     * Null until a response with a non-empty DATA array arrives; every header builder, the adapter
     * and assembleAction dereference it.
     */
    private MineAssembleInfo assembleInfo;
    /**
     * False only before the first onResume, so the slide-back transition is skipped on first show
     * and applied on every later resume.
     */
    private boolean isAnim;

    // 倒计时
    private TextView dayView;
    /**
     * dayView and these three are assigned only in addCountDownView, and countDownView writes to
     * all four, so a timer may start only after that method has run.
     */
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    /**
     * At most one timer exists: countDownTimer cancels the old one before starting, and
     * countDownEnd cancels and clears it.
     */
    private CountDownTimer downTimer;
    /**
     * Set by addProductView; updateInfo rewrites it after a spec is confirmed. It stays null for
     * statuses outside 1 to 3, which build no product card.
     */
    private TextView tvPrice;
    /**
     * Created with the activity on the main thread, so the 500 ms retries it holds run there;
     * onDestroy removes them all.
     */
    private Handler handler = new Handler();

    @Override
    public void doBusiness(Context context) {
        Topbar topbar = (Topbar) findViewById(R.id.mine_assemble_bar);
        topbar.setTitle(getResources().getString(R.string.assemble_title));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                backAction();
            }

            @Override
            public void rightClick() {

            }
        });

        Intent intent = getIntent();
        if(intent.hasExtra("id")){
            orderId = intent.getStringExtra("id");
        }
        if(intent.hasExtra("assemble")){
            assembleId = intent.getStringExtra("assemble");
        }
        // A missing type becomes "" so detailResponse can call jumpType.equals without a null
        // check; only "open" changes behaviour.
        jumpType = intent.getStringExtra("type");
        if(TextUtils.isEmpty(jumpType)){
            jumpType = "";
        }
        listView = (ListView)findViewById(R.id.mine_assemble_list_view);
        fetchAssembleDetail();
    }

    @Override
    protected void onResume() {
        if(!isAnim){
            isAnim = true;
        }else{
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // wxCode为1时清除标记并关闭本页面
        String wxCode = UserInfo.instance().getWxCode();
        // Clearing the flag before finishing means the first instance to resume with it consumes
        // it; backAction sets it to "1" when the page was opened with type "open".
        if(wxCode != null && wxCode.equals("1")){
            UserInfo.instance().setWxCode("");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending retry would start another request and the timer would keep writing to the time
        // views, so both are stopped before super.onDestroy.
        handler.removeCallbacksAndMessages(null);
        countDownEnd();
        super.onDestroy();
    }

    private void backAction(){
        // With type "open" the shared flag is raised before finishing, so a MineAssembleActivity
        // that resumes next clears it and closes as well.
        if(!TextUtils.isEmpty(jumpType) && jumpType.equals("open")){
            UserInfo.instance().setWxCode("1");
        }
        finish();
    }

    /**
     * 通过orderId或assembleId获取拼团详情
     */
    private void fetchAssembleDetail(){
        // The dialog shown here is cancelled by detailResponse or parseResponse; in the "open"
        // retry loop it stays up until DATA arrives or a failure is reported.
        LoadingDialog.make(this).show();
        try {
            // USER_ID and ORDER_ID go in only when orderId is non-empty, ASSEMBLE_ACTIVITY_ID only
            // when assembleId is; with neither, an empty object is posted.
            JSONObject obj = new JSONObject();
            if(!TextUtils.isEmpty(orderId)){
                obj.put("USER_ID", UserInfo.instance().getUserId());
                obj.put("ORDER_ID", orderId);
            }
            if(!TextUtils.isEmpty(assembleId)){
                obj.put("ASSEMBLE_ACTIVITY_ID", assembleId);
            }
            // Both callbacks funnel into detailResponse, a failure passing an empty result plus
            // its message, so the handler can branch on errorMsg alone.
            HttpClient.getInstance(this).requestAsynPost("AssembleActivityFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    detailResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    detailResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside "open" the dialog is cancelled first, then the method stops at a transport error or
     * a CODE other than 200, showing ERROR or the generic net_error text. A missing CODE reads as
     * 0 and counts as an error. Example: {"CODE":200,"DATA":[{...}]} builds assembleInfo from
     * element 0 and loads the header; an empty or missing DATA shows nothing and is not retried.
     */
    private void detailResponse(String result, String errorMsg){
        // 新开页面时交由parseResponse处理，查询不到数据时每500ms重新查询
        if(jumpType.equals("open")){
            parseResponse(result, errorMsg);
            return;
        }
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject objects = new JSONObject(result);
            int code = objects.optInt("CODE", 0);
            if(code != 200){
                String message = objects.optString("ERROR");
                if(TextUtils.isEmpty(message)){
                    message = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray array = objects.optJSONArray("DATA");
            if(array != null && array.length() > 0){
                JSONObject obj = array.optJSONObject(0);
                assembleInfo = new MineAssembleInfo(obj, true);
                loadHeaderView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeat request used by the "open" polling loop; unlike fetchAssembleDetail it shows no
     * loading dialog, relying on the one still open.
     */
    private void fetchData(){
        try {
            // The repeat asks for the same record as fetchAssembleDetail: by order id, by
            // activity id, or both.
            JSONObject obj = new JSONObject();
            if(!TextUtils.isEmpty(orderId)){
                obj.put("USER_ID", UserInfo.instance().getUserId());
                obj.put("ORDER_ID", orderId);
            }
            if(!TextUtils.isEmpty(assembleId)){
                obj.put("ASSEMBLE_ACTIVITY_ID", assembleId);
            }
            HttpClient.getInstance(this).requestAsynPost("AssembleActivityFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    parseResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    parseResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies in the "open" flow. The dialog is cancelled only on a transport error, a
     * non-200 CODE, or data; an empty DATA leaves it open and schedules the next poll. Example:
     * three empty replies then one with data give four requests about 500 ms apart plus network
     * time, followed by a single loadHeaderView.
     */
    private void parseResponse(String result, String errorMsg){
        if(!TextUtils.isEmpty(errorMsg)){
            LoadingDialog.cancel();
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject objects = new JSONObject(result);
            int code = objects.optInt("CODE", 0);
            if(code != 200){
                LoadingDialog.cancel();
                String message = objects.optString("ERROR");
                if(TextUtils.isEmpty(message)){
                    message = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray array = objects.optJSONArray("DATA");
            if(array != null && array.length() > 0){
                LoadingDialog.cancel();
                JSONObject obj = array.optJSONObject(0);
                assembleInfo = new MineAssembleInfo(obj, true);
                loadHeaderView();
            }else if(!isDestroyed()){
                // Empty DATA schedules another fetchData after 500 ms, with no retry limit, and
                // the loading dialog stays open for the whole wait. onDestroy stops it, and a
                // reply that arrives after it schedules nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchData();
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the whole header from assembleInfo, so it must run only after that is set. The layout
     * is inflated against listView with attachToRoot false so it gets list layout params. Each
     * status fills the same three containers (top, user wrap, bottom) in a different mix; statuses
     * 1 to 3 begin with the product card, any other value with the assemble_success banner
     * instead.
     */
    private void loadHeaderView(){
        int status = assembleInfo.getStatus();
        LinearLayout totalView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mine_assemble_header, listView, false);

        // Status 1 (open group): product card on top, countdown, action button and steps in the
        // bottom area, avatars in the user wrap.
        if(status == 1){
            addProductView(totalView, 1);

            LinearLayout bottomLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_bottom);
            addCountDownView(bottomLayout);
            addActionView(bottomLayout, status);
            addStepView(bottomLayout, status);

            LinearLayout userWrap = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userWrap);
            // addCountDownView has already started a timer; this second start cancels it first,
            // leaving one timer running.
            countDownTimer();
        }else if(status == 2){

            // Status 2: the product card carries the success stamp, and a white block with two
            // fixed lines is added under it in the top area.
            addProductView(totalView, status);

            LinearLayout topLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_top);
            // dp10 pads the block top and bottom; half of it (5 dp) separates the two lines.
            int dp10 = MallUtil.dp2px(this, 10);

            LinearLayout descLayout = new LinearLayout(this);
            descLayout.setBackgroundColor(Color.WHITE);
            descLayout.setOrientation(LinearLayout.VERTICAL);
            descLayout.setPadding(0, dp10, 0, dp10);
            topLayout.addView(descLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView successView = new TextView(this);
            successView.setTextColor(getResources().getColor(R.color.textNormal));
            successView.setTextSize(15f);
            successView.setGravity(Gravity.CENTER);
            successView.setText("拼团成功");
            descLayout.addView(successView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView dispatch = new TextView(this);
            dispatch.setTextColor(getResources().getColor(R.color.colorLightGray));
            dispatch.setTextSize(13f);
            dispatch.setGravity(Gravity.CENTER);
            dispatch.setText("成团后，预计1-3个工作日发货");
            LinearLayout.LayoutParams dispatchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dispatchParams.setMargins(0, dp10 / 2, 0, 0);
            descLayout.addView(dispatch, dispatchParams);

            LinearLayout userWrap = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userWrap);

            LinearLayout bottomLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_bottom);
            addActionView(bottomLayout, status);
            addStepView(bottomLayout, status);
        }else if(status == 3){

            // Status 3 mirrors status 2 with the failed stamp and refund texts; no countdown is
            // built for 2 or 3, so no timer runs.
            addProductView(totalView, status);

            LinearLayout topLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_top);
            int dp10 = MallUtil.dp2px(this, 10);
            LinearLayout descLayout = new LinearLayout(this);
            descLayout.setBackgroundColor(Color.WHITE);
            descLayout.setOrientation(LinearLayout.VERTICAL);
            descLayout.setPadding(0, dp10, 0, dp10);
            topLayout.addView(descLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView successView = new TextView(this);
            successView.setTextColor(getResources().getColor(R.color.textNormal));
            successView.setTextSize(15f);
            successView.setGravity(Gravity.CENTER);
            successView.setText("拼团失败，已成功退款");
            descLayout.addView(successView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView dispatch = new TextView(this);
            dispatch.setTextColor(getResources().getColor(R.color.colorLightGray));
            dispatch.setTextSize(13f);
            dispatch.setGravity(Gravity.CENTER);
            dispatch.setText("拼团时间已结束");
            LinearLayout.LayoutParams dispatchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dispatchParams.setMargins(0, dp10 / 2, 0, 0);
            descLayout.addView(dispatch, dispatchParams);

            LinearLayout userWrap = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userWrap);

            LinearLayout bottomLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_bottom);
            addActionView(bottomLayout, status);
            addStepView(bottomLayout, status);
        }else{
            // Any other status, including 0: no product card; a 60 dp banner, the countdown and
            // the action button fill the top, with the dispatch note and step indicator at the
            // bottom.
            LinearLayout topLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_top);
            TextView tvSuccess = new TextView(this);
            tvSuccess.setTextColor(getResources().getColor(R.color.assemble_success));
            tvSuccess.setTextSize(16f);
            tvSuccess.setText(getResources().getString(R.string.assemble_success));
            tvSuccess.setGravity(Gravity.CENTER);
            int dp60 = MallUtil.dp2px(this, 60);
            topLayout.addView(tvSuccess, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp60));

            // Starts the timer through addCountDownView, so this branch needs no separate
            // countDownTimer call.
            addCountDownView(topLayout);
            addActionView(topLayout, status);

            LinearLayout avatarWrap = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(avatarWrap);

            LinearLayout bottomWrap = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_bottom);
            TextView tvDispatch = new TextView(this);
            tvDispatch.setTextColor(getResources().getColor(R.color.colorLightGray));
            tvDispatch.setTextSize(13f);
            tvDispatch.setGravity(Gravity.CENTER);
            tvDispatch.setText("成团后，预计1-3个工作日发货");
            bottomWrap.addView(tvDispatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            addStepView(bottomWrap, status);
        }

        // On the first load the header goes in before setAdapter; ListView before API 19 rejects
        // headers added after an adapter is set. Each call adds another header.
        listView.addHeaderView(totalView);

        // The adapter reads the detail list straight from assembleInfo, so a later load only needs
        // notifyDataSetChanged.
        if(adapter == null){
            adapter = new MineAssembleAdapter(this);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 产品信息
     * @param totalView 头部视图
     * @param status 拼团状态
     */
    private void addProductView(LinearLayout totalView, int status){
        // The product card is appended to the top area, so it sits above anything the caller adds
        // there afterwards.
        LinearLayout topLayout = (LinearLayout)totalView.findViewById(R.id.mine_assemble_header_top);
        FrameLayout dataLayout = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.mine_assemble_header_product,
                totalView, false);
        topLayout.addView(dataLayout);

        // 产品封面
        ImageView imageView = (ImageView)dataLayout.findViewById(R.id.mine_assemble_header_image);
        // Cover URL built by MallUtil.qnUrl for a 300 by 300 size; placehold_main shows until it
        // loads.
        String qnUrl = MallUtil.qnUrl(assembleInfo.getProductInfo().getCover(), 300, 300);
        GlideApp.with(this).load(qnUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);

        // 产品名称
        TextView tvName = (TextView)dataLayout.findViewById(R.id.mine_assemble_header_name);
        tvName.setText(assembleInfo.getProductInfo().getName());

        // 拼团人数
        String num = assembleInfo.getAssembleNum() + "人团";
        // Label is the group size followed by 人团, e.g. 3 gives "3人团".
        TextView tvCount = (TextView) dataLayout.findViewById(R.id.mine_assemble_header_count);
        tvCount.setText(num);

        // 拼团价格
        String price = "¥" + MallUtil.doubleToString(assembleInfo.getAssemblePrice());
        // Kept in tvPrice so updateInfo can later swap in the chosen spec's price.
        tvPrice = (TextView) dataLayout.findViewById(R.id.mine_assemble_header_price);
        tvPrice.setText(price);

        // 吊牌价格
        String origin;
        // Tag price comes from the product info when present, otherwise from the activity's sale
        // price; the strike-through marks it as the original.
        if(assembleInfo.getProductInfo() != null){
            origin = "¥" + MallUtil.doubleToString(assembleInfo.getProductInfo().getPrice());
        }else{
            origin = "¥" + MallUtil.doubleToString(assembleInfo.getSalePrice());
        }
        TextView tvOrigin = (TextView) dataLayout.findViewById(R.id.mine_assemble_header_origin);
        tvOrigin.setText(origin);
        tvOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Statuses 2 and 3 get an 80 dp white stamp at the end of the card; status 1 shows none.
        if(status > 1){
            ImageView imgStatus = new ImageView(this);
            imgStatus.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgStatus.setBackgroundColor(Color.WHITE);
            int dp80 = MallUtil.dp2px(this, 80);
            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(dp80, dp80);
            statusParams.gravity = Gravity.END;
            dataLayout.addView(imgStatus, statusParams);
            if(status == 2){
                GlideApp.with(this).load(getResources().getDrawable(R.drawable.assemble_success)).into(imgStatus);
            }else if(status == 3){
                GlideApp.with(this).load(getResources().getDrawable(R.drawable.assemble_failed)).into(imgStatus);
            }
        }
    }

    /**
     * 倒计时（timeLayout）
     * @param layout 父布局
     */
    private void addCountDownView(LinearLayout layout){
        // Time row appended to the given layout: the bottom area for status 1, the top area for
        // the other-status branch.
        LinearLayout timeLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mine_assemble_header_time,
                layout, false);
        layout.addView(timeLayout);

        // 仅剩2个名额 剩余
        String num = String.valueOf(assembleInfo.getAssembleNum() - assembleInfo.getAssembleArr().size());
        // Free slots are group size minus joined members. Example: size 3 with 1 joined gives num
        // "2"; the span runs from index 2 (after the two-character 仅剩) to 2 + num.length() = 3,
        // colouring only the digit red.
        String describe = "仅剩" + num + "个名额" + "  剩余";
        SpannableString string = new SpannableString(describe);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.banner_red));
        string.setSpan(colorSpan, 2, 2 + num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvDescribe = (TextView)timeLayout.findViewById(R.id.mine_assemble_header_describe);
        tvDescribe.setText(string);

        // The time views are taken from this row and must be set before countDownTimer below,
        // since its ticks write to them.
        dayView = (TextView)timeLayout.findViewById(R.id.mine_assemble_header_day);
        hourView = (TextView)timeLayout.findViewById(R.id.mine_assemble_header_hour);
        minuteView = (TextView)timeLayout.findViewById(R.id.mine_assemble_header_minus);
        secondView = (TextView)timeLayout.findViewById(R.id.mine_assemble_header_second);

        countDownTimer();
    }

    /**
     * 拼团步骤（stepLayout）
     * @param layout 父布局
     * @param status 拼团状态
     */
    private void addStepView(LinearLayout layout, int status){
        // Highlights one step: step two for status 2, step three for status 3, step one for
        // anything else.
        LinearLayout stepLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mine_assemble_header_step,
                layout, false);
        layout.addView(stepLayout);
        if(status == 2){
            TextView tvTwo = (TextView)stepLayout.findViewById(R.id.mine_assemble_header_step_two);
            tvTwo.setTextColor(getResources().getColor(R.color.banner_red));
        }else if(status == 3){
            TextView tvThree = (TextView)stepLayout.findViewById(R.id.mine_assemble_header_step_three);
            tvThree.setTextColor(getResources().getColor(R.color.banner_red));
        }else{
            TextView tvOne = (TextView)stepLayout.findViewById(R.id.mine_assemble_header_step_one);
            tvOne.setTextColor(getResources().getColor(R.color.banner_red));
        }
    }

    /**
     * 已参团头像
     * @param layout 头像容器
     */
    private void addUserHeader(LinearLayout layout){
        // One 50 dp slot per place in the group, spaced by a fifth of the slot. Joined members
        // fill slots in list order with circle-cropped avatars; the rest get the
        // assemble_header_hold placeholder. Example: size 3 with 1 joined gives one avatar and two
        // placeholders; members beyond the group size get no slot.
        int dp50 = MallUtil.dp2px(this, 50);

        for(int i = 0; i < assembleInfo.getAssembleNum(); i++){
            FrameLayout avatarWrap = new FrameLayout(this);
            avatarWrap.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp50, dp50);
            params.setMarginEnd(dp50 / 5);
            layout.addView(avatarWrap, params);

            ImageView imgAvatar = new ImageView(this);
            imgAvatar.setBackgroundColor(Color.WHITE);
            imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarWrap.addView(imgAvatar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            if(assembleInfo.getAssembleArr().size() > i){
                UserAssemble assemble = assembleInfo.getAssembleArr().get(i);

                // The avatar URL is sized to the slot in pixels, dp50 by dp50.
                String qnUrl = MallUtil.qnUrl(assemble.getUserPortrait(), dp50, dp50);
                GlideApp.with(this).load(qnUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgAvatar);

                // Slot 0 is tagged as owner and never gets the self tag, even when it holds the
                // current user.
                if(i == 0){
                    // 团长
                    TextView tag = new TextView(this);
                    tag.setBackgroundColor(getResources().getColor(R.color.banner_red));
                    tag.setTextSize(12);
                    tag.setTextColor(Color.WHITE);
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getResources().getString(R.string.assemble_owner));
                    // A tenth of 50 dp, i.e. 5 dp of side padding.
                    int dp5 = dp50 / 10;
                    tag.setPadding(dp5, 0, dp5, 0);
                    FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    tagParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    avatarWrap.addView(tag, tagParams);
                }else{
                    // Other slots carry the self tag only when the member's id equals the
                    // logged-in user id.
                    if(assemble.getUserId().equals(UserInfo.instance().getUserId())){
                        // 自己
                        TextView tag = new TextView(this);
                        tag.setBackgroundColor(getResources().getColor(R.color.banner_red));
                        tag.setTextSize(12);
                        tag.setTextColor(Color.WHITE);
                        tag.setGravity(Gravity.CENTER);
                        tag.setText(getResources().getString(R.string.assemble_self));
                        int dp5 = dp50 / 10;
                        tag.setPadding(dp5, 0, dp5, 0);
                        FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        tagParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        avatarWrap.addView(tag, tagParams);
                    }
                }
            }else{
                GlideApp.with(this).load(getResources().getDrawable(R.drawable.assemble_header_hold)).into(imgAvatar);
            }
        }
    }

    /**
     * 拼团动作按钮
     * @param layout 父布局
     * @param status 拼团状态，2：拼团成功；3：拼团失败
     */
    private void addActionView(LinearLayout layout, int status){
        // Full-width 40 dp red button with 10 dp side margins (dp40 / 4). Its label follows the
        // same rule assembleAction applies on click: invite for status 0, invite or apply for
        // status 1 depending on membership, more groups otherwise.
        TextView tvAction = new TextView(this);
        tvAction.setTextColor(Color.WHITE);
        tvAction.setTextSize(16f);
        tvAction.setGravity(Gravity.CENTER);
        tvAction.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        int dp40 = MallUtil.dp2px(this, 40);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp40);
        int dp10 = dp40 / 4;
        actionParams.setMarginStart(dp10);
        actionParams.setMarginEnd(dp10);
        layout.addView(tvAction, actionParams);

        if(status == 0){
            tvAction.setText(getResources().getString(R.string.invite_assemble_friend));
        }else if(status == 1){
            // Membership check: a linear scan of joined members for the logged-in user id,
            // stopping at the first match.
            boolean hasAssemble = false;
            if(assembleInfo.getAssembleArr().size() > 0){
                for(int i = 0; i < assembleInfo.getAssembleArr().size(); i++){
                    UserAssemble assemble = assembleInfo.getAssembleArr().get(i);
                    if(assemble.getUserId().equals(UserInfo.instance().getUserId())){
                        hasAssemble = true;
                        break;
                    }
                }
            }
            if(hasAssemble){
                tvAction.setText(getResources().getString(R.string.invite_assemble_friend));
            }else{
                tvAction.setText(getResources().getString(R.string.apply_assemble));
            }

        }else{
            tvAction.setText(getResources().getString(R.string.more_assemble));
        }
        // The click re-reads assembleInfo at tap time rather than capturing the decision made for
        // the label.
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assembleAction();
            }
        });
    }

    /**
     * 开启倒计时
     */
    private void countDownTimer(){
        // The timer runs only while the end time is still ahead. Otherwise no timer starts and the
        // time views keep whatever the layout gave them. CountDownTimer reads the value as
        // milliseconds and ticks every 1000 ms.
        // A running timer is cancelled first, so only one ever ticks.
        countDownEnd();
        long remaining = MallUtil.intervalBeginNow(assembleInfo.getEndTime());
        if(remaining > 0){
            downTimer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long l) {
                    countDownView(l);
                }

                @Override
                public void onFinish() {
                    countDownEnd();
                }
            };
            downTimer.start();
        }
    }

    /**
     * Splits the remaining time into days, hours, minutes and seconds by successive subtraction.
     * Example: 93,784,000 ms is 93,784 s, which is 1 day (86,400 s) leaving 7,384, then 2 h
     * (7,200) leaving 184, then 3 min leaving 4 s, shown as "1天", "02", "03", "04". Millis are
     * truncated, so 999 ms shows as all zeros.
     */
    private void countDownView(long millis){
        long second = millis / 1000;
        long nowLong = second;

        // 天
        long dayLong = nowLong / (60 * 60 * 24);
        nowLong = nowLong - dayLong * 60 * 60 * 24;

        // 时
        long hourLong = nowLong / (60 * 60);
        nowLong = nowLong - hourLong * 60 * 60;

        // 分
        long minutes = nowLong / 60;
        nowLong = nowLong - minutes * 60;

        // 秒
        long seconds = nowLong;

        // 更新到界面
        String dayStr = "";
        // The day view is blank below one full day; hours, minutes and seconds are zero-padded to
        // two digits.
        if(dayLong > 0){
            dayStr = dayLong + "天";
        }
        dayView.setText(dayStr);

        String hourStr = "";
        if(hourLong < 10){
            hourStr = "0" + hourLong;
        }else{
            hourStr = hourLong + "";
        }
        hourView.setText(hourStr);

        String minuteStr = "";
        if(minutes < 10){
            minuteStr = "0" + minutes;
        }else{
            minuteStr = minutes + "";
        }
        minuteView.setText(minuteStr);

        String secondStr = "";
        if(seconds < 10){
            secondStr = "0" + seconds;
        }else{
            secondStr = seconds + "";
        }
        secondView.setText(secondStr);

    }

    /**
     * Does nothing when no timer is held, so onDestroy, onFinish and countDownTimer call it
     * unconditionally.
     */
    private void countDownEnd(){
        if(downTimer != null){
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     *  拼团动作
     */
    private void assembleAction(){
        // Status 0 always invites; status 1 invites when the logged-in user is already a member
        // and otherwise opens the spec picker to join; any other status opens GroupBuyActivity.
        int status = assembleInfo.getStatus();
        if(status == 0){
            inviteJoinAssemble();
        }else if(status == 1){
            boolean hasAssemble = false;
            if(assembleInfo.getAssembleArr().size() > 0){
                for(int i = 0; i < assembleInfo.getAssembleArr().size(); i++){
                    UserAssemble assemble = assembleInfo.getAssembleArr().get(i);
                    if(assemble.getUserId().equals(UserInfo.instance().getUserId())){
                        hasAssemble = true;
                        break;
                    }
                }
            }

            if(hasAssemble){
                // 邀请伙伴加入
                inviteJoinAssemble();
            }else{
                // 申请加入拼团
                joinAssemble();
            }
        }else{
            // 更多拼团
            Intent intent = new Intent(this, GroupBuyActivity.class);
            startActivity(intent);
        }
    }

    private void inviteJoinAssemble(){
        // Share uses the activity id as share id, the product name, the class id as a string, a
        // 300 by 300 cover URL and the group price.
        ShareDialog shareDialog = new ShareDialog(this);
        String coverUrl = MallUtil.qnUrl(assembleInfo.getProductInfo().getCover(), 300, 300);
        shareDialog.setShareId(assembleInfo.getId());
        shareDialog.showShare(assembleInfo.getProductName(), String.valueOf(assembleInfo.getClsId()), ShareDialog.AssembleShare,
                coverUrl, assembleInfo.getAssemblePrice(), true);
    }

    private void joinAssemble(){
        // The picker receives the product's colour and size lists, its EVENT_TYPE and the last
        // confirmed spec. addProductItem is left empty; only a confirm acts.
        ProductItemDialog dialog = new ProductItemDialog(this);
        dialog.itemShow(this, assembleInfo.getProductInfo().getColorArr(), assembleInfo.getProductInfo().getSizeArr(),
                assembleInfo.getProductInfo().getEVENT_TYPE(), confirmItem);
        dialog.setOnProductItemDialogListener(new ProductItemDialog.OnProductItemDialogListener() {
            @Override
            public void addProductItem(ProductSizeItem sizeItem) {

            }

            @Override
            public void comfirmProductItem(ProductSizeItem sizeItem) {
                // submitProduct uses its argument, not the field, so updateInfo after it still
                // records the choice and price even when the user is sent to log in instead.
                submitProduct(sizeItem);
                updateInfo(sizeItem);
            }
        });
    }

    /**
     * 更新选择的产品信息
     * @param sizeItem 选中的产品规格
     */
    private void updateInfo(ProductSizeItem sizeItem){
        // EVENT_TYPE 1 shows the spec's sale price, any other value its event price; tvPrice is
        // null when no product card was built, and then only the choice is stored.
        confirmItem = sizeItem;
        if(tvPrice != null){
            double price;
            if(assembleInfo.getProductInfo().getEVENT_TYPE() == 1){
                price = sizeItem.getSalePrice();
            }else{
                price = sizeItem.getEventPrice();
            }
            String priceStr = "¥" + MallUtil.doubleToString(price);
            tvPrice.setText(priceStr);
        }
    }

    /**
     * Summary map for the confirm page: shop id, item count and total price as a string. Count and
     * amount come from the ProductInfo entries; ShopInfo and other objects are skipped. Example:
     * the single product from submitProduct with QTY 2 and assemble price 49.5 gives count 2 and
     * price doubleToString(99.0).
     */
    private HashMap saveShopTotalInfo(int shopId, ArrayList arrayList){
        HashMap hashmap = new HashMap();
        int total = 0;
        double amount = 0;
        for(int i = 0; i < arrayList.size(); i++){
            Object obj = arrayList.get(i);
            if(obj instanceof ProductInfo){
                ProductInfo item = (ProductInfo)obj;
                total = item.getQTY();
                amount = item.getAssemblePrice() * item.getQTY();
            }
        }

        hashmap.put("id", shopId);
        hashmap.put("count", total);
        hashmap.put("price", MallUtil.doubleToString(amount));

        return hashmap;
    }

    /**
     * 进入确认订单页面
     * @param confirmItem 选中的产品规格
     */
    private void submitProduct(ProductSizeItem confirmItem){
        // Logged out: only the login screen opens and nothing is built. Logged in: the settle list
        // is built in a fixed order, ShopInfo, then ProductInfo, then the summary map, and sent as
        // "settle" with an "assemble" marker.
        if(!UserInfo.instance().isLogin()){
            // 去登录
            Intent loginIntent = new Intent(this, TFLoginActivity.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else{
            ArrayList settleAccountsList = new ArrayList();

            TFProductInfo productInfo = assembleInfo.getProductInfo();
            if(productInfo == null){
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                return;
            }

            // The store id must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise, and nothing here catches it.
            int shopID = Integer.parseInt(productInfo.getStoreInfo().getStoreId());
            ShopInfo shopInfo = new ShopInfo(productInfo.getStoreInfo().getStoreName(),
                    productInfo.getStoreInfo().getCover(), shopID);
            shopInfo.setDeliveryId(productInfo.getDeliveryId());
            settleAccountsList.add(shopInfo);

            ProductInfo orderProductInfo = new ProductInfo();
            orderProductInfo.setID(confirmItem.getId());
            orderProductInfo.setCODE(productInfo.getCode());
            orderProductInfo.setDeliveryId(productInfo.getDeliveryId());
            orderProductInfo.setWeight(confirmItem.getWeight());
            orderProductInfo.setNumber(confirmItem.getNumber());
            orderProductInfo.setLM_PROD_CLS_ID(productInfo.getId());
            orderProductInfo.setNAME(productInfo.getName());
            orderProductInfo.setCOLOR_ID(confirmItem.getColorId());
            orderProductInfo.setCOLOR_NAME(confirmItem.getColorName());
            orderProductInfo.setSPEC_ID(confirmItem.getSpecId());
            orderProductInfo.setSPEC_NAME(confirmItem.getSpecName());

            // 秒杀产品需传对应信息
            if(productInfo.getMiaoshaId() > 0){
                // Flash-sale fields are set only when the product has a positive flash-sale id;
                // the price follows the same EVENT_TYPE rule as updateInfo.
                orderProductInfo.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
                // 根据EVENT_TYPE选择秒杀价格
                if(productInfo.getEVENT_TYPE() == 1){
                    orderProductInfo.setMIAOSHA_PRICE(confirmItem.getSalePrice());
                }else{
                    orderProductInfo.setMIAOSHA_PRICE(confirmItem.getEventPrice());
                }
            }
            // PRICE is always the spec's event price as a string, whatever EVENT_TYPE is.
            orderProductInfo.setPRICE(String.valueOf(confirmItem.getEventPrice()));
            int count = confirmItem.getCount();
            // A spec count of 0 is sent as quantity 1.
            if(count == 0) count = 1;
            orderProductInfo.setQTY(count);

            String cover = confirmItem.getCover();
            // Without a spec cover the first slide image is used; an empty slide list would throw
            // here.
            if(TextUtils.isEmpty(cover)){
                cover = productInfo.getSlideArr().get(0);
            }
            orderProductInfo.setCOVER(cover);

            orderProductInfo.setAssmebleActivityId(assembleInfo.getId());// 拼团参数
            orderProductInfo.setAssembleId(assembleInfo.getAssembleId());// 拼团参数
            orderProductInfo.setAssemblePrice(confirmItem.getEventPrice());// 特殊拼团price

            settleAccountsList.add(orderProductInfo);
            // The summary is computed from the list so far, then appended as its last element.
            HashMap orderTotalInfo = saveShopTotalInfo(shopID, settleAccountsList);
            settleAccountsList.add(orderTotalInfo);

            Intent intent = new Intent(this, OrderConfirmActivity.class);
            intent.putParcelableArrayListExtra("settle", settleAccountsList);
            intent.putExtra("assemble", "assemble");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Runs on the main thread for every MessageEvent; only the message "closeAss" closes this
     * page, other messages are only logged.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        Log.e("eventbus==closeAss", "2");

        if (event.getMessage().equals("closeAss")) {// 关闭本页面
            Log.e("eventbus==closeAss", "3");
            finish();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_mine_assemble;
    }

    /**
     * Each row is one detail image of the product, in detailArr order. It reads assembleInfo
     * directly, so it exists only after loadHeaderView has run.
     */
    class MineAssembleAdapter extends BaseAdapter{

        private Context context;
        private int screenWidth;

        public MineAssembleAdapter(Context context){
            this.context = context;
            // Screen width is read once; every image without a stored height is scaled to fill it.
            screenWidth = MallUtil.screenWidth(context);
        }

        @Override
        public int getCount() {
            return assembleInfo.getProductInfo().getDetailArr().size();
        }

        @Override
        public Object getItem(int position) {
            return assembleInfo.getProductInfo().getDetailArr().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MineAssembleHolder holder;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.product_image_list_item, null);
                ImageView imageView = (ImageView)convertView.findViewById(R.id.product_detail_item_image);
                holder = new MineAssembleHolder();
                holder.imageView = imageView;
                convertView.setTag(holder);
            }
            holder = (MineAssembleHolder)convertView.getTag();
            // A recycled row first drops the image and the load of its earlier item, so that
            // image and height never land on this item's row.
            holder.imageView.setImageDrawable(null);
            GlideApp.with(context).clear(holder.target);

            ProductArticleItem item = assembleInfo.getProductInfo().getDetailArr().get(position);
            // A stored height means the image was measured before: the row height is set first and
            // the image loads straight into the view.
            if(item.getHeight() > 0){
                LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
                // The cast requires the image's parent in product_image_list_item to be a
                // LinearLayout.
                ivParams.height = item.getHeight();
                holder.imageView.setLayoutParams(ivParams);
                holder.target = GlideApp.with(context).load(item.getCover()).into(holder.imageView);
            }else{
                final MineAssembleHolder imageHolder = holder;
                // Unknown height: load into a custom target that sizes the row from the image.
                // Example: screen 1080 px, image 750 by 1500 gives 1080 / 750 * 1500 = 2160 px.
                // The height is saved on the item, so later binds of this row take the direct path
                // above.
                holder.target = GlideApp.with(context).load(item.getCover()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int imgWidth = resource.getIntrinsicWidth();
                        int imgHeight = resource.getIntrinsicHeight();

                        // 新高度
                        double newH;
                        newH = screenWidth * 1.0 / (imgWidth * 1.0) * imgHeight;
                        int realH = (int)newH;

                        item.setHeight(realH);

                        LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams)imageHolder.imageView.getLayoutParams();
                        ivParams.height = realH;
                        ivParams.weight = screenWidth;

                        imageHolder.imageView.setLayoutParams(ivParams);
                        imageHolder.imageView.setImageDrawable(resource);
                    }
                });
            }


            return convertView;
        }

        class MineAssembleHolder{
            /**
             * imageView is the row's only view; target is its pending Glide load, kept so a rebind
             * can clear it.
             */
            private ImageView imageView;
            private Target<Drawable> target;
        }
    }
}
