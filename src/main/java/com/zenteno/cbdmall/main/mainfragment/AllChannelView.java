/*
 * A drop-down menu of channel titles laid over a mask, made of a header row with an arrow and a
 * four-column grid whose height animates between 0 and 200dp. showAllMenu fills the grid,
 * highlights the given position and expands it. Tapping the mask, the arrow or a different cell
 * collapses it, and when the collapse ends the listener receives the selected position. The grid
 * starts at height 0, so only the header shows until showAllMenu is called.
 */
package com.zenteno.cbdmall.main.mainfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;

public class AllChannelView extends LinearLayout {
    GridView gridView;
    ImageView imageView;

    private ArrayList<String> arrayList;
    /**
     * Selected index, shared with the adapter for highlighting and passed to the listener after
     * the collapse.
     */
    private int position;
    private AllChannelListener listener;

    public AllChannelView(Context context) {
        super(context);
        initView();
    }

    public AllChannelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.maskColor));
        setOrientation(LinearLayout.VERTICAL);
        addTopView();
        addContentView();
        // A tap on the mask area outside the header and grid closes the menu, just as the arrow
        // does.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickArrowView();
            }
        });
    }

    private void addTopView() {
        LinearLayout topView = new LinearLayout(getContext());
        Drawable drawable = getResources().getDrawable(R.drawable.view_bottom_line);
        topView.setBackground(drawable);
        topView.setPadding(2, 2, 2, 2);
        int gap = MallUtil.dp2px(getContext(), 10);
        // The header is 5 × 10dp = 50dp tall. The arrow below is 40dp square, with 10dp padding
        // and a 5dp top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5 * gap);
        addView(topView, layoutParams);

        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.textNormal));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(gap, 0, 0, 0);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        topView.addView(textView, layoutParams);
        textView.setText(getResources().getString(R.string.all_menu));

        imageView = new ImageView(getContext());
        imageView.setPadding(gap, gap, gap, gap);
        layoutParams = new LinearLayout.LayoutParams(4 * gap, 4 * gap);
        layoutParams.setMargins(0, gap / 2, 0, 0);
        topView.addView(imageView, layoutParams);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickArrowView();
            }
        });

        // Turns the arrow by 180° as soon as the view is built, and fillAfter keeps it there.
        // clickArrowView later turns it from 180° to 360°.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);
    }

    private void addContentView() {
        gridView = new GridView(getContext());
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        int gap = MallUtil.dp2px(getContext(), 5);
        gridView.setPadding(gap, gap, gap, gap);
        // Height 0 keeps the grid hidden. contentAnimate resizes it by changing this layout height
        // directly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        addView(gridView, layoutParams);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Tapping the cell that is already selected does nothing, so the menu stays open.
                // A new cell updates position and closes the menu.
                if (position == index) return;
                position = index;
                contentAnimate(false);
            }
        });
    }

    private void clickArrowView() {
        RotateAnimation rotateAnimation = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);
        // Always collapses. The arrow turns back over 200ms while the grid takes 500ms.
        contentAnimate(false);
    }

    /**
     * true animates the grid height from 0 to 200dp and false from 200dp to 0, each over 500ms.
     * The start value is fixed rather than read from the grid's current height.
     */
    private void contentAnimate(boolean isDown) {
        int height = MallUtil.dp2px(getContext(), 200);
        int start = 0;
        int end = 0;
        if (isDown) end = height;
        else start = height;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the end of a collapse reaches the listener. After an expand the grid is
                // 200dp tall; after a collapse it is 0, which is under the 5-pixel threshold.
                if (gridView.getHeight() < 5) {
                    if (listener != null){
                        listener.allChannelAction(position);
                    }
                }
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                Log.i("onAnimationUpdate: ", String.valueOf(value));
                // Writing the value into the existing layout params and then requesting layout
                // resizes the grid on every frame.
                gridView.getLayoutParams().height = value;
                gridView.requestLayout();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    public void showAllMenu(ArrayList<String> arrayList, int position) {
        this.arrayList = arrayList;
        this.position = position;
        // A new adapter on each call makes the grid redraw with the new titles and highlight.
        gridView.setAdapter(new AllChannelViewAdapter());

        contentAnimate(true);
    }

    public void setOnAllChannelListener(AllChannelListener listener) {
        this.listener = listener;
    }

    public interface AllChannelListener {
        public void allChannelAction(int index);
    }

    /**
     * Reads the titles and the selected index from the enclosing view, so showAllMenu must set
     * arrayList before the grid asks for its count.
     */
    class AllChannelViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.all_channel_menu_cell, null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.all_channel_menu_cell_text);
            // Both branches set the background and the text color, because a recycled cell still
            // has the style of the title it showed before.
            if (AllChannelView.this.position == position) {
                textView.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
                textView.setTextColor(getResources().getColor(R.color.banner_red));
            }
            else {
                textView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                textView.setTextColor(getResources().getColor(R.color.textNormal));
            }
            textView.setText(arrayList.get(position));
            return convertView;
        }
    }
}
