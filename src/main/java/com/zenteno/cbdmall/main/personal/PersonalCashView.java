/*
 * Builds the income card from a layout and fills its two rows with equal-width cells made in code.
 * Each cell forwards taps to one OnCashListener using the type stored in its tag. updateCash
 * either resets the figures to "--" or posts USER_ID to "ProfileFilter". On success it writes the
 * first DATA record's amounts into figureViews in FIGURE_KEYS order.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's income in the "me" header: three figures (withdrawable, pending, total; taps report
 * 0, 1, 2) and two entries (history report 3, withdraw 4). Figures come from the user's profile.
 */
public class PersonalCashView extends LinearLayout {

    public interface OnCashListener {
        void personalCash(int type);
    }

    /**
     * FIGURE_KEYS and FIGURE_NAMES are parallel: index i is the response key shown in
     * figureViews[i], that cell's caption, and the type its tap reports.
     */
    private static final String[] FIGURE_KEYS = {"BALANCE", "PENDING_INCOME", "TOTAL_INCOME"};
    private static final String[] FIGURE_NAMES = {"可提现(元)", "待结算(元)", "累计收益(元)"};

    private OnCashListener listener;
    /**
     * Sized from FIGURE_KEYS, so each key gets exactly one figure view, filled by the constructor
     * loop.
     */
    private final TextView[] figureViews = new TextView[FIGURE_KEYS.length];

    public PersonalCashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.corner_bg_white));
        LayoutInflater.from(context).inflate(R.layout.personal_cash_view, this, true);
        LinearLayout figures = findViewById(R.id.personal_cash_figures);
        // The loop index tags the figure cells 0 to 2, and the action cells below get the fixed
        // tags 3 and 4, so the five tap types never collide.
        for (int i = 0; i < FIGURE_KEYS.length; i++) {
            LinearLayout cell = addCell(figures, i);
            figureViews[i] = addText(cell, "--", 18, R.color.textNormal);
            addText(cell, FIGURE_NAMES[i], 12, R.color.colorLightGray);
        }
        LinearLayout actions = findViewById(R.id.personal_cash_actions);
        addText(addCell(actions, 3), "历史报表", 14, R.color.textNormal);
        addText(addCell(actions, 4), "立即提现", 14, R.color.banner_red);
    }

    private LinearLayout addCell(LinearLayout row, int type) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // The type rides on the tag as an Integer and is unboxed in onClick. listener is read at
        // tap time, so setOnCashListener may be called any time after construction.
        cell.setTag(type);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.personalCash((int) v.getTag());
                }
            }
        });
        // Width 0 with weight 1 gives every cell an equal share of the row; three figure cells
        // take a third each.
        row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return cell;
    }

    private TextView addText(LinearLayout cell, String text, int size, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(getResources().getColor(color));
        view.setGravity(Gravity.CENTER);
        cell.addView(view);
        return view;
    }

    public void setOnCashListener(OnCashListener listener) {
        this.listener = listener;
    }

    /** Signed out the figures show "--"; signed in they are fetched from the profile. */
    public void updateCash() {
        if (!UserInfo.instance().isLogin()) {
            for (TextView view : figureViews) {
                view.setText("--");
            }
            return;
        }
        JSONObject param = new JSONObject();
        try {
            // If the parameter can't be built, the update stops and the figures keep what they
            // showed.
            param.put("USER_ID", UserInfo.instance().getUserId());
        } catch (Exception e) {
            return;
        }
        HttpClient.getInstance(getContext()).requestAsynPost("ProfileFilter", param, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONArray data = new JSONObject(result).optJSONArray("DATA");
                    // Login is checked again because the user may sign out while the request runs.
                    // A missing or empty DATA also leaves the current figures.
                    if (data == null || data.length() == 0 || !UserInfo.instance().isLogin()) {
                        return;
                    }
                    for (int i = 0; i < FIGURE_KEYS.length; i++) {
                        // A key absent from the record reads as 0 through optDouble's fallback
                        // before MallUtil.doubleToString formats it.
                        figureViews[i].setText(MallUtil.doubleToString(data.getJSONObject(0).optDouble(FIGURE_KEYS[i], 0)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, so the figures keep their last values.
            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }
}
