/*
 * An overlay that dims the page and centres a card listing open groups, one
 * ProductAssembleUserView per group. A single runnable on the main looper ticks every second while
 * the view is attached, and each tick asks every row to update its countdown. A row that reports
 * its timeout is removed from the list. The row's join button, the ×, and the dimmed area all end
 * in action, which forwards the group id, or an empty string for closing, to the listener.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.List;

/**
 * All open groups of a product, over the page: a card listing them (each counting down and
 * dropping out when it ends). Choosing a group reports its id; closing (the × or the dimmed area)
 * reports an empty id.
 */
public class ProductAssembelUserListView extends FrameLayout {

    public interface OnAssembleListUserListener {
        void assembleUserAction(String assembleId);
    }

    private OnAssembleListUserListener listener;
    private final LinearLayout listWrap;
    /**
     * Bound to the main looper so the tick updates views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Walks from last to first because a row's timeout callback removes it from listWrap
            // during this loop, and forward order would skip the row after a removed one. The cast
            // holds because loadUserlist adds nothing else.
            for (int i = listWrap.getChildCount() - 1; i >= 0; i--) {
                ((ProductAssembleUserView) listWrap.getChildAt(i)).calcInterval();
            }
            // Reposts itself, so it runs once a second until onDetachedFromWindow removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public ProductAssembelUserListView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.maskColor));
        // Making the root clickable lets taps on the dimmed area reach its close listener.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action("");
            }
        });
        int padding = MallUtil.dp2px(context, 10);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // The card is clickable too, so taps inside it are consumed by the card and do not close
        // the overlay.
        card.setClickable(true);
        LayoutParams cardParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParam.setMargins(padding * 3, 0, padding * 3, 0);
        addView(card, cardParam);

        FrameLayout titleWrap = new FrameLayout(context);
        // The title row is 40dp tall, four times the 10dp padding.
        card.addView(titleWrap, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding * 4));
        TextView title = new TextView(context);
        title.setText("正在拼团");
        title.setTextSize(15);
        title.setTextColor(getResources().getColor(R.color.textNormal));
        titleWrap.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setId(R.id.assemble_list_close);
        close.setText("×");
        close.setTextSize(20);
        close.setTextColor(getResources().getColor(R.color.colorLightGray));
        close.setGravity(Gravity.CENTER);
        titleWrap.addView(close, new LayoutParams(padding * 4, LayoutParams.MATCH_PARENT, Gravity.END));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action("");
            }
        });

        ScrollView scrollView = new ScrollView(context);
        card.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listWrap = new LinearLayout(context);
        listWrap.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listWrap);
    }

    public void setOnAssembleUserListener(OnAssembleListUserListener listener) {
        this.listener = listener;
    }

    public void loadUserlist(List<AssembleUserInfo> users) {
        // Old rows are dropped first; users must be non-null, and an empty list leaves the card
        // with only its title.
        listWrap.removeAllViews();
        for (AssembleUserInfo user : users) {
            final ProductAssembleUserView userView = new ProductAssembleUserView(getContext());
            userView.setOnProductAssembleUserListener(new ProductAssembleUserView.OnProductAssembleUserListener() {
                @Override
                public void productAssembleUserApply(String assembleId) {
                    action(assembleId);
                }

                @Override
                public void productAssembleUserTimeOut(int id) {
                    // Removing the row here is what stops further ticks from reaching it.
                    listWrap.removeView(userView);
                }
            });
            userView.loadUserView(user);
            listWrap.addView(userView);
        }
    }

    private void action(String assembleId) {
        if (listener != null) {
            listener.assembleUserAction(assembleId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticking starts one second after attach, and each row already shows its time left from
        // loadUserView.
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback on detach stops the runnable from reposting itself while the view
        // is gone.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
