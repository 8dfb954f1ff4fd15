/*
 * Builds the personal account tab as one scrolling column: a header, an order row, an invite strip
 * and two module grids are stacked into a LinearLayout inside a custom scroll view. A title bar
 * fades in as the column scrolls. Header heights are computed from the screen width before the
 * header first draws. Each child view reports taps as an int code, and this fragment maps each
 * code to an activity, sending users who are not logged in to the login screen for most codes.
 * Header and order counts are reloaded in onResume and whenever the fragment is un-hidden.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.cbdmall.AppUrl;
import com.zenteno.cbdmall.Income.FetchIncomeActivity;
import com.zenteno.cbdmall.Income.HistoryReportActivity;
import com.zenteno.cbdmall.Income.IncomeRecordActivity;
import com.zenteno.cbdmall.Invite.InviteMemberActivity;
import com.zenteno.cbdmall.Invite.InviteProgressActivity;
import com.zenteno.cbdmall.Invite.InviteShareActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GMallScroll;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.QRCodeActivity;
import com.zenteno.cbdmall.funding.MineFundingActivity;
import com.zenteno.cbdmall.groupbuy.GroupBuyActivity;
import com.zenteno.cbdmall.kefu.KeFuHelper;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.tf.TemplateActivity;
import com.zenteno.cbdmall.order.MyOrderActivity;
import com.zenteno.cbdmall.order.OrderRefundActivity;
import com.zenteno.cbdmall.setting.SettingActivity;
import com.zenteno.cbdmall.store.TFStoreActivity;
import com.zenteno.cbdmall.user.AddressActivity;
import com.zenteno.cbdmall.user.UserInfoActivity;
import com.zenteno.cbdmall.webview.CouponWebActivity;
import com.zenteno.cbdmall.webview.NormalWebActivity;

public class PersonalFragment extends Fragment {
    /**
     * Column that holds every section, in the order they are added in onCreateView.
     */
    private LinearLayout wrapView;
    /**
     * Title bar whose alpha follows the scroll offset.
     */
    private TextView topView;
    /**
     * Kept as fields so refreshMineView can reload them after onCreateView has built them.
     */
    private PersonalHeader headerView;
    private PersonalOrderView orderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_personal, container, false);
        GMallScroll scrollView = contentView.findViewById(R.id.personal_scroll_view);
        // The listener reads topView, which is only assigned further down; this works because
        // scroll callbacks arrive after onCreateView has returned.
        scrollView.setOnScrollChangeListener(new GMallScroll.OnScrollChangeListener() {
            @Override
            public void didScrollHandler(boolean scrollBottom) {

            }

            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {
                // Below 10px of scroll the bar stays fully transparent, so small jitter at the top
                // does not flash it.
                if(scrollY < 10) {
                    topView.setAlpha(0);
                }
                else {
                    // Alpha ramps linearly over twice the bar height and is clamped to 1; with a
                    // 50px bar, scrollY 60 gives 60/100 = 0.6 and scrollY 120 gives 1.2, which is
                    // clamped to 1.
                    double px = scrollY;
                    double maxHeight = topView.getHeight() * 2;
                    float alpha = (float) (px * 1.0 / maxHeight);
                    if(alpha > 1) {
                        topView.setAlpha(1);
                    }
                    else {
                        topView.setAlpha(alpha);
                    }
                }
            }
        });
        wrapView = contentView.findViewById(R.id.personal_scroll_wrap);
        topView = contentView.findViewById(R.id.personal_bar);
        topView.setText(MallUtil.getSimpleAppName(getContext()));

        headerView = new PersonalHeader(getContext());
        headerView.setOnPersonalHeaderListener(new PersonalHeader.OnPersonalHeaderListener() {
            @Override
            public void personalHeaderClick(int itemType) {
                headerClick(itemType);
            }
        });
        wrapView.addView(headerView);

        // All sizes below come from the screen width, so the header scales with the device. For
        // example, with screenW 1080 and margin 30px, imageWidth is 1020, cashHeight is
        // 1020/966*144 = 152, bgHeight is 554 and the header height is 540+554+152 = 1246.
        int screenW = MallUtil.screenWidth(getContext());
        int margin = MallUtil.dp2px(getContext(), 10);
        int imageWidth = screenW - margin * 2;
        PersonalCashView cashView = headerView.findViewById(R.id.personal_cash_view);
        FrameLayout.LayoutParams cashParam = (FrameLayout.LayoutParams)
                cashView.getLayoutParams();
        // Keeps a 966:144 proportion against the width inside the 10dp side margins; the same
        // height becomes the cash view's bottom margin and the invite wrap's height.
        int cashHeight = (int) ((imageWidth * 1.0) / 966 * 144);
        cashParam.setMargins(0, 0, 0, cashHeight);
        cashView.setLayoutParams(cashParam);
        cashView.setOnCashListener(new PersonalCashView.OnCashListener() {
            @Override
            public void personalCash(int type) {
                personalCashClick(type);
            }
        });
        // Background height keeps a 1080:554 proportion against the full screen width.
        int bgHeight = (int) ((screenW * 1.0) / 1080 * 554);
        FrameLayout wrap = headerView.findViewById(R.id.personal_invite_wrap_view);
        FrameLayout.LayoutParams wrapParam = (FrameLayout.LayoutParams) wrap.getLayoutParams();
        wrapParam.height = cashHeight;
        wrap.setLayoutParams(wrapParam);

        // The cast to LinearLayout params only holds because headerView was already added to
        // wrapView, which gave it LinearLayout params.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Total header height is 18 margins plus the background and cash heights, so it must be
        // recomputed if either proportion changes.
        param.height = 18 * margin + bgHeight + cashHeight;
        headerView.setLayoutParams(param);
        ImageView bgImageView = headerView.findViewById(R.id.personal_header_bg);
        FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams)
                bgImageView.getLayoutParams();
        imageParam.height = bgHeight;
        bgImageView.setLayoutParams(imageParam);
        // Fills the header right away instead of waiting for onResume.
        headerView.updateHeader();

        orderView = new PersonalOrderView(getContext());
        wrapView.addView(orderView);
        orderView.setOnOrderItemListener(new PersonalOrderView.OnOrderItemListener() {
            @Override
            public void clickOrderItem(int type) {
                jumpOrderActivity(type);
            }
        });

        PersonalInviteView inviteView = new PersonalInviteView(getContext());
        LinearLayout.LayoutParams inviteParam = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // This one params object is also passed for both module views, so all three get the same
        // side and bottom margins.
        inviteParam.setMargins(margin, 0, margin, margin);
        wrapView.addView(inviteView, inviteParam);
        inviteView.setOnPersonalInvterListener(new PersonalInviteView.OnPersonalInvterListener() {
            @Override
            public void inviteUser(int type) {
                tapInviteUser(type);
            }
        });

        PersonalModuleView moduleView = new PersonalModuleView(getContext());
        wrapView.addView(moduleView, inviteParam);
        moduleView.setOnPersonModuleListener(new PersonalModuleView.OnPersonModuleListener() {
            @Override
            public void moduleAction(int type) {
                tapModuleItemView(type);
            }
        });
        // The two module views differ only in the type passed to showWithType; both send taps to
        // tapModuleItemView.
        moduleView.showWithType(1);

        PersonalModuleView moduleView2 = new PersonalModuleView(getContext());
        wrapView.addView(moduleView2, inviteParam);
        moduleView2.setOnPersonModuleListener(new PersonalModuleView.OnPersonModuleListener() {
            @Override
            public void moduleAction(int type) {
                tapModuleItemView(type);
            }
        });
        moduleView2.showWithType(2);
        return contentView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show or hide do not pass through onResume, so the view is
        // reloaded here when it becomes visible again.
        if(hidden == false) {
            refreshMineView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMineView();
    }

    /**
     * Assumes onCreateView has already run; both lifecycle callers run after it.
     */
    private void refreshMineView() {
        headerView.updateHeader();
        orderView.updateOrderCount();
    }

    /**
     * Requires login. Codes 0, 1 and 2 all open the income record, 3 opens the history report, and
     * every other value, negatives included, opens the fetch income screen.
     */
    private void personalCashClick(int type) {
        if(!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        if(type == 0) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 1) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 2) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 3) {
            Intent intent = new Intent(getContext(), HistoryReportActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else {
            Intent intent = new Intent(getContext(), FetchIncomeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Handles the codes 0 to 4 that PersonalHeader emits; any other code does nothing. The login
     * branch starts the login screen without the slide transition, as jumpLogin does.
     */
    private void headerClick(int type) {
        if(!UserInfo.instance().isLogin()) {
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(intent);
            return;
        }
        if(type == 0) {
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 1) {
            Intent intent = new Intent(getContext(), QRCodeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 2) {
            // Grades above 3 go straight to the invite share screen. Lower grades see the upgrade
            // offer for the next grade, so grade 2 sends the code UPGRADE_EQUITY_MEMBER_LV3.
            int level = UserInfo.instance().getGradeLevel();
            if(level > 3) {
                Intent intent = new Intent(getContext(), InviteShareActivity.class);
                intent.putExtra("level", level);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            else {
                Intent intent = new Intent(getContext(), InviteMemberActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("code", "UPGRADE_EQUITY_MEMBER_LV" + (UserInfo.instance()
                        .getGradeLevel() + 1));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
        else if(type == 3) {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            // The user id is appended directly to the income URL, so IncomeUrl must end where an
            // id can follow.
            intent.putExtra("url", AppUrl.IncomeUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "收益");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 4) {
            Intent intent = new Intent(getContext(), InviteProgressActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * The argument is the member grade the user wants to invite. Inviting is allowed only at or
     * below the user's own grade: with grade 3, level 3 proceeds and level 4 shows an upgrade
     * toast.
     */
    private void tapInviteUser(int level) {
        if(!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        int myLevel = UserInfo.instance().getGradeLevel();
        if(myLevel < level) {
            Toast.makeText(getContext(), "您暂时不能邀请该级别会员，快去升级会员权限吧~", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent intent = new Intent(getContext(), InviteShareActivity.class);
        intent.putExtra("level", level);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Codes 25, 15 and 16 open without a login check. Every other code is passed on to
     * moduleActionWithOauth, which requires login.
     */
    private void tapModuleItemView(int type) {
        if(type == 25) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 15) {
            Intent intent = new Intent(getContext(), TemplateActivity.class);
            // Both article lists reuse TemplateActivity with an empty title and type 1, and differ
            // only in the code extra.
            intent.putExtra("code", "BUSINNESS_ARTICLE_LIST");
            intent.putExtra("title", "");
            intent.putExtra("type", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(type == 16) {
            Intent intent = new Intent(getContext(), TemplateActivity.class);
            intent.putExtra("code", "ROOKIE_ARTICLE_LIST");
            intent.putExtra("title", "");
            intent.putExtra("type", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else {
            moduleActionWithOauth(type);
        }
    }

    /**
     * Each branch only builds an intent, and one shared start below launches it. Code 17 opens
     * customer service chat instead and leaves intent null, and codes with no branch end as no-ops
     * after the login check.
     */
    private void moduleActionWithOauth(int actionType) {
        if(!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        Intent intent = null;
        if(actionType == 10) {
            intent = new Intent(getContext(), IncomeRecordActivity.class);
        }
        else if(actionType == 11) {
            intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.UserTeam() + UserInfo.instance().getUserId());
            intent.putExtra("title", "我的团队");
        }
        else if(actionType == 12) {
            intent = new Intent(getContext(), TFStoreActivity.class);
        }
        else if(actionType == 13) {
            intent = new Intent(getContext(), TemplateActivity.class);
            // Opens the equity page for the user's current grade, so grade 2 sends
            // EQUITY_MEMBER_LV2.
            intent.putExtra("code", "EQUITY_MEMBER_LV" + UserInfo.instance().getGradeLevel());
            intent.putExtra("title", "");
            intent.putExtra("type", 1);
        }
        else if(actionType == 14) {
            intent = new Intent(getContext(), InviteProgressActivity.class);
        }
        else if(actionType == 17) {
            KeFuHelper.getInstance().startChat();
        }
        else if(actionType == 20) {
            intent = new Intent(getContext(), CouponWebActivity.class);
        }
        else if(actionType == 21) {
            intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.scoreUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "我的积分");
        }
        else if(actionType == 22) {
            intent = new Intent(getContext(), GroupBuyActivity.class);
        }
        else if(actionType == 23) {
            intent = new Intent(getContext(), MineFundingActivity.class);
        }
        else if(actionType == 24) {
            intent = new Intent(getContext(), AddressActivity.class);
        }
        // The null check skips the launch for code 17 and for unmapped codes.
        if(intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Unlike the other navigations, this one does not override the transition, so the default
     * animation plays.
     */
    private void jumpLogin() {
        Intent intent = new Intent(getContext(), TFLoginActivity.class);
        startActivity(intent);
    }

    private void jumpOrderActivity(int type) {
        if(!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        // Code 5 means refunds. Every other code is forwarded unchanged to MyOrderActivity as its
        // type extra.
        if(type == 5) {
            Intent intent = new Intent(getContext(), OrderRefundActivity.class);
            // Starts from the host activity instead of the fragment; the slide transition is set
            // the same way either way.
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else {
            Intent intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

}
