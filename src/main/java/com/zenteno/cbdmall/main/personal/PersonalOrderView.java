/*
 * Shows an order summary strip: an inflated "all orders" entry plus five status cells, each with
 * an icon and a label carrying a count. initView builds the cells, keeps their labels in fields
 * and then calls updateOrderCount. updateOrderCount either resets the counts for a signed-out user
 * or requests them from the server, and countResponse writes the returned numbers into those
 * labels. All taps go through one shared handler, which passes the tapped view's tag (-1 for all
 * orders, 1 to 5 for the cells) to the listener.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalOrderView extends LinearLayout {
    private TextView waitPayView;
    private TextView waitSendView;
    private TextView waitReceiveView;
    private TextView waitAppraiseView;
    private TextView serveView;
    /**
     * Remembers whether the last update saw a signed-in user. It starts true so that the first
     * signed-out update writes the zero counts. Later signed-out updates skip the reset until a
     * signed-in update sets it true again.
     */
    private boolean login = true;

    private OnOrderItemListener listener;

    public PersonalOrderView(Context context) {
        super(context);
        initView();
    }

    public PersonalOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.personal_order_view, this, true);
        LinearLayout allView = (LinearLayout) this.findViewById(R.id.personal_order_all_view);
        // handler is a field initializer, so it is already assigned by the time the constructor
        // reaches initView.
        allView.setOnClickListener(handler);
        allView.setTag(-1);
        LinearLayout wrapView = (LinearLayout) this.findViewById(R.id.personal_order_item_wrap);
        addItemView(wrapView, 1);
        addItemView(wrapView, 2);
        addItemView(wrapView, 3);
        addItemView(wrapView, 4);
        addItemView(wrapView, 5);

        updateOrderCount();
    }

    /**
     * The index, from 1 to 5, picks the drawable and which label field the cell fills. Any other
     * index leaves the icon empty and keeps no label reference.
     */
    private void addItemView(LinearLayout layout, int index){
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int worth = MallUtil.dp2px(getContext(), 1);
        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        // Width 0 with weight 1 gives the five cells equal widths, each with 5dp above and below.
        lp.setMargins(0, worth*5, 0, worth*5);
        layout.addView(item, lp);
        item.setTag(index);
        item.setOnClickListener(handler);

        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.addView(img, new LayoutParams(worth*33, worth*20));

        TextView imgName = new TextView(getContext());
        imgName.setTextColor(getResources().getColor(R.color.textNormal));
        imgName.setTextSize(12);
        imgName.setGravity(Gravity.CENTER);
        item.addView(imgName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int imgv = 0;
        if(index == 1){
            imgv = R.drawable.mine_pay;
            waitPayView = imgName;
        }else if(index == 2){
            imgv = R.drawable.mine_send;
            waitSendView = imgName;
        }else if(index == 3){
            imgv = R.drawable.mine_collect;
            waitReceiveView = imgName;
        }else if(index == 4){
            imgv = R.drawable.mine_appraise;
            waitAppraiseView = imgName;
        }else if(index == 5){
            imgv = R.drawable.mine_refund;
            serveView = imgName;
        }
        if(imgv > 0){
            img.setImageDrawable(getResources().getDrawable(imgv));
        }
    }

    /**
     * Every clickable view in this strip carries an Integer tag, and this cast relies on it.
     */
    View.OnClickListener handler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            if(listener != null){
                listener.clickOrderItem(index);
            }
        }
    };

    /**
     * Needs all five label fields, so it works only after initView has added cells 1 to 5.
     */
    private void initOrderCount(){
        waitPayView.setText("待付款(0)");
        waitSendView.setText("待发货(0)");
        waitReceiveView.setText("待收货(0)");
        waitAppraiseView.setText("待评价(0)");
        serveView.setText("退款/售后(0)");
    }

    public void updateOrderCount(){
        if(!UserInfo.instance().isLogin()){
            if(login){
                login = false;
                initOrderCount();
            }
            return;
        }
        login = true;

        // The request sends no parameters. A failure is ignored, so the labels keep whatever text
        // they had, which is empty if no count was ever written.
        HttpClient.getInstance(getContext()).requestAsynPost("OrderRemidFilter", null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                countResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    private void countResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("CODE");
            // Any code other than 200 leaves the labels unchanged. A missing CODE or DATA throws
            // JSONException, which is caught and printed.
            if(code != 200){
                return;
            }
            JSONObject data = object.getJSONObject("DATA");
            // Absent keys count as 0, so for DATA {"YET_PAID":2} the labels read 待付款(2), 待发货(0)
            // and so on.
            int num0 = data.optInt("YET_PAID", 0);
            waitPayView.setText("待付款(" + num0 + ")");
            int num1 = data.optInt("YET_SENT", 0);
            waitSendView.setText("待发货(" + num1 + ")");
            int num2 = data.optInt("YET_RECEIVED", 0);
            waitReceiveView.setText("待收货(" + num2 + ")");
            int num3 = data.optInt("YET_COMMENT", 0);
            waitAppraiseView.setText("待评价(" + num3 + ")");
            int num4 = data.optInt("POST_SALE", 0);
            serveView.setText("退款/售后(" + num4 + ")");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnOrderItemListener(OnOrderItemListener listener) {
        this.listener = listener;
    }

    public interface OnOrderItemListener{
        void clickOrderItem(int num);
    }
}
