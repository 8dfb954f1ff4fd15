package com.zenteno.cbdmall.product;

import android.content.Context;
import android.widget.ScrollView;

import com.zenteno.cbdmall.module.comment.view.CommentMainView;

/**
 * Page 2 of the older product page: the product's appraisals, fetched from the backend and
 * paged on with "加载更多".
 */
public class ProductAppraiseTable extends ScrollView {

    private final CommentMainView commentView;

    public ProductAppraiseTable(Context context) {
        super(context);
        commentView = new CommentMainView(context, false);
        addView(commentView);
    }

    /** Loads the first page of the product's appraisals again. */
    public void featchAppraise(String productId) {
        commentView.refresh(true, productId);
    }
}
