/*
 * The constructor does all the setup and shows the dialog: it adds one row per coupon, shows the
 * empty view when no row was added, anchors the window at the bottom at full width, then calls
 * show. A row's button goes through fetchCoupon, which either hands off to sign-in or calls the
 * static takeCoupon. takeCoupon needs only a Context, a coupon and a callback, so it also works
 * without a dialog.
 */
package com.zenteno.cbdmall.product;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.main.tf.TFCouponInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * The product's coupons in a sheet at the bottom; "领取" takes one (CouponAdd) and tells the
 * listener its index. Signed out, the sheet closes and the listener is asked to sign in. It shows
 * itself when made.
 */
public class CouponListDialog extends Dialog {

    /**
     * Callbacks to the screen that opened the dialog. Both are optional, because listener may
     * still be null when a button is tapped.
     */
    public interface OnCouponDialogListener {
        void couponShouldLogin();

        /**
         * indexInList is the coupon's position in the list given to the constructor.
         */
        void couponFetchSuccess(int indexInList);
    }

    private OnCouponDialogListener listener;

    public CouponListDialog(Context context, List<TFCouponInfo> couponArr) {
        super(context);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_coupon_dialog);
        findViewById(R.id.product_coupon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout listWrap = findViewById(R.id.product_coupon_list);
        // A null list is treated as empty.
        for (int i = 0; couponArr != null && i < couponArr.size(); i++) {
            View row = LayoutInflater.from(context).inflate(R.layout.product_coupon_item, listWrap, false);
            ((TextView) row.findViewById(R.id.product_coupon_name)).setText(couponArr.get(i).getCpName());
            final TextView fetchView = row.findViewById(R.id.product_coupon_fetch);
            // UserStatus 1 means already taken, so the button reads 已领取 and is disabled.
            showTaken(fetchView, couponArr.get(i).getUserStatus() == 1);
            // Copied into finals so each row's click acts on its own coupon and index.
            final TFCouponInfo couponInfo = couponArr.get(i);
            final int index = i;
            fetchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchCoupon(couponInfo, index, fetchView);
                }
            });
            listWrap.addView(row);
        }
        // Counts the rows actually added, so both a null list and an empty list show the empty
        // view.
        findViewById(R.id.product_coupon_empty).setVisibility(listWrap.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView so the sheet spans the screen width and wraps its content's
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    public void setOnCouponDialogListener(OnCouponDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling the button stops this row from taking the same coupon a second time.
     */
    private static void showTaken(TextView fetchView, boolean taken) {
        fetchView.setText(taken ? "已领取" : "领取");
        fetchView.setEnabled(!taken);
    }

    private void fetchCoupon(final TFCouponInfo couponInfo, final int index, final TextView fetchView) {
        // When signed out, the sheet closes before the listener runs, so it does not stay above
        // the sign-in step.
        if (!UserInfo.instance().isLogin()) {
            dismiss();
            if (listener != null) {
                listener.couponShouldLogin();
            }
            return;
        }
        takeCoupon(getContext(), couponInfo, new Runnable() {
            @Override
            public void run() {
                // Runs only after a CODE 200 reply; the row switches to 已领取 in place, without
                // rebuilding the list.
                showTaken(fetchView, true);
                if (listener != null) {
                    listener.couponFetchSuccess(index);
                }
            }
        });
    }

    /** Takes the coupon for the signed-in user (CouponAdd); on success it is marked taken and onTaken runs. */
    public static void takeCoupon(final Context context, final TFCouponInfo couponInfo, final Runnable onTaken) {
        // The loading dialog is cancelled on every path below: a reply, a failed request, or an
        // exception while building the request.
        LoadingDialog.make(context).show();
        try {
            JSONObject params = new JSONObject();
            params.put("COUPON_ID", couponInfo.getId());
            HttpClient.getInstance(context).requestAsyn("CouponAdd", 1, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    JSONObject resObj;
                    try {
                        // A reply that does not parse as a JSON object gets the generic failure
                        // toast.
                        resObj = new JSONObject(result);
                    } catch (Exception e) {
                        ToastUtils.showToast(context, "领取失败，请稍后重试");
                        return;
                    }
                    // optInt gives 0 when CODE is missing, which counts as failure. An empty or
                    // missing ERROR falls back to the generic message.
                    if (resObj.optInt("CODE") == 200) {
                        ToastUtils.showToast(context, "领取成功");
                        // Marks the caller's TFCouponInfo as taken, so anything built from it
                        // afterwards shows it as taken.
                        couponInfo.setUserStatus(1);
                        onTaken.run();
                    } else {
                        String error = resObj.optString("ERROR");
                        ToastUtils.showToast(context, TextUtils.isEmpty(error) ? "领取失败，请稍后重试" : error);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    ToastUtils.showToast(context, errorMsg);
                }
            });
        } catch (Exception e) {
            // put declares JSONException. If building the request throws, nothing is sent and no
            // toast shows; only the loading dialog closes.
            LoadingDialog.cancel();
        }
    }
}
