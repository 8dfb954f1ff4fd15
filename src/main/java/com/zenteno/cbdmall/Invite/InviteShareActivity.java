/*
 * Shows the current user's invite posters, each with a QR code and the invite code, lets the user
 * copy that code or share the selected poster as an image, and for listed phone numbers offers a
 * privileged invite code. onCreate reads the member level, sizes the header, wires the click
 * handlers and starts the PreloadFilter request, which only decides whether the privileged-code
 * button appears. Each resume with no code yet requests the profile; its response stores codeStr
 * and, while viewArr is still null, requests the posters for "MEMBER_LV" plus level. The poster
 * response fills qrCodeArr and ruleUrl, then builds the poster views and the rule image. The index
 * page records the selected poster and is read when sharing.
 */
package com.zenteno.cbdmall.Invite;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.AppUrl;
import com.zenteno.cbdmall.Invite.view.InviteShareItemView;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ShotScreenUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.views.ShareDialog;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteShareActivity extends AppCompatActivity {
    /**
     * Poster image URLs in server order: every non-RULE DETAIL value that contains "http".
     */
    private ArrayList<String> qrCodeArr;
    /**
     * Invite code taken from the profile's PLATFORM_ID; it is shown on screen, copied and printed
     * on each poster.
     */
    private String codeStr;
    /**
     * Member level from the "level" extra, 0 when the extra is absent; it picks the poster
     * category, goes into the invite URL and gates the privileged button.
     */
    private int level;

    /**
     * One view per poster, in qrCodeArr order; it stays null until loadQrcodeView runs, and
     * profileResponse uses that to avoid requesting posters twice.
     */
    private ArrayList<InviteShareItemView> viewArr;
    /**
     * Index of the selected poster in viewArr; it starts at 0 and only tapItemView changes it.
     */
    private int page;
    private int padding;

    /**
     * Poster size for the scrolling layout only; the single-poster branch uses local variables of
     * the same name.
     */
    private int itemWidth;
    private int itemHeight;

    private String inviteUrl;
    /**
     * Raw rule image URL from the RULE entry; it is URL-decoded before loading.
     */
    private String ruleUrl;

    private ImageView ruleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);

        Topbar topbar = findViewById(R.id.invite_share_bar);
        topbar.setTitle("会员邀请");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        padding = MallUtil.dp2px(this,10);

        int screenWidth = MallUtil.screenWidth(this);
        FrameLayout frameLayout = findViewById(R.id.invite_share_frame_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        // Keeps the header at a 1080:396 aspect ratio, e.g. a 1080 px wide screen gives 396 px and
        // a 720 px screen gives 264 px.
        lp.height = (int)(screenWidth * 1.0 / 1080.0 * 396.0);
        frameLayout.setLayoutParams(lp);

        LinearLayout bottomView = findViewById(R.id.invite_share_bottom_copy);
        bottomView.setOnClickListener(listener);

        bottomView = findViewById(R.id.invite_share_bottom_share);
        bottomView.setOnClickListener(listener);

        TextView pasteView = findViewById(R.id.invite_share_paste);
        pasteView.setOnClickListener(listener);

        Intent intent = getIntent();
        if (intent.hasExtra("level")) {
            level = intent.getIntExtra("level", 0);
        }

        qrCodeArr = new ArrayList<>();
        page = 0;
        // Runs once per creation, separately from the profile and poster chain started in
        // onResume.
        fetchBonus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile load runs again on every resume while codeStr is still empty; the poster and
        // rule loads chain off it until the posters are shown.
        if (TextUtils.isEmpty(codeStr)) {
            fetchUserProfile();
        }
    }

    // 获取权益
    private void fetchBonus() {
        // Sends no body; on failure the empty string makes the JSONObject constructor throw inside
        // bounsResponse, so no button is added.
        HttpClient.getInstance(this).requestAsynPost("PreloadFilter", null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                bounsResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                bounsResponse("");
            }
        });
    }

    /**
     * The copy button and the paste text both copy codeStr; share exports the selected poster.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.invite_share_bottom_copy) {
                copyCode();
            }else if(v.getId() == R.id.invite_share_bottom_share){
                shareQRCode();
            }else if (v.getId() == R.id.invite_share_paste) {
                copyCode();
            }
        }
    };

    private void shareQRCode() {
        // Does nothing until the posters are built or if page is out of range.
        if (viewArr == null || viewArr.size() <= page) return;
        InviteShareItemView qRView = viewArr.get(page);

        // Captures the poster as it is drawn, so the shared image matches the screen, including
        // the QR code and code text.
        Bitmap bitmap = ShotScreenUtils.getViewBp(qRView);
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.shareImage(bitmap);
    }

    // 二维码列表
    private void loadQrcodeView() {
        // Built here, after the profile and poster responses, so the QR links carry the user id
        // and the level.
        inviteUrl = AppUrl.OauthUrl() + "&shareCode=" +
                UserInfo.instance().getUserId() + "&type=" + level;

        LinearLayout view = findViewById(R.id.invite_share_wrap_view);

        viewArr = new ArrayList<>();

        // A single poster is centered: width is the screen minus 8 paddings, with a 4-padding
        // start margin. With a 1080 px screen and 30 px padding the width is 840 and the height is
        // 840/1200*2134 = 1493.
        if (qrCodeArr.size() == 1) {
            InviteShareItemView itemView = new InviteShareItemView(this);
            int itemWidth = MallUtil.screenWidth(this) - padding * 8;

            int itemHeight = (int)(itemWidth * 1.0 / 1200.0 * 2134.0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            lp.setMarginStart(padding * 4);
            view.addView(itemView, lp);

            itemView.showSize(itemWidth, itemHeight);

            String qrCode = qrCodeArr.get(0);
            // The only poster is always shown as checked, since no other can be selected.
            itemView.showItem(inviteUrl, qrCode, "邀请码:" + codeStr, true);

            viewArr.add(itemView);
            return;
        }

        View scrollView = View.inflate(this, R.layout.horizontal_scroll_view,null);
        // Sized so about 1.6 posters fit across: (1080 - 90) / 1.6 = 618 px wide and 618/1200*2134
        // = 1099 px tall for a 1080 px screen with 30 px padding.
        itemWidth = (int) ((MallUtil.screenWidth(this) - padding * 3) / 1.6);
        itemHeight = (int) (itemWidth * 1.0 / 1200.0 * 2134.0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        view.addView(scrollView, lp);

        LinearLayout warpView = scrollView.findViewById(R.id.hor_scroll_wrap_view);
        warpView.setPadding(padding, 0, padding,0);
        warpView.setBackgroundColor(Color.parseColor("#47443e"));

        for (int i = 0; i < qrCodeArr.size(); i++) {
            InviteShareItemView itemView = new InviteShareItemView(this);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            lp0.setMarginStart(padding);
            warpView.addView(itemView, lp0);

            // The tag holds the index, so the shared click handler can find which poster was
            // tapped.
            itemView.setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int page = (int) v.getTag();
                    tapItemView(page);
                }
            });

            viewArr.add(itemView);
            itemView.showSize(itemWidth, itemHeight);

            String qrCode = qrCodeArr.get(i);
            // Only the poster at the current page index (0 on the first build) starts out checked.
            itemView.showItem(inviteUrl, qrCode, "邀请码:" +  codeStr, page == i);
        }
    }

    // 复制文字到剪贴板
    private void copyCode() {
        MallUtil.copyToClipboard(this, codeStr);
    }

    // 点击item
    private void tapItemView(int page) {
        // Tapping the poster that is already selected changes nothing; otherwise the new one is
        // checked, the old one unchecked, and page then points to the new one for sharing.
        if (this.page == page) return;

        InviteShareItemView itemView = viewArr.get(page);
        itemView.showCheck(true);

        itemView = viewArr.get(this.page);
        itemView.showCheck(false);

        this.page = page;
    }

    // 规则
    private void addRuleView() {
        // A poster set without a RULE entry adds no rule image.
        if (TextUtils.isEmpty(ruleUrl)) return;

        LinearLayout view = findViewById(R.id.invite_share_wrap_view);
        ruleView = new ImageView(this);
        ruleView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The view is added now with wrap-content height so it sits below the posters;
        // showRuleView sets its height once the bitmap arrives.
        view.addView(ruleView, lp);

        try {
            // The stored value is percent-encoded, so it is decoded before Glide loads it; a
            // decoding error skips the load and leaves the empty view.
            String finalUrl = URLDecoder.decode(ruleUrl, "UTF-8");
            GlideApp.with(this).asBitmap().load(finalUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    showRuleView(resource);
                }
            });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void showRuleView(Bitmap bitmap) {
        int screenWidth = MallUtil.screenWidth(this);
        // Scales the bitmap to full screen width while keeping its aspect ratio, e.g. a 750x1500
        // image on a 1080 px screen gets 2160 px; a non-positive result falls back to a square.
        int height = (int) (screenWidth * 1.0 / bitmap.getWidth() * bitmap.getHeight());
        if (height <= 0) height = screenWidth;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ruleView.getLayoutParams();
        lp.height = height;
        ruleView.setLayoutParams(lp);

        ruleView.setImageBitmap(bitmap);
    }

    // 解析权益
    private void bounsResponse(String responseStr) {
        try {
            boolean isPowerId = false;
            JSONObject jsonObject = new JSONObject(responseStr);

            // Any CODE other than 200, including a failed request, leaves the screen without the
            // privileged button.
            if (jsonObject.optInt("CODE") != 200)
                return;

            jsonObject = jsonObject.optJSONObject("DATA");
            // POWER_INVITATION holds a JSON array encoded as a string, so it is parsed a second
            // time; if it is missing, getString throws and the catch below ends the method.
            String powerStr = jsonObject.getString("POWER_INVITATION");
            JSONArray powerArr = new JSONArray(powerStr);

            for (int i = 0; i < powerArr.length(); i++) {
                JSONObject json = powerArr.optJSONObject(i);
                String phoneNo = json.optString("Value");
                // The button is offered only when the stored phone number matches one of the
                // listed "Value" entries.
                if (phoneNo.equals(UserInfo.instance().getPhoneNo())) {
                    isPowerId = true;
                    break;
                }
            }

            // Even a listed phone number gets no button at level 1 or below.
            if (!isPowerId || level <= 1) return;

            LinearLayout wrapView = findViewById(R.id.invite_share_level_wrap);
            TextView newView = new TextView(this);
            newView.setTextColor(Color.WHITE);
            newView.setTextSize(12);
            newView.setGravity(Gravity.CENTER_VERTICAL);
            newView.setPadding(padding, 0, padding, 0);
            newView.setBackground(getResources().getDrawable(R.drawable.corner_invite_15));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The button is appended to the level row beside the existing views, sized to its text
            // and filling the row's height.
            wrapView.addView(newView, lp);
            newView.setText("生成特权邀请码");
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    producePowerCode();
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取用户信息
    private void fetchUserProfile() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(this).requestAsynPost("ProfileFilter", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    profileResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    profileResponse("");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析用户信息
    private void profileResponse(String responseStr) {
        try {
            JSONObject jsonObject = new JSONObject(responseStr);

            if (jsonObject.optInt("CODE") != 200)
                return;

            JSONArray dataArr = jsonObject.optJSONArray("DATA");
            if (dataArr != null && dataArr.length() > 0) {
                JSONObject json = dataArr.getJSONObject(0);
                // String.valueOf accepts PLATFORM_ID whether the server sends it as a number or as
                // a string.
                String code = String.valueOf(json.opt("PLATFORM_ID"));
                TextView codeView = findViewById(R.id.invite_share_code);
                codeView.setText(code);
                codeStr = code;
            }

            // The poster request is made even when DATA is empty, and codeStr stays unchanged in
            // that case. Posters already shown are not requested again.
            if (viewArr == null) fetchInviteInfo();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据等级获取邀请海报
    private void fetchInviteInfo() {
        // The loading dialog is closed in infoResponse, which also runs on failure, so it is
        // closed either way.
        LoadingDialog.make(this).show();
        try {
            JSONObject jsonObject = new JSONObject();
            // For example level 2 requests category "MEMBER_LV2"; the same code selects the
            // matching entry in the response.
            jsonObject.put("INVITATION_CATEGORY_CODE", "MEMBER_LV" + level);
            HttpClient.getInstance(this).requestAsynPost("InvitationPosterFilter", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    infoResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    infoResponse("");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析邀请海报
    private void infoResponse(String responseStr) {
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(responseStr);

            // A failed request arrives as "", which throws in the constructor and ends in the
            // generic toast in the catch below.
            if (jsonObject.optInt("CODE") != 200) {
                String message = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(message)) message = "服务繁忙";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }

            jsonObject = jsonObject.optJSONObject("DATA");
            // INVITATION_POSTER is a string that holds a JSON array, so a missing or empty value
            // stops here with a toast.
            String inviteArrStr = jsonObject.optString("INVITATION_POSTER");
            if (TextUtils.isEmpty(inviteArrStr)) {
                Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray inviteArr = new JSONArray(inviteArrStr);
            String typeCode = "MEMBER_LV" + level;
            // Only the first entry whose CODE matches the level is used; other categories in the
            // response are ignored.
            for (int i = 0; i < inviteArr.length(); i++) {
                JSONObject json = inviteArr.getJSONObject(i);
                String levelCode = json.optString("CODE");
                if (levelCode.equals(typeCode)) {
                    JSONArray qrArr = json.optJSONArray("DETAIL");
                    for (int j = 0; j < qrArr.length(); j++) {
                        json = qrArr.getJSONObject(j);
                        String itemCode = json.optString("PD_CODE");
                        // A later RULE entry overwrites an earlier one, so the last one wins.
                        if (itemCode.equals("RULE")) {
                            ruleUrl = json.optString("PD_VALUE", "");
                        }else {
                            String value = json.optString("PD_VALUE");
                            // Values without "http" are dropped; the rest keep their server order,
                            // and that order sets both the poster order and the page indexes.
                            if (value.contains("http")) {
                                qrCodeArr.add(value);
                            }
                        }
                    }
                    break;
                }
            }

            // Posters are added before the rule image, so the rule appears beneath them in the
            // wrap view.
            loadQrcodeView();
            addRuleView();

        }catch (Exception e) {
            Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //  生成特权邀请码
    private void producePowerCode() {
        // Closed by powerResponse, which is also called with "" on failure.
        LoadingDialog.make(this).show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("USER_TELPHONE", UserInfo.instance().getPhoneNo());
            HttpClient.getInstance(this).requestAsynPost("PowerInvititionCodeAdd", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    powerResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    powerResponse("");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 特权邀请码响应
    private void powerResponse(String responseStr) {
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(responseStr);

            if (jsonObject.optInt("CODE") != 200) {
                String message = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(message)) message = "服务繁忙";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }

            jsonObject = jsonObject.optJSONObject("DATA");
            // Only the first returned entity's CODE is used.
            JSONArray jsonArr = jsonObject.optJSONArray("POWER_INVITITION_ENTITY_LIST");

            if (jsonArr == null || jsonArr.length() == 0)
                return;

            String code = jsonArr.getJSONObject(0).optString("CODE");
            if (!TextUtils.isEmpty(code)) {
                // The code is placed on the clipboard first, and the confirmation dialog appears
                // only if the clipboard then reports a clip.
                ClipboardManager myClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText(null, code);
                myClipboard.setPrimaryClip(myClip);

                if (myClipboard.hasPrimaryClip()) {
                    ClipData data = myClipboard.getPrimaryClip();
                    ClipData.Item item = data.getItemAt(0);
                    item.getText();
                    String message = "亲，您的特权邀请码:" + code + "已为你复制到剪切板";

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(message);
                    builder.setPositiveButton("确定", null);
                    builder.show();
                }
            }

        }catch (Exception e) {
            Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
