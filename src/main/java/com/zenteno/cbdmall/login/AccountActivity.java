package com.zenteno.cbdmall.login;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.BaseActivity;

import org.json.JSONObject;

/**
 * Base of the account screens (phone login, registration, invite code): asks the backend for an
 * SMS code, runs the "fetch again" countdown and closes with the back slide.
 */
public abstract class AccountActivity extends BaseActivity {

    private CountDownTimer timer;

    /** The top bar of the account layout: titled, its back arrow closes the screen. */
    protected void initTopView(String title) {
        AccountTopView topView = findViewById(R.id.account_top_view);
        topView.setTitle(title);
        topView.setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                AccountActivity.this.accountBack();
            }
        });
    }

    /** An empty or malformed phone shows its message; true when the phone is usable. */
    protected boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, getString(R.string.phone_error_empty));
            return false;
        }
        if (!MallUtil.isMobileNO(phone)) {
            ToastUtils.showToast(this, getString(R.string.phone_error_wrong));
            return false;
        }
        return true;
    }

    /** Checks the phone and asks for an SMS code; true when the request went out. */
    public boolean fetchVeiryCode(String phone) {
        if (!checkPhone(phone)) {
            return false;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("TEL_PHONE", phone);
        } catch (Exception e) {
            return false;
        }
        LoadingDialog.make(this).show();
        HttpClient.getInstance(this).requestAsynPost("SendSmsCode", param, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                if (json.optInt("CODE") == 200) {
                    ToastUtils.showToast(AccountActivity.this, "验证码已发送");
                } else {
                    codeFailed(json.optString("ERROR", getString(R.string.net_error)));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                codeFailed(errorMsg);
            }
        });
        return true;
    }

    /** The code was not sent: the message is shown and the fetch button comes back at once. */
    private void codeFailed(String message) {
        ToastUtils.showToast(this, message);
        if (timer != null) {
            timer.cancel();
            timer = null;
            countDownOver();
        }
    }

    public void startTimer(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownLimit(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                countDownOver();
            }
        };
        timer.start();
    }

    public void countDownLimit(long restTime) {
    }

    public void countDownOver() {
    }

    /** The fetch button's text while the countdown runs. */
    public String setCountTitle(long restTime) {
        return (restTime / 1000) + "秒后重新获取";
    }

    public void accountBack() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
