/*
 * Builds one review from a server JSON object, reading every field once in the constructor and
 * keeping it for the getters. Missing keys fall back to optString's empty text, to false, or to
 * five stars. The content is URL-decoded, colour and spec are joined into one sku label, and only
 * media entries with a non-empty URL are kept, in order.
 */
package com.zenteno.cbdmall.product.tf;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * One review of a product: stars (1-5), text, photos, the sku bought and who wrote it
 * (anonymous reviews hide the name).
 */
public class ProductCommentInfo {
    private String nickName;
    private boolean anonymous;
    private int satisfactionIndex;
    private String content;
    private String createDate;
    private String skuName;
    private ArrayList<String> mediaArr = new ArrayList<>();

    public ProductCommentInfo(JSONObject jsonObj) {
        nickName = jsonObj.optString("NICK_NAME");
        anonymous = jsonObj.optBoolean("IS_ANONYMOUS");
        // A review without SATISFACTION_INDEX counts as five stars.
        satisfactionIndex = jsonObj.optInt("SATISFACTION_INDEX", 5);
        content = decode(jsonObj.optString("CONTENT"));
        createDate = jsonObj.optString("CREATE_DATE");
        // Trimming drops the joining space when one side is empty: colour "Red" with no spec gives
        // "Red", and both empty give "".
        skuName = (jsonObj.optString("COLOR_NAME") + " " + jsonObj.optString("SPEC_NAME")).trim();
        JSONArray media = jsonObj.optJSONArray("MEDIA_LIST");
        // A missing MEDIA_LIST leaves mediaArr empty instead of failing.
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject item = media.optJSONObject(i);
            if (item != null && !TextUtils.isEmpty(item.optString("MEDIA_URL"))) {
                mediaArr.add(item.optString("MEDIA_URL"));
            }
        }
    }

    /** Reviews are sent URL-encoded (CommentAdd); plain text passes through unchanged. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public String getNickName() {
        // The anonymous flag and an empty nickname both give the same placeholder name.
        return anonymous || TextUtils.isEmpty(nickName) ? "匿名用户" : nickName;
    }

    public int getSatisfactionIndex() {
        return satisfactionIndex;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getSkuName() {
        return skuName;
    }

    /**
     * Returns the list itself, so a caller's changes show in this review.
     */
    public ArrayList<String> getMediaArr() {
        return mediaArr;
    }
}
