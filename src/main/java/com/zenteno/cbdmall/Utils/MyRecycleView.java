/*
 * A RecyclerView subclass that asks its layout manager for the first visible item on every scroll
 * callback. It passes that item to its one listener only when it differs from the last position
 * reported. lastPosition holds that last report and is reset whenever a listener is set, so the
 * new listener hears the current position on the next callback.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * A RecyclerView that tells its listener which item is the first one shown, each time that
 * changes (after scrolling, and after a layout changed what is shown).
 */
public class MyRecycleView extends RecyclerView {

    public interface OnScrollPositionChangeListener {
        void firstShowPosition(int position);
    }

    private OnScrollPositionChangeListener onScrollPositionChangeListener;
    private int lastPosition = NO_POSITION;

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollPositionChangeListener(OnScrollPositionChangeListener listener) {
        onScrollPositionChangeListener = listener;
        lastPosition = NO_POSITION;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int position = firstShownPosition();
        if (onScrollPositionChangeListener != null && position != NO_POSITION
                && getAdapter() != null && position < getAdapter().getItemCount() && position != lastPosition) {
            lastPosition = position;
            onScrollPositionChangeListener.firstShowPosition(position);
        }
    }

    private int firstShownPosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate an array with one entry per span. The first
            // span's position is used, which is not always the smallest across spans.
            int[] first = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            return first.length > 0 ? first[0] : NO_POSITION;
        }
        // Any other layout manager, or none, means no reports.
        return NO_POSITION;
    }
}
