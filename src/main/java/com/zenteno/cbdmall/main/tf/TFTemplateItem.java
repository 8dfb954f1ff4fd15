package com.zenteno.cbdmall.main.tf;

import org.json.JSONObject;

/**
 * One item of a template section (an image with where a tap leads): MEDIA_URL, a web page
 * (PAGE_URL, may hold "{user}"), or an in-app target (SUB_PAGE_URL_TYPE and PAGE_PARAM, see
 * TemplateJumpParser). A section's own "more" target is read the same way from the section.
 */
public class TFTemplateItem {

    private String mediaUrl;
    private String pageUrl;
    private int subPageUrlType;
    private String pageParam;

    public TFTemplateItem(JSONObject obj) {
        mediaUrl = obj.optString("MEDIA_URL");
        pageUrl = obj.optString("PAGE_URL");
        subPageUrlType = obj.optInt("SUB_PAGE_URL_TYPE");
        pageParam = obj.optString("PAGE_PARAM");
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getSubPageUrlType() {
        return subPageUrlType;
    }

    public String getPageParam() {
        return pageParam;
    }
}
