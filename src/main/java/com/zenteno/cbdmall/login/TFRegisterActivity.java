/*
 * Runs a phone registration screen that also binds a WeChat account. doBusiness builds the form,
 * and the action button checks the phone number and SMS code before handing them, with any WeChat
 * union id, to InviteBindActivity. The fetch-code button starts a one-minute countdown, and the
 * base-class timer callbacks redraw the button. In onResume, a WeChat authorization code left in
 * UserInfo starts a chain: fetchWXInfo exchanges it for a union id, wxBind posts that id with the
 * stored user details, and bindResponse closes the screen with result 100. onResume reads
 * phoneEdit and codeEdit, so doBusiness must assign them first.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.webview.NormalWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its content inside the base layout: it inflates phone_login_view into account_layout_wrap
 * and adds extra rows under account_action_wrap.
 */
public class TFRegisterActivity extends AccountActivity {

    /**
     * Assigned in doBusiness from the inflated phone_login_view; fetchCode, the countdown
     * overrides, onResume and register all dereference them.
     */
    private TextView fetchBtn;
    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * Stays null when the launching intent has no "unionId" extra. TextUtils.isEmpty treats null
     * and "" the same, and that check picks the button title and the value forwarded to
     * InviteBindActivity.
     */
    private String wxUnionId;

    @Override
    public int bindLayout() {
        return R.layout.account_layout;
    }

