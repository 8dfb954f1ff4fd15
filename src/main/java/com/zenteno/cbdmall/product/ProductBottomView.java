/*
 * Builds a product page's bottom bar from an inflated layout and turns each tap into an index for
 * the host's listener. loadView and setFundingInfo switch the buttons and the buy label for the
 * kind of product, and showEarn relabels the share button. The favourite button also talks to the
 * backend itself. setFavoriteInfo stores the product id and favourite type that every later
 * request sends, and queries the current state when a user is signed in. A tap sends an add or a
 * remove, and favoriteResponse applies the outcome through showFavorite, which keeps isFavorite
 * and the star in step.
 */
package com.zenteno.cbdmall.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ImageTitleBtn;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONObject;

/**
 * The bottom bar of a product page. Taps reach the host as indexes: 1 customer service,
 * 2 shopping bag, 3 favourite, 4 add to bag, 5 buy, 7 share. The layout code picks the buttons:
 * 10 a plain product, 11 a funding, 12 a presale paid by deposit, 13 another presale. The
 * favourite button keeps its own state (FavoriteProductFilter, FavoriteProductAdd/Remove).
 */
public class ProductBottomView extends LinearLayout implements View.OnClickListener {

    /**
     * Implemented by the host page; it receives the index of the tapped control.
     */
    public interface ProductBottomViewListener {
        void bottomViewClick(int index);
    }

    private final ImageTitleBtn serviceBtn;
    private final ImageTitleBtn favoriteBtn;
    private final ImageTitleBtn bagBtn;
    private final ImageTitleBtn shareBtn;
    private final TextView cartView;
    private final TextView buyView;
    private ProductBottomViewListener listener;
    /**
     * Set by setFavoriteInfo and sent with every favourite request; until then both stay 0.
     */
    private int productId;
    private int favoriteType;
    /**
     * Mirrors the star shown and decides whether a tap sends add or remove; it flips only after an
     * add or remove succeeds.
     */
    private boolean isFavorite;

