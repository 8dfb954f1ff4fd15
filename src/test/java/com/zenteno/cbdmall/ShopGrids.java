package com.zenteno.cbdmall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the product grid tests share: a grid cell's texts, and a pull on a refresh layout. */
public class ShopGrids {

    /** The visible texts of the grid's cell at position, as its adapter draws it. */
    public static List<String> cell(AdapterView<?> grid, int position) {
        List<String> texts = new ArrayList<>();
        collect(grid.getAdapter().getView(position, null, (ViewGroup) grid), texts);
        return texts;
    }

    public static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** A finished pull: down refreshes, up loads more; then lets the reply arrive. */
    public static void pull(PullToRefreshLayout layout, boolean down) throws Exception {
        Field field = PullToRefreshLayout.class.getDeclaredField("listener");
        field.setAccessible(true);
        BaseRefreshListener listener = (BaseRefreshListener) field.get(layout);
        if (down) {
            listener.refresh();
        } else {
            listener.loadMore();
        }
        Backend.settle();
    }

    /** The cells the grid was told it has (what it draws and lets the user tap). */
    public static int count(AdapterView<?> grid) {
        return grid.getCount();
    }
}
