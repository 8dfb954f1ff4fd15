/*
 * The home area of the backend stand-in: template pages by code (TemplateFilter: the home tab,
 * articles, member equity, linked pages), the start-up pop-up (PRELOAD_VIEW, added to
 * PreloadFilter's reply) and the shopping bag's list (CartFilter, the rows CartAdd keeps in
 * "carts"). Data: stubs/server/data/home.json, with the catalogue's products and seckills; the
 * images it names ("{server}files/...") are drawn at start and served under /files/.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFunctions {

    private static final Pattern EQUITY = Pattern.compile("EQUITY_MEMBER_LV(\\d+)");

    public static void register(MallServer server) {
        ProductFunctions.drawImages(server, server.table("templates"), server.table("member_equities"), server.table("popups"));
        server.register("TemplateFilter", (req, userId) -> template(server, req.getString("CODE")));
        server.register("CartFilter", (req, userId) -> cart(server, userId));
    }

    /** The page a code names, its sections filled from the catalogue. */
    static JSONObject template(MallServer server, String code) throws MallServer.ApiError {
        JSONObject page = code == null ? null : LoginFunctions.find(server.table("templates"), "CODE", code);
        Matcher equity = EQUITY.matcher(code == null ? "" : code);
        if (page == null && equity.matches()) {
            page = equityPage(server, code, Integer.parseInt(equity.group(1)));
        }
        if (page == null) {
            throw new MallServer.ApiError(404, "页面不存在");
        }
        page = JSON.parseObject(page.toJSONString());
        JSONArray modules = new JSONArray();
        for (Object o : page.getJSONArray("MODULES")) {
            JSONObject module = (JSONObject) o;
            if ("THUMB".equals(module.getString("TYPE")) && !thumb(server, module)
                    || "SECKILL".equals(module.getString("TYPE")) && !seckill(server, module)) {
                continue;
            }
            modules.add(module);
        }
        page.put("MODULES", modules);
        return page;
    }

    /** The equities of every grade up to the member's, one image section each (opening its page). */
    private static JSONObject equityPage(MallServer server, String code, int grade) {
        JSONArray modules = new JSONArray();
        for (Object o : server.table("member_equities")) {
            JSONObject equity = (JSONObject) o;
            if (equity.getIntValue("GRADE_LEVEL") <= grade) {
                JSONObject item = new JSONObject(true);
                item.put("MEDIA_URL", equity.getString("MEDIA_URL"));
                item.put("PAGE_URL", equity.getString("PAGE_URL"));
                JSONArray items = new JSONArray();
                items.add(item);
                modules.add(new JSONObject(true).fluentPut("TYPE", "IMAGE")
                        .fluentPut("TITLE", equity.getString("NAME")).fluentPut("ITEM_ARR", items));
            }
        }
        return new JSONObject(true).fluentPut("CODE", code).fluentPut("TITLE", "会员权益").fluentPut("MODULES", modules);
    }

    /** One product's showcase: its pictures and the name, price and id of the buy button. */
    private static boolean thumb(MallServer server, JSONObject module) {
        JSONObject product = LoginFunctions.find(server.table("products"), "ID", module.getString("PRODUCT_ID"));
        if (product == null) {
            return false;
        }
        JSONArray pictures = product.getJSONArray("SLIDE_ARR");
        JSONArray items = new JSONArray();
        for (Object url : pictures == null || pictures.isEmpty() ? new JSONArray().fluentAdd(product.getString("COVER")) : pictures) {
            items.add(new JSONObject().fluentPut("MEDIA_URL", url));
        }
        module.put("ITEM_ARR", items);
        module.put("BUTTON_PARAM", new JSONObject(true).fluentPut("NAME", product.getString("NAME"))
                .fluentPut("PRICE", product.getDoubleValue("SALE_PRICE")).fluentPut("ID", product.getIntValue("ID")).toJSONString());
        return true;
    }

    /**
     * The seckill running now (counting down to its end) or else the next one (counting down to
     * its start), with its products at the seckill price; false when there is none.
     */
    private static boolean seckill(MallServer server, JSONObject module) {
        long now = System.currentTimeMillis();
        JSONObject period = null;
        for (Object o : server.table("seckillPeriods")) {
            JSONObject p = (JSONObject) o;
            long start = SearchFunctions.time(p.getString("START_TIME"));
            if (start <= now && now < SearchFunctions.time(p.getString("END_TIME"))) {
                period = p;
                break;
            } else if (start > now && (period == null || start < SearchFunctions.time(period.getString("START_TIME")))) {
                period = p;
            }
        }
        if (period == null) {
            return false;
        }
        long start = SearchFunctions.time(period.getString("START_TIME"));
        module.put("TIME", String.valueOf(start <= now ? SearchFunctions.time(period.getString("END_TIME")) : start));
        JSONArray products = new JSONArray();
        for (Object o : server.table("seckillProducts")) {
            JSONObject item = (JSONObject) o;
            JSONObject product = LoginFunctions.find(server.table("products"), "ID", item.getString("PRODUCT_CLS_ID"));
            if (product != null && period.getString("ID").equals(item.getString("MIAOSHA_ID"))) {
                products.add(new JSONObject(true).fluentPut("ID", product.getIntValue("ID"))
                        .fluentPut("NAME", product.getString("NAME")).fluentPut("COVER", product.getString("COVER"))
                        .fluentPut("SALE_PRICE", item.getDoubleValue("PRICE")).fluentPut("PRICE", product.getDoubleValue("SALE_PRICE")));
            }
        }
        module.put("PRODUCTS", products);
        return true;
    }

    /** The preload settings with the pop-up whose time window holds now (none: no PRELOAD_VIEW). */
    static JSONObject preload(MallServer server) {
        JSONObject data = new JSONObject(true);
        data.putAll(server.db.getJSONObject("preload"));
        long now = System.currentTimeMillis();
        for (Object o : server.table("popups")) {
            JSONObject popup = (JSONObject) o;
            if (SearchFunctions.time(popup.getString("START_TIME")) <= now && now < SearchFunctions.time(popup.getString("END_TIME"))) {
                data.put("PRELOAD_VIEW", popup);
                break;
            }
        }
        return data;
    }

    /** The user's bag: each row with the product's name, the spec (colour and size) and a picture. */
    static JSONArray cart(MallServer server, String userId) throws MallServer.ApiError {
        if (userId.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
        JSONArray rows = new JSONArray();
        for (Object o : server.table("carts")) {
            JSONObject cart = (JSONObject) o;
            if (!userId.equals(cart.getString("USER_ID"))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.putAll(cart);
            JSONObject product = LoginFunctions.find(server.table("products"), "ID", cart.getString("PRODUCT_CLS_ID"));
            JSONObject sku = product == null ? null : LoginFunctions.find(product.getJSONArray("SIZE_ARR"), "ID", cart.getString("PRODUCT_ID"));
            JSONObject color = sku == null ? null : LoginFunctions.find(product.getJSONArray("COLOR_ARR"), "ID", sku.getString("COLOR_ID"));
            row.put("SPEC", (color == null ? "" : color.getString("NAME") + " ") + (sku == null ? "" : sku.getString("SPEC_NAME")));
            String cover = product == null ? "" : product.getString("COVER");
            cover = color != null && color.getString("COVER") != null && !color.getString("COVER").isEmpty() ? color.getString("COVER") : cover;
            row.put("COVER", cover);
            rows.add(row);
        }
        return rows;
    }
}
