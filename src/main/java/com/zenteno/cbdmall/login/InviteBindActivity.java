/*
 * Reads the three values from the launching Intent's extras, adds the invite form into the shared
 * account layout, and sends Register when the action view is tapped. Both request callbacks meet
 * in registerResponse, which closes the loading dialog and then branches on the server CODE. The
 * user info singleton and the saved account are written only on code 200.
 */
package com.zenteno.cbdmall.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONObject;

/**
 * Last step of registration: takes the phone, SMS code and WeChat unionId TFRegisterActivity
 * passes, an optional invite code, and registers. 200 signs in and opens MainActivity; 4003
 * (phone already registered, no WeChat account) shows the message and goes back.
 */
public class InviteBindActivity extends AccountActivity {

    private String phone;
    private String vaildCode;
    private String unionId;
    private EditText inviteEdit;

    @Override
    public int bindLayout() {
        return R.layout.account_layout;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The extra keys are "phone", "vaildcode" and "unionId". A missing extra leaves its field
        // null, and only unionId is replaced with "" when the request is built.
        phone = getIntent().getStringExtra("phone");
        vaildCode = getIntent().getStringExtra("vaildcode");
        unionId = getIntent().getStringExtra("unionId");

        initTopView(getString(R.string.invite_bind_title));

        View form = View.inflate(this, R.layout.invite_bind_view, null);
        ((LinearLayout) findViewById(R.id.account_layout_wrap)).addView(form);
        ((TextView) form.findViewById(R.id.invite_bind_phone)).setText("手机号：" + phone);
        inviteEdit = form.findViewById(R.id.invite_bind_code);

        TextView actionView = findViewById(R.id.account_action_view);
        actionView.setText(getString(R.string.invite_bind_action));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        JSONObject param = new JSONObject();
        try {
            param.put("TEL_PHONE", phone);
            param.put("VAILD_CODE", vaildCode);
            param.put("UNION_ID", unionId == null ? "" : unionId);
            // The invite code is trimmed and may be empty, so this screen treats it as optional.
            param.put("INVITE_CODE", inviteEdit.getText().toString().trim());
        } catch (Exception e) {
            return;
        }
        LoadingDialog.make(this).show();
        HttpClient.getInstance(this).requestAsynPost("Register", param, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                registerResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                registerResponse("", errorMsg);
            }
        });
    }

    private void registerResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        // onReqFailed passes its message here. If that message is empty, the code goes on to parse
        // the empty result, which throws and ends in the net_error toast.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(this, errorMsg);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("CODE");
            // The 4003 branch applies only without a unionId. With one, 4003 falls through to the
            // check below and shows the server's ERROR. The one-second delay keeps the toast
            // visible before going back.
            if (code == 4003 && TextUtils.isEmpty(unionId)) {
                ToastUtils.showToast(this, "手机号已注册，请用手机号登录");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountBack();
                    }
                }, 1000);
                return;
            }
            if (code != 200) {
                String error = json.optString("ERROR");
                ToastUtils.showToast(this, TextUtils.isEmpty(error) ? getString(R.string.net_error) : error);
                return;
            }
            // On 200, DATA fills UserInfo first because saveUserAccount reads the user id back
            // from it. The password slot is saved as an empty string.
            UserInfo.instance().setInfo(json.getJSONObject("DATA"));
            MallUtil.saveUserAccount(this, phone, "", UserInfo.instance().getUserId());
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
            // activities above it in the task, and finish() also removes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            ToastUtils.showToast(this, getString(R.string.net_error));
        }
    }
}
