package com.zenteno.cbdmall.Utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.zenteno.cbdmall.R;

/**
 * Makes Glide's generated API for the app (GlideApp). Glide keeps its request on an image view
 * under its own tag id, since the app's views use their plain tag (e.g. MainThumbView's index).
 */
@GlideModule
public final class MallGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }
}
