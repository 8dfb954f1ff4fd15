/*
 * Stacks a fixed 20 dp icon over a 10 sp centred caption in a vertical LinearLayout. The views are
 * built in code rather than inflated, and both constructors lead to the same setup.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small button with an icon above a title (e.g. 客服, 店铺, 收藏 in a bottom bar).
 */
public class ImageTitleBtn extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public ImageTitleBtn(Context context) {
        this(context, null);
    }

    public ImageTitleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so the whole button takes presses and shows its pressed state, not only the
        // icon or the text.
        setClickable(true);
        // The icon is 20 dp square, converted to pixels for this screen.
        int size = MallUtil.dp2px(context, 20);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImgResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Gives callers the caption view so they can restyle it beyond setText, for example its color.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
