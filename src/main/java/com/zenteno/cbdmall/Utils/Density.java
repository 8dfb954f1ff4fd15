/*
 * Returns the display's current width in pixels from the context's display metrics.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class Density {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
