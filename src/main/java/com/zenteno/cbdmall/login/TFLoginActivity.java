/*
 * Login entry screen offering phone login, registration and WeChat authorization, plus a tappable
 * agreement notice. Taps on the three buttons go through one shared click listener. Phone login
 * and the bind screen are started for a result, and a result code of 100 from either closes this
 * screen too. The WeChat path runs in steps: wxLogin sends the authorization request, onResume
 * later reads a code held in UserInfo, and fetchWXInfo exchanges it on the server. wxInfoResponse
 * then either opens the bind screen or calls loginAction, and loginResponse stores the user and
 * finishes. The unionId field carries the server's id from the exchange step into login and
 * binding.
 */
package com.zenteno.cbdmall.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.webview.NormalWebActivity;

import org.json.JSONObject;

public class TFLoginActivity extends BaseActivity {

    /**
     * Used both when creating the WeChat API object and as APP_ID in the code exchange request, so
     * the two uses must match.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * False until the first onResume after doBusiness; later resumes play the back slide
     * animation.
     */
    private boolean isAnim;
    /**
     * Set from DATA.UNION_ID in wxInfoResponse and read by loginAction and jumpBindActivity, so it
     * must be set before either of them runs.
     */
    private String unionId;
    private TextView ruleText;

    @Override
    public int bindLayout() {
        // Window features must be requested before content is added, which is why this happens
        // here ahead of returning the layout.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_tflogin;
    }

