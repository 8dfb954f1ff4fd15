/*
 * A ScrollView that won't pass focus requests down to its children, so a focusable child inside it
 * does not make the view scroll to that child on its own.
 */
package com.zenteno.cbdmall.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NonFocusingScrollview extends ScrollView {

    public NonFocusingScrollview(Context context) {
        super(context);
    }

    public NonFocusingScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;  // 禁止关联滚动条控件获取焦点，避免自动跳到滚动条位置。
    }
}
