/*
 * Shows one store's header: the store id from the launching intent is posted to StoreFilter, and
 * the response fills the title bar, name, product count, description and cover. doBusiness sets up
 * the bar and sends the request under a loading dialog, and storeResponse parses the reply on
 * success.
 */
package com.zenteno.cbdmall.product;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.product.tf.ProductStoreInfo;

import org.json.JSONObject;

/**
 * A store (extra "id", the store id): its name as title, cover, product count and description,
 * from StoreFilter.
 */
public class ShopActivity extends BaseActivity {

    private Topbar topbar;

    @Override
    public int bindLayout() {
        return R.layout.activity_shop;
    }

    @Override
    public void doBusiness(Context context) {
        topbar = findViewById(R.id.shop_top);
        // Placeholder title that stays until the store name arrives in storeResponse.
        topbar.setTitle("店铺");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        String storeId = getIntent().getStringExtra("id");
        // Without an id no request is sent, and the page keeps its placeholder title and empty
        // fields.
        if (TextUtils.isEmpty(storeId)) {
            ToastUtils.showToast(this, "店铺id异常");
            return;
        }
        // Every exit from the request path (success, failure, or an exception while building it)
        // cancels this dialog.
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("STORE_ID", storeId);
            HttpClient.getInstance(this).requestAsynPost("StoreFilter", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    // The dialog is cancelled before parsing, so a parse failure in storeResponse
                    // still leaves it closed.
                    storeResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    ToastUtils.showToast(ShopActivity.this, errorMsg);
                }
            });
        } catch (Exception e) {
            // Reached if building the params or starting the request throws; only the dialog is
            // closed, and no message is shown.
            LoadingDialog.cancel();
        }
    }

    private void storeResponse(String result) {
        try {
            JSONObject resObj = new JSONObject(result);
            // Any CODE other than 200 is treated as failure; the server's ERROR text is shown, or
            // the generic network error string when that text is empty.
            if (resObj.optInt("CODE") != 200) {
                String error = resObj.optString("ERROR");
                ToastUtils.showToast(this, TextUtils.isEmpty(error) ? getString(R.string.net_error) : error);
                return;
            }
            ProductStoreInfo storeInfo = new ProductStoreInfo(resObj.optJSONObject("DATA"));
            // The title bar switches from the placeholder to the store name.
            topbar.setTitle(storeInfo.getStoreName());
            ((TextView) findViewById(R.id.shop_name)).setText(storeInfo.getStoreName());
            ((TextView) findViewById(R.id.shop_count)).setText("共 " + storeInfo.getProductCount() + " 件商品");
            ((TextView) findViewById(R.id.shop_describe)).setText(storeInfo.getDescribe());
            // The cover is requested through MallUtil.qnUrl with a size of 200 by 200.
            GlideApp.with(this).load(MallUtil.qnUrl(storeInfo.getCover(), 200, 200)).into((ImageView) findViewById(R.id.shop_cover));
        } catch (Exception e) {
            // Any exception while parsing or filling the views ends here with a generic retry
            // message.
            ToastUtils.showToast(this, "数据错误，请稍后重试");
        }
    }
}
