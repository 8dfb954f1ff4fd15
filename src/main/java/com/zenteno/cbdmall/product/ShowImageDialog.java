/*
 * Full-screen image dialog that builds its content, styles its window and shows itself inside the
 * constructor, so creating one is enough to display it; tapping the image dismisses it.
 */
package com.zenteno.cbdmall.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zenteno.cbdmall.Utils.GlideApp;

/**
 * Shows one image (a product's size chart) across the screen on a dark background; a tap
 * closes it. It shows itself when made.
 */
public class ShowImageDialog extends Dialog {

    public ShowImageDialog(Context context, String imageUrl) {
        super(context);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        // Keeps the image's aspect ratio when it is scaled to the width.
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView);
        Window window = getWindow();
        // The alpha of CC gives roughly 80 percent opaque black behind the image.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        GlideApp.with(context).load(imageUrl).into(imageView);
        show();
    }
}
