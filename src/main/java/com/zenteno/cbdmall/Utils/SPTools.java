package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across runs (e.g. the last known "latitude" and "longitude"). Reads before
 * anything was stored in this run give the default.
 */
public class SPTools {

    private static final String PREFS = "sp_tools";
    private static SharedPreferences prefs;

    public static void putFloat(Context context, String key, float value) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putFloat(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return prefs == null ? defValue : prefs.getFloat(key, defValue);
    }
}