    /**
     * Sets up the UI: the back bar, the phone form, the action button and the two text rows below
     * it, in that order.
     */
    @Override
    public void doBusiness(Context mContext) {

        Intent intent = getIntent();
        // A present but empty extra still makes wxUnionId empty, so the screen behaves as plain
        // registration.
        if (intent.hasExtra("unionId")) {
            wxUnionId = intent.getStringExtra("unionId");
        }

        AccountTopView accountTopView = findViewById(R.id.account_top_view);
        accountTopView.setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                // Goes back without setting result 100, unlike a successful bind.
                backAction(false);
            }
        });

        LinearLayout wrapLayout = findViewById(R.id.account_layout_wrap);
        View addView = View.inflate(this, R.layout.phone_login_view, null);
        wrapLayout.addView(addView);

        fetchBtn = addView.findViewById(R.id.phone_login_fetch_code);
        fetchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCode();
            }
        });

        phoneEdit = addView.findViewById(R.id.phone_login_phone_num);
        codeEdit = addView.findViewById(R.id.phone_login_code);


        TextView actionView = findViewById(R.id.account_action_view);

        // With no union id the button reads as registration; with one it reads as binding a phone.
        // Either way the click runs register().
        if (TextUtils.isEmpty(wxUnionId) ) {
            actionView.setText(getResources().getString(R.string.register_title));
        } else {
            actionView.setText(getResources().getString(R.string.login_bind_phone));
        }

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The "already have an account" text closes this screen the same way the top bar's back
        // button does.
        LinearLayout actionWrap = findViewById(R.id.account_action_wrap);
        TextView text = new TextView(this);
        text.setTextColor(getResources().getColor(R.color.colorLightGray));
        text.setTextSize(12f);
        text.setText(getResources().getString(R.string.login_has_account));
        // setPadding takes pixels, so these 20 px are not scaled by screen density.
        text.setPadding(0, 20, 0, 20);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction(false);
            }
        });
        actionWrap.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        addAgreeText(actionWrap);
    }

    /**
     * Adds a consent line whose two links open the agreement pages in NormalWebActivity.
     */
    private void addAgreeText(LinearLayout layout) {

        TextView text = new TextView(this);
        SpannableStringBuilder builder = new SpannableStringBuilder("登录即代表同意示例用户协议和隐私政策");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(TFRegisterActivity.this, NormalWebActivity.class);
                // The two spans differ only in the type query parameter (1 for the user agreement,
                // 2 for the privacy policy) and in the title extra.
                intent.putExtra("url", "https://www.mall.example/webview_qaw/external/CustomerAggreement?type=1");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                // overridePendingTransition has to follow startActivity to apply to that
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline. Because super is not called, the span also
                // keeps the text colour, which comes from the colour span instead.
                ds.setUnderlineText(false);
            }

        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(TFRegisterActivity.this, NormalWebActivity.class);
                intent.putExtra("url", "https://www.mall.example/webview_qaw/external/CustomerAggreement?type=2");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FCB94B"));
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FCB94B"));

        // Offsets index characters of the 18-character text: 9 to 13 is 用户协议 and 14 to 18 is 隐私政策.
        // Ends are exclusive, so the 和 at index 13 stays unstyled. Changing the text means
        // recounting these offsets.
        builder.setSpan(colorSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan1, 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(clickableSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan1, 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan gets no taps unless the TextView has LinkMovementMethod set.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setTextColor(getResources().getColor(R.color.colorLightGray));
        text.setText(builder);
        text.setTextSize(12f);
        layout.addView(text);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Clears focus on both fields each time the screen comes back into view.
        phoneEdit.clearFocus();
        codeEdit.clearFocus();

        // The WeChat authorization code is not handled in wxLogin; it is picked up from UserInfo
        // on resume and cleared, so it is used once.
        String wecode = UserInfo.instance().getWxCode();
        // The code is read and cleared on every resume, so it is sent once, even if the request
        // that follows fails.
        if (!TextUtils.isEmpty(wecode)) {
            fetchWXInfo(wecode);
            UserInfo.instance().setWxCode("");
        }
    }

    /**
     * Starts the countdown and disables the button only when fetchVeiryCode returns true for the
     * entered number.
     */
    private void fetchCode() {
        boolean success = fetchVeiryCode(phoneEdit.getText().toString());
        if (success) {
            // 60000 ms is one minute. Until countDownOver runs, the button stays disabled in grey.
            startTimer(60000L);
            fetchBtn.setEnabled(false);
            fetchBtn.setBackground(getResources().getDrawable(R.drawable.corner_line_bg));
            fetchBtn.setTextColor(getResources().getColor(R.color.colorLightGray));
        }
    }

    @Override
    public void countDownLimit(long restTime) {
        super.countDownLimit(restTime);

        // Called with the remaining time on each timer update. setCountTitle turns it into the
        // button label.
        fetchBtn.setText(setCountTitle(restTime));
    }

    @Override
    public void countDownOver() {
        super.countDownOver();

        // Puts the button back to the enabled red look and its original label so another code can
        // be requested.
        fetchBtn.setEnabled(true);
        fetchBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
        fetchBtn.setTextColor(getResources().getColor(R.color.banner_red));
        fetchBtn.setText(getResources().getString(R.string.fetch_verify_code));
    }



    /*
    注册
     */
    private void register() {

        // Checks run in order (empty phone, bad format, empty code), and only the first failure
        // shows a toast.
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.phone_error_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MallUtil.isMobileNO(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.phone_error_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.login_code_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        // A null wxUnionId is sent as "", so the receiving screen always gets a non-null string
        // extra.
        jumpToBindInvite(phoneEdit.getText().toString(), codeEdit.getText().toString(), codeEdit.getText().toString(),
                TextUtils.isEmpty(wxUnionId) ? "" : wxUnionId);
    }

    /*
    注册返回
     */
    private void registerRespons(String responStr, String errMsg) {

        LoadingDialog.cancel();

        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(responStr);
            int code = json.getInt("CODE");
            if (code == 4003 && TextUtils.isEmpty(wxUnionId)) { // 手机号已注册，切没有微信的情况下
                Toast.makeText(this, "手机号已注册，请用手机号登录", Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backAction(false);
                    }
                }, 1000);
                return;
            }

            if (code != 200) {
                String error = json.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(error) ? getResources().getString(R.string.net_error) : error, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataJSON = json.getJSONObject("DATA");
            UserInfo.instance().setInfo(dataJSON);
            MallUtil.saveUserAccount(this, phoneEdit.getText().toString(), "", UserInfo.instance().getUserId());

            String unionId = dataJSON.optString("UNION_ID");
            if (TextUtils.isEmpty(unionId)) {
                loadBindView();
                return;
            }

            Intent mainintent = new Intent(this, MainActivity.class);
            mainintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainintent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Result 100 is set only on a bind outcome. accountBack then does the actual closing in both
     * cases.
     */
    private void backAction(boolean isBindSucess) {
        if (isBindSucess) {
            setResult(100);
        }
        accountBack();
    }

    /*
    绑定微信界面
    */
    private void loadBindView() {

        // Locks the phone and code fields while the bind overlay sits on top of them.
        phoneEdit.setEnabled(false);
        codeEdit.setEnabled(false);

        View view = LayoutInflater.from(this).inflate(R.layout.login_bind_view, null);
        FrameLayout viewLayout = findViewById(R.id.tf_login_wrap);
        viewLayout.addView(view);
        // A tap on the overlay outside its buttons counts as declining, and bindAction(false) then
        // closes with result 100.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAction(false);
            }
        });

        TextView bindBtn = view.findViewById(R.id.tf_login_bind_button);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAction(true);
            }
        });

        TextView noBindBtn = view.findViewById(R.id.tf_login_not_bind_button);
        noBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Declining closes the screen with result 100. Accepting starts the WeChat authorization,
     * whose code comes back to this screen through onResume.
     */
    private void bindAction(boolean isBind) {

        if (!isBind) {
            backAction(true);
            return;
        }

        wxLogin();
    }

    private void wxLogin() {

        // This id must equal the APP_ID sent in fetchWXInfo, or the server exchanges the code
        // against a different app.
        String APP_ID = "WX_APP_ID_PLACEHOLDER"; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // The app is registered with the SDK before any request is sent.
        api.registerApp(APP_ID);

        // Without WeChat installed no request goes out, so onResume never finds a code.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "该设备未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user profile. The WeChat SDK returns state in its
        // response, so the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "android_mall";
        api.sendReq(req);
    }

    private void fetchWXInfo(String wxCode) {

        // onResume checks for an empty code already, so this guard matters only for other callers.
        if (TextUtils.isEmpty(wxCode)) return;

        try {

            JSONObject reqParas = new JSONObject();
            reqParas.put("CODE", wxCode);
            reqParas.put("APP_ID", "WX_APP_ID_PLACEHOLDER");

            // Each callback calls wxInfoResponse with exactly one non-empty argument, which is how
            // that method tells success from failure.
            HttpClient.getInstance(this).requestAsyn("WechatOAuth", 1, reqParas, new HttpClient.ReqCallBack() {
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
            LoadingDialog.cancel();
        }

    }

    /**
     * Reads the exchange reply and passes its UNION_ID to wxBind only when CODE is 200 and DATA is
     * present.
     */
    private void wxInfoResponse(String resultStr, String error) {
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(resultStr);

            // A missing CODE defaults to 0 and is handled like any other failure, showing ERROR or
            // the generic network message.
            int code = json.optInt("CODE", 0);
            if (code != 200) {
                String msg = json.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_error) : msg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataJSON = json.optJSONObject("DATA");
            if (dataJSON == null) {
                return;
            }

            // A missing UNION_ID is passed on as an empty string rather than null.
            String unionId = dataJSON.optString("UNION_ID", "");
            wxBind(unionId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the union id with the user id, nickname and portrait already held in UserInfo, so
     * the user details must be loaded before this call.
     */
    private void wxBind(String unionId) {

        try {
            JSONObject reqParas = new JSONObject();
            reqParas.put("USER_ID", UserInfo.instance().getUserId());
            reqParas.put("UNION_ID", unionId);
            reqParas.put("NICK_NAME", UserInfo.instance().getNickName());
            reqParas.put("PORTRAIT", UserInfo.instance().getPortrait());

            // Unlike the OAuth exchange, this request is a POST. Both callbacks route to
            // bindResponse.
            HttpClient.getInstance(this).requestAsynPost("WxBind", reqParas, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    bindResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    bindResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows ERROR, or the fixed bind-failed text, for any CODE other than 200. A missing CODE
     * counts as failure.
     */
    private void bindResponse(String respStr, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(respStr);
            int code = json.optInt("CODE", 0);

            if (code != 200) {
                String error = json.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(error) ? "绑定失败" : error, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
            // new Handler() uses the calling thread's Looper. The one-second delay keeps the
            // success toast visible before backAction(true) closes the screen with result 100.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backAction(true);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    填写邀请码跳转界面
     */
    private void jumpToBindInvite(String phone, String pwd, String vaildCode, String wxUnionId) {

        // These extra keys, including the spelling "vaildcode", must match what InviteBindActivity
        // reads.
        Intent intent = new Intent(this, InviteBindActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd",pwd);
        intent.putExtra("vaildcode", vaildCode);
        intent.putExtra("unionId", wxUnionId);
        startActivity(intent);

        // Uses the same slide-in animation as the agreement links.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


}
