/*
 * Rotates group-buy notices for one product inside a pill view: beginFetchData posts an
 * AssembleNoticeFilter request, the reply fills a JSON array, and each notice stays for
 * NOTICE_MILLIS before nextNotice moves on. After the last notice nextNotice requests the list
 * again, so the loop runs until stopNotify clears the running flag and the pending tick. The pill
 * is hidden whenever there is nothing to show.
 */
package com.zenteno.cbdmall.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notices over a group-buy product ("小林 5分钟前参加了拼团"): fetched for the product
 * (AssembleNoticeFilter), shown one at a time every few seconds, fetched again after the last.
 * Hidden while there are none and after stopNotify.
 */
public class AssembleNotifyView extends LinearLayout {

    static final long NOTICE_MILLIS = 3000;

    /**
     * Bound to the main looper so the delayed runnable updates views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout pill;
    private final ImageView portraitView;
    private final TextView textView;
    private String productId;
    private JSONArray notices = new JSONArray();
    private int index;
    private boolean running;

    /**
     * Advances past the shown notice; once the index runs off the end it refetches instead of
     * wrapping, so with two notices the second tick asks the server again.
     */
    private final Runnable nextNotice = new Runnable() {
        @Override
        public void run() {
            index++;
            if (index < notices.length()) {
                showNotice();
            } else {
                fetchNotices();
            }
        }
    };

    public AssembleNotifyView(Context context) {
        super(context);
        int padding = MallUtil.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);
        pill = new LinearLayout(context);
        pill.setGravity(Gravity.CENTER_VERTICAL);
        pill.setBackgroundResource(R.drawable.assemble_notify_bg);
        pill.setPadding(padding / 2, padding / 4, padding, padding / 4);
        pill.setVisibility(GONE);
        addView(pill, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        portraitView = new ImageView(context);
        int size = MallUtil.dp2px(context, 24);
        pill.addView(portraitView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setId(R.id.assemble_notify_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setPadding(padding / 2, 0, 0, 0);
        pill.addView(textView);
    }

    /** Starts (again) showing the product's notices. */
    public void beginFetchData(String productId) {
        // Stopping first removes any pending tick from an earlier product, so one rotation runs at
        // a time.
        stopNotify();
        this.productId = productId;
        running = true;
        fetchNotices();
    }

    public void stopNotify() {
        running = false;
        handler.removeCallbacks(nextNotice);
        pill.setVisibility(GONE);
    }

    private void fetchNotices() {
        try {
            JSONObject params = new JSONObject();
            // params.put can throw JSONException; the catch below only logs it and no request is
            // sent.
            params.put("PROD_CLS_ID", productId);
            HttpClient.getInstance(getContext()).requestAsynPost("AssembleNoticeFilter", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    noticeResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Failure only hides the pill and posts no tick, so the rotation stays stopped
                    // until beginFetchData is called again.
                    pill.setVisibility(GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void noticeResponse(String result) {
        // Replies arriving after stopNotify are dropped, so a late response cannot show the pill
        // again.
        if (!running) {
            return;
        }
        try {
            JSONObject resObj = new JSONObject(result);
            // DATA is used only when CODE is 200; any other code, a missing array or an unparsable
            // reply yields an empty list and a hidden pill.
            JSONArray data = resObj.optInt("CODE") == 200 ? resObj.optJSONArray("DATA") : null;
            notices = data == null ? new JSONArray() : data;
        } catch (Exception e) {
            notices = new JSONArray();
        }
        // Each fresh list restarts at its first notice.
        index = 0;
        if (notices.length() > 0) {
            showNotice();
        } else {
            pill.setVisibility(GONE);
        }
    }

    private void showNotice() {
        JSONObject notice = notices.optJSONObject(index);
        // TYPE 1 reads as opening a group, any other value as joining one.
        String action = notice.optInt("TYPE") == 1 ? "开了一个团" : "参加了拼团";
        textView.setText(notice.optString("NICK_NAME") + " " + MallUtil.timeDate(notice.optString("TIME"), false) + action);
        GlideApp.with(getContext()).load(MallUtil.qnUrl(notice.optString("PORTRAIT"), 60, 60))
                .placeholder(R.drawable.assemble_header_hold)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(portraitView);
        pill.setVisibility(VISIBLE);
        handler.postDelayed(nextNotice, NOTICE_MILLIS);
    }
}
