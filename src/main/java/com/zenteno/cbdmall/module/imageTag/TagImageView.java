package com.zenteno.cbdmall.module.imageTag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layer laid over a picture that shows its tags: each tag is a label whose left edge sits at
 * (x * width, y * height) of this view, kept inside it. A tap on a label reports that tag.
 */
public class TagImageView extends FrameLayout {

    public interface ClickTagListener {
        void click(TagInfoBean bean);
    }

    private ClickTagListener clickTagListener;

    public TagImageView(Context context) {
        this(context, null);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickTagListener(ClickTagListener clickTagListener) {
        this.clickTagListener = clickTagListener;
    }

    /** Adds a label for the tag; the tag's values are copied, so the caller may reuse the bean. */
    public void addTag(TagInfoBean bean) {
        final TagInfoBean tag = new TagInfoBean();
        tag.setName(bean.getName());
        tag.setX(bean.getX());
        tag.setY(bean.getY());
        tag.setSourceType(bean.getSourceType());
        tag.setNotesTagId(bean.getNotesTagId());
        TextView label = new TextView(getContext());
        label.setText(tag.getName());
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setBackgroundColor(0x99000000);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        label.setPadding(2 * pad, pad, 2 * pad, pad);
        label.setTag(tag);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickTagListener != null) {
                    clickTagListener.click(tag);
                }
            }
        });
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            TagInfoBean tag = (TagInfoBean) child.getTag();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int x = Math.max(0, Math.min(w - cw, (int) (tag.getX() * w)));
            int y = Math.max(0, Math.min(h - ch, (int) (tag.getY() * h) - ch / 2));
            child.layout(x, y, x + cw, y + ch);
        }
    }
}