    public ProductBottomView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(context).inflate(R.layout.product_bottom_view, this, true);
        serviceBtn = findViewById(R.id.product_bottom_service);
        serviceBtn.setImgResource(R.drawable.product_icon_service);
        serviceBtn.setText("客服");
        favoriteBtn = findViewById(R.id.product_bottom_favorite);
        bagBtn = findViewById(R.id.product_bottom_bag);
        bagBtn.setImgResource(R.drawable.product_icon_bag);
        bagBtn.setText("购物袋");
        shareBtn = findViewById(R.id.product_bottom_share);
        shareBtn.setImgResource(R.drawable.product_icon_share);
        shareBtn.setText("分享");
        cartView = findViewById(R.id.product_bottom_cart);
        buyView = findViewById(R.id.product_bottom_buy);
        // Starts with a grey star, so the button shows a state before the backend answers or when
        // nobody is signed in.
        showFavorite(false);
        for (View v : new View[]{serviceBtn, favoriteBtn, bagBtn, shareBtn, cartView, buyView}) {
            v.setOnClickListener(this);
        }
    }

    public void setOnProductBottomViewListener(ProductBottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * A funding (11) shows share in place of favourite and bag, and only a plain product (10) has
     * the add-to-bag button. Any code other than 11, 12 and 13 gets the plain buy label.
     */
    public void loadView(int code) {
        boolean funding = code == 11;
        favoriteBtn.setVisibility(funding ? GONE : VISIBLE);
        bagBtn.setVisibility(funding ? GONE : VISIBLE);
        shareBtn.setVisibility(funding ? VISIBLE : GONE);
        cartView.setVisibility(code == 10 ? VISIBLE : GONE);
        if (funding) {
            buyView.setText("立即参与");
        } else if (code == 12) {
            buyView.setText("支付定金");
        } else if (code == 13) {
            buyView.setText("立即预订");
        } else {
            buyView.setText("立即购买");
        }
    }

    /** A funding that is not running (status other than 1) can be neither joined nor shared. */
    public void setFundingInfo(int fundingId, int status) {
        // Status 0 reads as not started and any other status but 1 as ended. The buy button is
        // disabled and greyed, so taps on it no longer reach onClick.
        if (status != 1) {
            shareBtn.setVisibility(GONE);
            buyView.setText(status == 0 ? "拼单未开始" : "拼单已结束");
            buyView.setEnabled(false);
            buyView.setBackgroundColor(getResources().getColor(R.color.colorLine));
            buyView.setTextColor(getResources().getColor(R.color.colorLightGray));
        }
    }

    /** Shows whether the signed-in user has the product among their favourites. */
    public void setFavoriteInfo(int productId, int type) {
        this.productId = productId;
        this.favoriteType = type;
        // Without a sign-in no query is sent, so the star keeps its current state.
        if (!UserInfo.instance().isLogin()) {
            return;
        }
        sendFavorite("FavoriteProductFilter");
    }

    /** A shop owner's earning from selling one, shown on the share button. */
    public void showEarn(double earn) {
        shareBtn.setVisibility(VISIBLE);
        shareBtn.setText("赚¥" + MallUtil.doubleToString(earn));
    }

    public TextView getBuyView() {
        return buyView;
    }

    @Override
    public void onClick(View v) {
        int index;
        if (v == serviceBtn) {
            index = 1;
        } else if (v == bagBtn) {
            index = 2;
        } else if (v == favoriteBtn) {
            index = 3;
            // The tap is still reported as 3 when nobody is signed in. Only a signed-in user's tap
            // changes the favourite; the loading dialog it opens is closed in favoriteResponse or
            // in sendFavorite's catch.
            if (UserInfo.instance().isLogin()) {
                LoadingDialog.make(getContext()).show();
                sendFavorite(isFavorite ? "FavoriteProductRemove" : "FavoriteProductAdd");
            }
        } else if (v == cartView) {
            index = 4;
        } else if (v == buyView) {
            index = 5;
        } else {
            // Any other view is the share button, the last one left among the views given this
            // listener.
            index = 7;
        }
        if (listener != null) {
            listener.bottomViewClick(index);
        }
    }

    /**
     * func names the backend call. The callback passes it on so favoriteResponse can tell the
     * silent state query from a user's add or remove.
     */
    private void sendFavorite(final String func) {
        try {
            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID", String.valueOf(productId));
            params.put("FAVORITE_TYPE", favoriteType);
            HttpClient.getInstance(getContext()).requestAsyn(func, 1, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    favoriteResponse(func, result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    favoriteResponse(func, "", errorMsg);
                }
            });
        } catch (Exception e) {
            // Building the params failed before any request went out, so the dialog opened by a
            // tap is closed here.
            LoadingDialog.cancel();
        }
    }

    private void favoriteResponse(String func, String result, String errorMsg) {
        // The state query runs with no dialog and no feedback, so its errors stay silent. Only an
        // add or remove closes the dialog and shows toasts.
        boolean filter = func.equals("FavoriteProductFilter");
        if (!filter) {
            LoadingDialog.cancel();
        }
        if (!errorMsg.isEmpty()) {
            if (!filter) {
                ToastUtils.showToast(getContext(), errorMsg);
            }
            return;
        }
        try {
            JSONObject resObj = new JSONObject(result);
            if (resObj.optInt("CODE") != 200) {
                if (!filter) {
                    ToastUtils.showToast(getContext(), resObj.optString("ERROR"));
                }
                return;
            }
            if (filter) {
                JSONObject data = resObj.optJSONObject("DATA");
                // A TOTAL above 0 in DATA means the product is among the favourites; a missing
                // DATA counts as not favourited.
                showFavorite(data != null && data.optInt("TOTAL") > 0);
            } else {
                // showFavorite flips isFavorite first, so the toast reads the new state: after an
                // add it is true and shows the success message.
                showFavorite(!isFavorite);
                ToastUtils.showToast(getContext(), isFavorite ? "收藏成功" : "取消收藏成功");
            }
        } catch (Exception e) {
            // A response that can't be parsed lands here, and this toast shows for the state query
            // too.
            ToastUtils.showToast(getContext(), "操作失败，请稍后重试");
        }
    }

    private void showFavorite(boolean favorite) {
        isFavorite = favorite;
        favoriteBtn.setImgResource(favorite ? R.drawable.product_icon_star_red : R.drawable.product_icon_star_gray);
        favoriteBtn.setText(favorite ? "已收藏" : "收藏");
    }
}
