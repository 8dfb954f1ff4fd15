/*
 * Fills the coupon row from a CouponPlatFilter request and lets a tap take one coupon. setClsId
 * stores the product id and starts the request. couponResponse rebuilds couponArr and the row
 * text, and takeCoupon picks from that list. After a coupon is taken, setClsId runs again with the
 * stored id, so the row shows fresh taken marks.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.view.View;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.main.tf.TFCouponInfo;
import com.zenteno.cbdmall.product.CouponListDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The coupon row of a product page: the product's platform coupons (CouponPlatFilter). A tap
 * takes the first coupon the user has not taken yet (CouponAdd); signed out, the host is asked to
 * sign the user in.
 */
public class ProductPromotionItem extends ProductRowView {

    public interface OnTapCouponItemListener {
        void couponLoginAction();
    }

    /**
     * Only couponResponse fills this list, so taps do nothing until a response has succeeded.
     */
    private final ArrayList<TFCouponInfo> couponArr = new ArrayList<>();
    /**
     * Kept so that taking a coupon can reload the same product's coupons.
     */
    private String clsId;
    private OnTapCouponItemListener listener;

    public ProductPromotionItem(Context context) {
        super(context, R.id.product_promotion_item, "领券");
        textView.setText("暂无可领优惠券");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCoupon();
            }
        });
    }

    public void setOnTapCouponItemListener(OnTapCouponItemListener listener) {
        this.listener = listener;
    }

    public void setClsId(String clsId) {
        this.clsId = clsId;
        try {
            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID", clsId);
            HttpClient.getInstance(getContext()).requestAsyn("CouponPlatFilter", 1, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    textView.setText("优惠券信息获取失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void couponResponse(String result) {
        try {
            JSONObject resObj = new JSONObject(result);
            if (resObj.optInt("CODE") != 200) {
                textView.setText("优惠券信息获取失败");
                return;
            }
            // Cleared only after a 200 code, so a failed reload keeps the old coupons for taps
            // while the text shows the error.
            couponArr.clear();
            JSONArray dataArr = resObj.optJSONArray("DATA");
            StringBuilder names = new StringBuilder();
            for (int i = 0; dataArr != null && i < dataArr.length(); i++) {
                TFCouponInfo couponInfo = new TFCouponInfo(dataArr.optJSONObject(i));
                couponArr.add(couponInfo);
                // Names are joined by two spaces, and user status 1 marks a coupon as taken, e.g.
                // "A(已领)  B".
                names.append(i > 0 ? "  " : "").append(couponInfo.getCpName())
                        .append(couponInfo.getUserStatus() == 1 ? "(已领)" : "");
            }
            textView.setText(couponArr.isEmpty() ? "暂无可领优惠券" : names.toString());
            // The arrow shows only when there is at least one coupon.
            arrowView.setVisibility(couponArr.isEmpty() ? GONE : VISIBLE);
        } catch (Exception e) {
            textView.setText("优惠券信息获取失败");
        }
    }

    private void takeCoupon() {
        // With no coupons a tap does nothing, not even the sign-in prompt.
        if (couponArr.isEmpty()) {
            return;
        }
        // When signed out, only the listener is told; with no listener set, nothing happens.
        if (!UserInfo.instance().isLogin()) {
            if (listener != null) {
                listener.couponLoginAction();
            }
            return;
        }
        TFCouponInfo coupon = null;
        // Picks the first coupon in server order whose user status is not 1.
        for (TFCouponInfo info : couponArr) {
            if (info.getUserStatus() != 1) {
                coupon = info;
                break;
            }
        }
        if (coupon == null) {
            ToastUtils.showToast(getContext(), "优惠券已全部领取");
            return;
        }
        CouponListDialog.takeCoupon(getContext(), coupon, new Runnable() {
            @Override
            public void run() {
                // The callback reloads this product's coupons, so the taken marks and the next
                // untaken coupon come from fresh data.
                setClsId(clsId);
            }
        });
    }
}
