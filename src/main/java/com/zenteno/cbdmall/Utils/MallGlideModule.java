package com.zenteno.cbdmall.Utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's generated API for the app (GlideApp).
 */
@GlideModule
public final class MallGlideModule extends AppGlideModule {
}
