/*
 * Static helpers shared across the app's screens: converting between dp and pixels with the screen
 * density, formatting prices, building resized image URLs, checking phone numbers and turning
 * server times into display text. The account, the user id and the search history live in one
 * private SharedPreferences file. The search history is kept there as a single JSON array string,
 * which getSearchHistory parses back and saveSearchHistory rewrites whole. Every time helper goes
 * through parseNetTime, so an empty or unparseable server time gives an empty string, false or
 * zero instead of an exception.
 */
package com.zenteno.cbdmall.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared helpers: sizes, prices, times, image URLs, the stored account and the search history.
 */
public class MallUtil {

    private static final String PREFS = "mall";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SEARCH = "search_history";
    /**
     * The server's time pattern; parseNetTime turns a T separator into a space before parsing with
     * it.
     */
    private static final String NET_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Member grade titles, by grade level. */
    private static final String[] LEVEL_NAMES = {"会员", "VIP", "店主", "经理", "总监", "合伙人"};

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * screenDensity(context) + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / screenDensity(context) + 0.5f);
    }

    public static float screenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** A price with at most two decimals and no trailing zeros: 12.5, 12, 0.99. */
    public static String doubleToString(double value) {
        // Going through Double.toString rounds the decimal the double prints as, so 2.675 becomes
        // 2.68 and not the 2.67 its exact binary value would give.
        BigDecimal d = new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP);
        d = d.stripTrailingZeros();
        // stripTrailingZeros turns whole tens and hundreds into exponent form with a negative
        // scale (100.00 becomes 1E+2, scale -2), so those are set back to scale 0 to print 100.
        // 12.50 prints 12.5, and 0.995 rounds to 1.00 and prints 1.
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    /** The image store's resized form of an image: the URL with its w×h thumbnail suffix. */
    public static String qnUrl(String url, int w, int h) {
        // Empty URLs, non-positive sizes and URLs that already carry a query come back unchanged,
        // so the suffix is never added twice.
        if (TextUtils.isEmpty(url) || w <= 0 || h <= 0 || url.contains("?")) {
            return url;
        }
        // E.g. qnUrl("a.jpg", 200, 300) gives a.jpg?imageView2/1/w/200/h/300.
        return url + "?imageView2/1/w/" + w + "/h/" + h;
    }

    public static boolean isMobileNO(String phone) {
        // Matches exactly 11 digits, a 1 and then 3 to 9, with nothing before or after; null gives
        // false.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static String getSimpleAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label resource, when present, follows the locale; otherwise the plain label is used,
        // which prints as "null" when the app has neither.
        return info.labelRes != 0 ? context.getString(info.labelRes) : String.valueOf(info.nonLocalizedLabel);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the primary clip held; every copy shows the confirmation toast.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showToast(context, "已复制到剪贴板");
    }

    /** The grade title shown in the invite line: the user's own from grade 4 on, else the next one. */
    public static String getLevelName() {
        int level = UserInfo.instance().getGradeLevel();
        // Below grade 4 the index is one above the grade, so grade 0 shows VIP and grade 3 shows
        // 总监, while grades 4 and 5 show their own title. The clamp keeps any other grade inside
        // the array: grade 9 shows 合伙人, and a negative grade shows 会员.
        int index = level > 3 ? level : level + 1;
        return LEVEL_NAMES[Math.max(0, Math.min(index, LEVEL_NAMES.length - 1))];
    }

    public static String getSearchHold(Context context) {
        return "搜索商品、品牌";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUserAccount(Context context, String account, String password, String userId) {
        // The user id is written on every call, but an empty account leaves the stored one in
        // place, so getAccount keeps returning the last non-empty account.
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_USER_ID, userId);
        if (!TextUtils.isEmpty(account)) {
            editor.putString(KEY_ACCOUNT, account);
        }
        // apply writes to disk in the background; reads in this process see the new values at
        // once.
        editor.apply();
    }

    public static String getAccount(Context context) {
        return prefs(context).getString(KEY_ACCOUNT, null);
    }

    public static void saveSearchHistory(Context context, Map<String, String> item) {
        ArrayList<HashMap<String, String>> list = getSearchHistory(context);
        JSONArray array = new JSONArray();
        // Copies the old entries except any with the same title, then appends the new one.
        // Repeating a search therefore moves it to the end instead of duplicating it: [a, b, c]
        // plus b gives [a, c, b]. The list is not trimmed here.
        for (HashMap<String, String> old : list) {
            if (!TextUtils.equals(old.get("title"), item.get("title"))) {
                array.put(new JSONObject(old));
            }
        }
        array.put(new JSONObject(item));
        prefs(context).edit().putString(KEY_SEARCH, array.toString()).apply();
    }

    /** Oldest first, as the history list appends: maps with "title" and "time". */
    public static ArrayList<HashMap<String, String>> getSearchHistory(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            // A missing key parses as an empty array. Stored text that is not an array of objects
            // throws, and the catch then returns an empty list rather than a partial one.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_SEARCH, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                // optString gives an empty string for a missing title or time.
                map.put("title", o.optString("title"));
                map.put("time", o.optString("time"));
                list.add(map);
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    public static void clearSearchHistory(Context context) {
        // Removes the whole key, so the next read falls back to the empty array.
        prefs(context).edit().remove(KEY_SEARCH).apply();
    }

    private static Date parseNetTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // A new formatter is made on each call, so no formatter instance is shared between
            // threads. parse reads from the start and may leave trailing text unread, so a time
            // with a T separator and fractional seconds still parses; text that does not fit gives
            // null.
            return new SimpleDateFormat(NET_TIME, Locale.CHINA).parse(time.replace('T', ' '));
        } catch (ParseException e) {
            return null;
        }
    }

    /** A server time (yyyy-MM-dd HH:mm:ss) as shown to the user: yyyy.MM.dd HH:mm. */
    public static String formatNetTime(String time) {
        Date date = parseNetTime(time);
        return date == null ? "" : new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).format(date);
    }

    /** Whether now is already past the given server time (e.g. a seckill has started). */
    public static boolean laterThanNow(String time) {
        Date date = parseNetTime(time);
        // The exact moment counts as passed; an unparseable time never counts as passed.
        return date != null && System.currentTimeMillis() >= date.getTime();
    }

    /** Milliseconds from now until the given server time; negative once it has passed. */
    public static long intervalBeginNow(String time) {
        Date date = parseNetTime(time);
        // An unparseable time gives 0, the same as a time exactly now.
        return date == null ? 0 : date.getTime() - System.currentTimeMillis();
    }

    public static String timeDateWithFormat(String time, String pattern) {
        Date date = parseNetTime(time);
        // pattern is any SimpleDateFormat pattern, applied in the China locale.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** A server time for a list row: "刚刚", "n分钟前", "n小时前", or the date (with the time when withTime). */
    public static String timeDate(String time, boolean withTime) {
        Date date = parseNetTime(time);
        if (date == null) {
            return "";
        }
        // Whole minutes elapsed, truncated toward zero. 59 seconds gives 0 and 刚刚, 90 minutes
        // gives 1小时前 (90 / 60 = 1), and a time up to a minute ahead also truncates to 0 and shows
        // 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes >= 0 && minutes < 1) {
            return "刚刚";
        } else if (minutes >= 0 && minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes >= 0 && minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        // Reached for a day or more ago, or for more than a minute ahead, where minutes is
        // negative; no year is shown.
        return new SimpleDateFormat(withTime ? "MM-dd HH:mm" : "MM-dd", Locale.CHINA).format(date);
    }

    public static String inputStreamToStriing(InputStream is) throws IOException {
        // Decodes as UTF-8 whatever the platform default is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops each line ending, so every line, the last included, gets one \n; CRLF
            // input comes back with \n only.
            sb.append(line).append('\n');
        }
        // On a normal return, closing the reader also closes the stream passed in.
        reader.close();
        return sb.toString();
    }
}
