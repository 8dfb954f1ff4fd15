/*
 * Sends a new delivery address to the server and reports the outcome through an
 * IAddNewAddressView. addNewAddess shows the loading dialog, builds a JSON body and posts it
 * asynchronously as the ReceiverAdd function. Both the success and failure callbacks go through
 * onResponse, which hides the dialog and then shows either an error toast or a success toast
 * followed by addAddressSuccess. If building or sending the request throws, the catch hides the
 * dialog and logs the exception, and no toast is shown.
 */
package com.zenteno.cbdmall.Utils.addnewaddress;

import android.content.Context;
import android.text.TextUtils;

import com.zenteno.cbdmall.Utils.HttpClient;

import org.json.JSONObject;

public class AddNewAddressPresenter {

    private Context context;
    private IAddNewAddressView iAddNewAddressView;

    public AddNewAddressPresenter(Context context, IAddNewAddressView iAddNewAddressView) {
        this.context = context;
        this.iAddNewAddressView = iAddNewAddressView;
    }

    /**
     * 添加新地址
     *
     * @param name           姓名
     * @param phone          联系电话
     * @param area           所选地区
     * @param detailAddress  详细地址
     * @param isDefault      是否设置为默认地址(上传为1:是,0:否)
     * @param province       省
     * @param city           市
     * @param county         区
     */
    public void addNewAddess(String name, String phone, String area, String detailAddress, boolean isDefault,
                             String province, String city, String county) {

        // Shown before anything can fail, so the catch below and onResponse are the two places
        // that close it again.
        iAddNewAddressView.showLoading(context);
        String funString = "ReceiverAdd";
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("NAME", name);
            jsObj.put("ADDRESS", detailAddress);
            jsObj.put("PHONENO", phone);
            jsObj.put("ISDEFAULT", isDefault ? 1 : 0);
            // The area argument is not put in the body; the region goes only as the separate
            // PROVINCE, CITY and COUNTY keys.
            jsObj.put("PROVINCE", province);
            jsObj.put("CITY", city);
            jsObj.put("COUNTY", county);

            // Returns at once; the outcome reaches the view only later, through onResponse.
            HttpClient.getInstance(context).requestAsyn(funString, 1, jsObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // An empty errorMsg makes onResponse prefer the server's ERROR text, then the
                    // fixed fallback message.
                    onResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failed request reads as a reply without CODE 200 or ERROR text.
                    onResponse("{\"CODE\":0,\"ERROR\":\"\"}", errorMsg);
                }
            });

        } catch (Exception e) {
            // Reached only when building or sending the request throws; the dialog is closed but
            // the user gets no message.
            iAddNewAddressView.hideLoading(context);
            e.printStackTrace();

        }

    }

    /**
     * Picks the message in order: the reply's ERROR, then errorMsg, then a fixed fallback. For
     * example, a failure with errorMsg "timeout" arrives as CODE 0 with an empty ERROR, so the
     * toast shows "timeout". A reply with CODE 200 ignores ERROR and reports success.
     */
    private void onResponse(String response, String errorMsg) {
        iAddNewAddressView.hideLoading(context);
        try {
            JSONObject jsObj = new JSONObject(response);
            // getInt throws if CODE is absent or not a number; the catch then only logs, so the
            // user sees just the closed dialog.
            int code = jsObj.getInt("CODE");
            if (code != 200) {
                String msgRes = jsObj.optString("ERROR");
                if (TextUtils.isEmpty(msgRes)) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        msgRes = "\u6536\u8d27\u5730\u5740\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                    } else {
                        msgRes = errorMsg;
                    }
                }
                iAddNewAddressView.showToast(msgRes);
                return;
            }

            iAddNewAddressView.showToast("\u5730\u5740\u4e0a\u4f20\u6210\u529f");
            // Runs only after the success toast, letting the view pass the event on to its
            // listener.
            iAddNewAddressView.addAddressSuccess();


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


}
