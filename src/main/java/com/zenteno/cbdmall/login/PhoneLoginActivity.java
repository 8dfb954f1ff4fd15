/*
 * The fetch button asks the inherited fetchVeiryCode to send a code and, when it accepts, starts
 * the inherited countdown. The countDownLimit and countDownOver hooks then relabel and re-enable
 * that button. The action view runs login, which checks the fields locally, posts Login and, on
 * CODE 200, stores the user before returning. The loading dialog shown before the request is
 * closed in both callbacks.
 */
package com.zenteno.cbdmall.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONObject;

/**
 * Sign in with phone number and SMS code. On success the user is stored, the account saved and
 * result 100 set, which closes TFLoginActivity too.
 */
public class PhoneLoginActivity extends AccountActivity {

    private TextView fetchBtn;
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    public int bindLayout() {
        return R.layout.account_layout;
    }

    @Override
    public void doBusiness(Context mContext) {
        initTopView(getString(R.string.login_phone));

        View form = View.inflate(this, R.layout.phone_login_view, null);
        ((LinearLayout) findViewById(R.id.account_layout_wrap)).addView(form);
        phoneEdit = form.findViewById(R.id.phone_login_phone_num);
        codeEdit = form.findViewById(R.id.phone_login_code);
        fetchBtn = form.findViewById(R.id.phone_login_fetch_code);
        fetchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only when fetchVeiryCode returns true, so a rejected
                // number leaves it tappable. 60000L gives a 60-second countdown.
                if (fetchVeiryCode(phoneEdit.getText().toString())) {
                    startTimer(60000L);
                    fetchBtn.setEnabled(false);
                    fetchBtn.setTextColor(getResources().getColor(R.color.colorLightGray));
                }
            }
        });

        TextView actionView = findViewById(R.id.account_action_view);
        actionView.setText(getString(R.string.login_title));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void countDownLimit(long restTime) {
        super.countDownLimit(restTime);
        // Each tick replaces the button text with the label setCountTitle builds from restTime.
        fetchBtn.setText(setCountTitle(restTime));
    }

    @Override
    public void countDownOver() {
        super.countDownOver();
        // Restores the enabled state, red color and label that the fetch click changed, so the
        // next code can be requested.
        fetchBtn.setEnabled(true);
        fetchBtn.setTextColor(getResources().getColor(R.color.banner_red));
        fetchBtn.setText(getString(R.string.fetch_verify_code));
    }

    private void login() {
        // Final so the callback can save the exact phone that was sent.
        final String phone = phoneEdit.getText().toString();
        // checkPhone decides validity; on false, login stops with no request sent.
        if (!checkPhone(phone)) {
            return;
        }
        String code = codeEdit.getText().toString();
        // Only emptiness is checked for the code; its format is left to the server.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, getString(R.string.login_code_hint));
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("TEL_PHONE", phone);
            param.put("VAILD_CODE", code);
        } catch (Exception e) {
            return;
        }
        LoadingDialog.make(this).show();
        HttpClient.getInstance(this).requestAsynPost("Login", param, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 for a missing or non-numeric CODE, which counts as failure.
                    // ERROR falls back to the default message when it is absent.
                    if (json.optInt("CODE") != 200) {
                        ToastUtils.showToast(PhoneLoginActivity.this, json.optString("ERROR", "登录失败"));
                        return;
                    }
                    UserInfo.instance().setInfo(json.getJSONObject("DATA"));
                    MallUtil.saveUserAccount(PhoneLoginActivity.this, phone, "", UserInfo.instance().getUserId());
                    // The result has to be set before the activity finishes for the caller to
                    // receive 100.
                    setResult(100);
                    accountBack();
                } catch (Exception e) {
                    ToastUtils.showToast(PhoneLoginActivity.this, "登录失败");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                ToastUtils.showToast(PhoneLoginActivity.this, errorMsg);
            }
        });
    }
}