    @Override
    public void doBusiness(Context mContext) {
        AccountTopView topView = findViewById(R.id.login_top_view);
        topView.setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                finish();
            }
        });

        // Reset so the first onResume only flips the flag and skips the returning-screen
        // transition.
        isAnim = false;

        ((TextView)findViewById(R.id.phone_login)).setOnClickListener(listener);
        ((TextView)findViewById(R.id.wx_login)).setOnClickListener(listener);
        ((TextView)findViewById(R.id.login_register_view)).setOnClickListener(listener);

        ruleText = findViewById(R.id.text_profile_rule);
        initRuleText();
    }

    /**
     * Builds the agreement line as one string and makes two slices of it clickable, each opening
     * the web screen with its own document. The offsets assume ruleStr2 is four characters, one
     * joining character, then four more. For example, if ruleStr1 is 11 characters, the first link
     * covers 11 to 15, the joining character at 15 stays plain, and the second link covers 16 to
     * 20. Changing ruleStr2 means changing these offsets too.
     */
    private void initRuleText() {
        String ruleStr1 = "登录即代表同意" + MallUtil.getSimpleAppName(this);
        String ruleStr2 = "用户协议和隐私政策";
        String ruleStr = ruleStr1 + ruleStr2;
        SpannableStringBuilder userBuilder = new SpannableStringBuilder(ruleStr);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(TFLoginActivity.this, NormalWebActivity.class);
                intent.putExtra("url", "https://www.shop.example/webview_qaw/external/CustomerAggreement?type=1");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan instead.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan userSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(TFLoginActivity.this, NormalWebActivity.class);
                intent.putExtra("url", "https://www.shop.example/webview_qaw/external/CustomerAggreement?type=2");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ForegroundColorSpan orangeColor = new ForegroundColorSpan(Color.parseColor("#FCB94B"));
        // Each setSpan call needs its own span object, because setting the same instance again
        // moves it instead of marking a second range.
        ForegroundColorSpan orangeColor1 = new ForegroundColorSpan(Color.parseColor("#FCB94B"));
        userBuilder.setSpan(orangeColor, ruleStr1.length(), ruleStr1.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userBuilder.setSpan(orangeColor1, ruleStr1.length()+5, ruleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userBuilder.setSpan(userSpan, ruleStr1.length(), ruleStr1.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userBuilder.setSpan(userSpan1, ruleStr1.length()+5, ruleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        ruleText.setTextColor(getResources().getColor(R.color.colorLightGray));
        ruleText.setText(userBuilder);
        // The value is taken in scaled pixels, the TextView default unit.
        ruleText.setTextSize(12);
    }

    @Override
    protected void onResume() {
        // The first resume after creation only records that it happened; later resumes mean the
        // user came back from another screen, so they get the reverse slide.
        if(!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // A non-empty code is consumed once: it is cleared right after the exchange starts, so a
        // later resume does not send it again.
        String wxCode = UserInfo.instance().getWxCode();
        if(!TextUtils.isEmpty(wxCode)) {
            fetchWXInfo(wxCode);
            UserInfo.instance().setWxCode("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. Any started screen that returns
        // 100 closes this one, while other codes leave it open.
        if(resultCode == 100) {
            finish();
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.phone_login) {
                Intent intent = new Intent(TFLoginActivity.this, PhoneLoginActivity.class);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            } else if(view.getId() == R.id.wx_login) {
                wxLogin();
            } else if(view.getId() == R.id.login_register_view) {
                Intent intent = new Intent(TFLoginActivity.this, TFRegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }

        }
    };

    private void jumpIntent(boolean isRg) {
        if(isRg) {
            startActivity(new Intent(this, RegisterActivity.class));
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        } else {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    }

    // MARK : 微信登录
    private void wxLogin() {
        // The third argument turns on signature checking in the SDK.
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxAPI.registerApp(WX_APP_ID);
        // Without the app installed the request cannot be sent, so the user gets a toast and
        // nothing else happens.
        if(!wxAPI.isWXAppInstalled()) {
            Toast.makeText(this,"该设备未安装微信",Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "android_mall";
        // The reply is not handled in this class; onResume later picks up any code stored in
        // UserInfo.
        wxAPI.sendReq(req);
    }

    private void fetchWXInfo(String wxCode) {
        // Guards direct callers; onResume already checks for an empty code before calling.
        if(TextUtils.isEmpty(wxCode)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CODE", wxCode);
            jsonObject.put("APP_ID", WX_APP_ID);

            // Both callbacks funnel into wxInfoResponse, passing an empty string for whichever of
            // result or error does not apply.
            HttpClient.getInstance(this).requestAsyn("WechatOAuth", 1, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    wxInfoResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    wxInfoResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if building or sending the request throws; any loading dialog is
            // dismissed so it is not left open.
            LoadingDialog.cancel();
        }
    }

    /**
     * An error string takes priority over the result. A missing CODE reads as 0 and so counts as a
     * failure. For example, CODE 500 with no ERROR shows the generic net_error text.
     */
    private void wxInfoResponse(String result, String errorMsg) {
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int retCode = jsonObject.optInt("CODE",0);
            if(retCode != 200) {
                errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            } else {
                JSONObject dataObject = jsonObject.optJSONObject("DATA");
                // A success reply without DATA ends the flow with no message.
                if(dataObject == null) {
                    return;
                }
                unionId = dataObject.optString("UNION_ID","");
                String telString = dataObject.optString("TEL_PHONE");
                // No phone on the account means it must be bound first, so the bind screen opens
                // after half a second. With a phone but an empty UNION_ID, neither branch runs.
                if(TextUtils.isEmpty(telString)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jumpBindActivity();
                        }
                    }, 500);
                } else {

                    if (!TextUtils.isEmpty(unionId)) {
                        loginAction();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,R.string.net_error,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends only the union id as a POST; loginResponse handles both outcomes.
     */
    private void loginAction() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UNION_ID", unionId);

            HttpClient.getInstance(this).requestAsynPost("Login", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    loginResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    loginResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginResponse(String result, String errorMsg) {
        // Dismissed first so every later branch, including the catch, leaves no dialog on screen.
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when CODE is absent. The catch below then shows the login failure.
            int retCode = jsonObject.getInt("CODE");
            if(retCode != 200) {
                // 4001: the WeChat account is not bound yet
                if(retCode == 4001) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jumpBindActivity();
                        }
                    }, 500);
                    return;
                }
                errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "登录失败";
                }
                Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
                return;
            }

            // getJSONObject throws when DATA is absent, which lands in the catch with the generic
            // failure toast.
            JSONObject dataObject = jsonObject.getJSONObject("DATA");
            UserInfo.instance().setInfo(dataObject);
            // Only the user id is given; the other two arguments are passed empty.
            MallUtil.saveUserAccount(this, "", "", UserInfo.instance().getUserId());
            // Login ends by closing this screen; no result is set for the caller.
            finish();

        } catch (Exception e) {
            Toast.makeText(this,"登录失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The registration screen also serves as the bind screen. unionId is attached only when known,
     * and starting for a result lets a result code of 100 close this screen as well.
     */
    private void jumpBindActivity() {
        Intent intent = new Intent(this, TFRegisterActivity.class);
        if(!TextUtils.isEmpty(unionId)) {
            intent.putExtra("unionId", unionId);
        }
        startActivityForResult(intent, 10);
    }

}
