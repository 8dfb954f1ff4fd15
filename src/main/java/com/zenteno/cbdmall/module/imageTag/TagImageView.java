package com.zenteno.cbdmall.module.imageTag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layer laid over a picture that shows its tags. Each tag is a label at (x * width,
 * y * height) of this view, kept inside it: a tag pointing left starts there, one pointing right
 * ends there. A tap on a label reports that tag; a long press deletes it (when a delete listener
 * is set); a tag that can move follows a drag. A tap on the picture itself asks the add listener
 * for a tag at that point.
 */
public class TagImageView extends FrameLayout {

    public interface ClickTagListener {
        void click(TagInfoBean bean);
    }

    public interface AddTagListener {
        void addTag(String paramToTag, double x, double y);
    }

    public interface DeleteTagListener {
        void remove(String contentId, TagInfoBean infoBean);
    }

    private ClickTagListener clickTagListener;
    private AddTagListener addTagListener;
    private DeleteTagListener deleteTagListener;
    private String path;
    private final int touchSlop;
    private float downX;
    private float downY;

    public TagImageView(Context context) {
        this(context, null);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setClickTagListener(ClickTagListener clickTagListener) {
        this.clickTagListener = clickTagListener;
    }

    public void setAddTagListener(AddTagListener addTagListener) {
        this.addTagListener = addTagListener;
    }

    public void setDeleteTagListener(DeleteTagListener deleteTagListener) {
        this.deleteTagListener = deleteTagListener;
    }

    /** What the add listener gets back with a tap (the picture's path or any text). */
    public void setPath(String path) {
        this.path = path;
    }

    /** Adds a label for the tag; the tag's values are copied, so the caller may reuse the bean. */
    public void addTag(TagInfoBean bean) {
        final TagInfoBean tag = new TagInfoBean();
        tag.setName(bean.getName());
        tag.setX(bean.getX());
        tag.setY(bean.getY());
        tag.setLeft(bean.isLeft());
        tag.setCanMove(bean.isCanMove());
        tag.setSourceType(bean.getSourceType());
        tag.setNotesTagId(bean.getNotesTagId());
        final TextView label = new TextView(getContext());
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
        label.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (deleteTagListener == null) {
                    return false;
                }
                removeView(label);
                deleteTagListener.remove(tag.getNotesTagId(), tag);
                return true;
            }
        });
        if (tag.isCanMove()) {
            label.setOnTouchListener(new DragListener(tag));
        }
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
            int at = (int) (tag.getX() * w) - (tag.isLeft() ? 0 : cw);
            int x = Math.max(0, Math.min(w - cw, at));
            int y = Math.max(0, Math.min(h - ch, (int) (tag.getY() * h) - ch / 2));
            child.layout(x, y, x + cw, y + ch);
        }
    }

    /** A tap on the picture (not on a tag) asks for a new tag at that point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (addTagListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            performClick();
            addTagListener.addTag(path, event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves a label with the finger once it has moved past the touch slop; a tag stays inside. */
    private class DragListener implements OnTouchListener {
        private final TagInfoBean tag;
        private float startX;
        private float startY;
        private boolean dragging;

        DragListener(TagInfoBean tag) {
            this.tag = tag;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    startY = event.getRawY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - startX;
                    float dy = event.getRawY() - startY;
                    if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        return false;
                    }
                    dragging = true;
                    v.cancelLongPress();
                    v.setPressed(false);
                    tag.setX(Math.max(0, Math.min(1, tag.getX() + dx / getWidth())));
                    tag.setY(Math.max(0, Math.min(1, tag.getY() + dy / getHeight())));
                    startX = event.getRawX();
                    startY = event.getRawY();
                    requestLayout();
                    return true;
                default:
                    return dragging;
            }
        }
    }
}
