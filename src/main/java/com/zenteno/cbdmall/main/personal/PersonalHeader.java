/*
 * Builds the top of the personal tab as a LinearLayout that inflates its own layout, showing
 * either a login prompt or the user's portrait, nickname, grade, invite code, cash summary and an
 * invite banner. Taps are turned into int codes (0 profile, 1 QR code, 2 invite, 3 cash, 4 grade)
 * and passed to a single listener. Nothing refreshes by itself: callers must run updateHeader to
 * sync with UserInfo. The level field caches the grade, so the invite banner is built once per
 * login instead of on every refresh.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;

public class PersonalHeader extends LinearLayout {
    private PersonalCashView cashView;
    private TextView unloginView;
    private TextView nameView;
    private TextView levelView;
    private TextView inviteLevelView;
    private TextView codeView;
    private ImageView portraitView;
    private LinearLayout infoWrap;

    public interface OnPersonalHeaderListener {
        public void personalHeaderClick(int itemType);
    }
    /**
     * Single receiver for tap codes; when it is null, taps are dropped.
     */
    private OnPersonalHeaderListener listener;

    /**
     * Cached grade, -1 while no banner has been built for a logged-in user; updateHeader uses it
     * to decide whether to rebuild the banner.
     */
    private int level = -1;

    public PersonalHeader(@NonNull Context context) {
        super(context);
        initView();
    }

    public PersonalHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with attachToRoot true, so the returned view is this header itself and the
        // lookups below find its children.
        View contentView = inflater.inflate(R.layout.personal_header, this, true);
        ImageView bgView = contentView.findViewById(R.id.personal_header_bg);
        GlideApp.with(getContext()).load(getResources().getDrawable(R.drawable.personal_header_bg))
                .into(bgView);

        ImageView codeView = contentView.findViewById(R.id.personal_header_qr_code);
        // handler is a field initializer that runs before the constructor body calls initView, so
        // it is already set here.
        codeView.setOnClickListener(handler);

        portraitView = contentView.findViewById(R.id.personal_header_portrait);
        portraitView.setOnClickListener(handler);
        unloginView = contentView.findViewById(R.id.personal_header_none);
        unloginView.setText("登录|注册");
        unloginView.setOnClickListener(handler);

        nameView = contentView.findViewById(R.id.personal_header_nick_name);
        levelView = contentView.findViewById(R.id.personal_header_level);
        levelView.setOnClickListener(handler);
        this.codeView = contentView.findViewById(R.id.personal_header_invite_code);
        TextView pasteView = contentView.findViewById(R.id.personal_header_paste);
        pasteView.setOnClickListener(handler);
        infoWrap = contentView.findViewById(R.id.personal_header_user_wrap);
        cashView = contentView.findViewById(R.id.personal_cash_view);
        cashView.setOnCashListener(new PersonalCashView.OnCashListener() {
            @Override
            public void personalCash(int type) {
                // Negative cash codes are ignored, and every other cash tap is reported as header
                // code 3 whatever type it carries.
                if(type < 0) {
                    return;
                }
                if(listener != null) {
                    listener.personalHeaderClick(3);
                }
            }
        });
        inviteLevelView = contentView.findViewById(R.id.personal_invite_level);
        TextView inviteButton = contentView.findViewById(R.id.personal_invite_action_view);
        inviteButton.setOnClickListener(handler);
    }

    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts at -1 so that unknown views and the paste action never reach the listener.
            int type = -1;
            if(v.getId() == R.id.personal_header_portrait || v.getId() == R.id.personal_header_none) {
                type = 0;
            }
            else if(v.getId() == R.id.personal_header_paste) {
                type = -1;
                // Paste copies the invite code to the clipboard in place and deliberately sends no
                // code.
                MallUtil.copyToClipboard(getContext(), UserInfo.instance().getPLATFORM_ID());
            }
            else if(v.getId() == R.id.personal_header_qr_code) {
                type = 1;
            }
            else if(v.getId() == R.id.personal_invite_action_view) {
                type = 2;
            }
            else if(v.getId() == R.id.personal_header_level) {
                type = 4;
            }
            if(type >= 0 && listener != null) {
                listener.personalHeaderClick(type);
            }
        }
    };

    /**
     * Logged in, it fills every field and refreshes the cash view on every call. Logged out, it
     * resets the portrait each time but changes the rest only while the info block is still
     * visible, which makes that step a one-time logged-in to logged-out switch.
     */
    public void updateHeader() {
        if(UserInfo.instance().isLogin() == true) {
            String portrait = UserInfo.instance().getPortrait();
            // An empty portrait leaves whatever image is already in place.
            if(TextUtils.isEmpty(portrait) == false) {
                String url = MallUtil.qnUrl(portrait, 100, 100);
                GlideApp.with(getContext()).load(url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                        .into(portraitView);
            }
            if(infoWrap.getVisibility() == View.INVISIBLE) {
                infoWrap.setVisibility(View.VISIBLE);
            }
            if(unloginView.getVisibility() == View.VISIBLE) {
                unloginView.setVisibility(View.GONE);
            }
            nameView.setText(UserInfo.instance().getNickName());
            levelView.setText(UserInfo.instance().getGradeName());
            String code = "邀请码:" + UserInfo.instance().getPLATFORM_ID();
            codeView.setText(code);
            cashView.updateCash();

            // Builds the banner only on the first logged-in refresh; a later grade change shows
            // only after logout resets level to -1.
            if(level < 0) {
                level = UserInfo.instance().getGradeLevel();
                showLevelInfo();
            }
        }
        else {
            GlideApp.with(this).load(this.getResources().getDrawable(R.drawable.icon_myself))
                    .into(portraitView);
            if(infoWrap.getVisibility() == View.VISIBLE) {
                infoWrap.setVisibility(View.INVISIBLE);
                unloginView.setVisibility(View.VISIBLE);
                cashView.updateCash();
                level = -1;
                showLevelInfo();
            }
        }
    }

    /**
     * The grade is read again here, not from the cached level field. Both branches enlarge and
     * bold the level name at 16dip.
     */
    private void showLevelInfo() {
        if(UserInfo.instance().getGradeLevel() > 3) {
            String levelTitle = MallUtil.getLevelName();
            String levelInfo = "共建共享 邀请" + levelTitle;
            SpannableString spanString = new SpannableString(levelInfo);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
            // The span covers the last levelTitle.length characters. The prefix is 7 characters,
            // so a 3-character title gives a span of 7 to 10.
            spanString.setSpan(span, spanString.length() - levelTitle.length(), spanString
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(styleSpan, spanString.length() - levelTitle.length(), spanString
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inviteLevelView.setText(spanString);
        }
        else {
            String levelInfo = MallUtil.getLevelName();
            // The prefix "0元升级 " is 5 characters, so the span runs from index 4, the space, to the
            // end of the title. A 3-character title gives a span of 4 to 8.
            int len = levelInfo.length() + 5;
            SpannableString spanString = new SpannableString("0元升级 "+levelInfo+" 权益");
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
            spanString.setSpan(span, 4, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(styleSpan, 4,
                    len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inviteLevelView.setText(spanString);
        }
    }

    public void setOnPersonalHeaderListener(OnPersonalHeaderListener listener) {
        this.listener = listener;
    }
}
