package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * Which recommendation lists a product page shows under the comments, and their titles.
 */
public class ProductTemplateInfo {
    private String guessTitle;
    private String hotTitle;

    public ProductTemplateInfo(JSONObject jsonObj) {
        guessTitle = jsonObj.optString("GUESS_TITLE");
        hotTitle = jsonObj.optString("HOT_TITLE");
    }

    public String getGuessTitle() {
        return guessTitle;
    }

    public String getHotTitle() {
        return hotTitle;
    }
}
