/*
 * Looks up addresses near the device's current position and hands them to an
 * IGetAddressByLocationView. getAddressByLocation asks LocationUtils for a position, and once a
 * result arrives it posts the coordinates as the LocationFilter function, showing the loading
 * dialog only at that point. Success and failure both go through onResponse, which hides the
 * dialog and then either shows a toast or passes the parsed list to rendAddressData.
 */
package com.zenteno.cbdmall.Utils.getAddressByLocation;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.LocationUtils;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.List;

import org.json.JSONObject;

public class GetAddressByLocationPresenter {

    private IGetAddressByLocationView iGetAddressByLocationView;
    private Context context;

    public GetAddressByLocationPresenter(IGetAddressByLocationView iGetAddressByLocationView, Context context) {
        this.iGetAddressByLocationView = iGetAddressByLocationView;
        this.context = context;
    }

    public void getAddressByLocation() {
        LocationUtils.getInstance(context).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void OnLocationChange(Location location) {

            }

            @Override
            public void onLocationResult(Location location) {

                try {
                    JSONObject jsObj = new JSONObject();
                    // Longitude and latitude come from Android's Location; coord_type tells the
                    // server which coordinate system they use.
                    jsObj.put("LONGITUDE", location.getLongitude());
                    jsObj.put("LATITUDE", location.getLatitude());
                    jsObj.put("coord_type", "wgs84ll");

                    iGetAddressByLocationView.showLoading(context);
                    HttpClient.getInstance(context).requestAsyn("LocationFilter", 1, jsObj, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            onResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // A failed request reads as a reply without CODE 200 or ERROR text.
                            onResponse("{\"CODE\":0,\"ERROR\":\"\"}", errorMsg);
                        }
                    });
                } catch (Exception e) {
                    // Cancels the dialog directly rather than through the view; this covers a
                    // throw from requestAsyn after the dialog was shown.
                    LoadingDialog.cancel();
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Uses the same message order as adding an address: ERROR text, then errorMsg, then a fixed
     * fallback. Only a CODE of 200 moves on to reading DATA.
     */
    private void onResponse(String response, String errorMsg) {
        iGetAddressByLocationView.hideLoading(context);
        try {
            JSONObject jsObj = new JSONObject(response);

            int code = jsObj.getInt("CODE");
            if (code != 200) {
                String msgRes = jsObj.optString("ERROR");
                if (TextUtils.isEmpty(msgRes)) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        msgRes = "\u83b7\u53d6\u9ed8\u8ba4\u5730\u5740\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                    } else {
                        msgRes = errorMsg;
                    }
                }
                iGetAddressByLocationView.showToast(msgRes);
                return;
            }

            // Parses the reply a second time with fastjson to map the DATA array onto
            // TagLocationBean objects.
            List<TagLocationBean> datas = JSON.parseArray(String.valueOf(JSON.parseObject(response).getJSONArray("DATA")), TagLocationBean.class);

            // A missing or empty DATA shows the empty-list toast.
            if (datas == null || datas.size() <= 0) {

                iGetAddressByLocationView.showToast("\u6682\u65e0\u5730\u5740\u4fe1\u606f");
                return;
            }

            // Only a non-empty list reaches the view.
            iGetAddressByLocationView.rendAddressData(datas);


        } catch (Exception e) {
            // A malformed reply is only logged; the dialog was already hidden at the top of this
            // method.
            e.printStackTrace();
        }


    }

}
