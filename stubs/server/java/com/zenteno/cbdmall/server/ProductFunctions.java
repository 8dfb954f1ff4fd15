/*
 * The product area of the backend stand-in: a product's detail with its running event (seckill,
 * funding, presale), fundings, the shopping bag, reviews, platform coupons, favourites,
 * recommendations and stores. Data: stubs/server/data/products.json; its images are drawn here and
 * served under /files/.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ProductFunctions {

    private final MallServer server;

    private ProductFunctions(MallServer server) {
        this.server = server;
    }

    public static void register(MallServer server) {
        ProductFunctions f = new ProductFunctions(server);
        drawImages(server, server.table("stores"), server.table("products"), server.table("productComments"));
        server.register("ProductDetailFilter", (req, user) -> f.detail(f.product(req.getString("PROD_CLS_ID"))));
        server.register("FundingFilter", (req, user) -> f.fundings(req));
        server.register("CartAdd", f::cartAdd);
        server.register("CommentFilter", (req, user) -> f.comments(req));
        server.register("CouponPlatFilter", f::coupons);
        server.register("CouponAdd", f::couponAdd);
        server.register("FavoriteProductFilter", (req, user) -> f.favorite(req, user, 0));
        server.register("FavoriteProductAdd", (req, user) -> f.favorite(req, user, 1));
        server.register("FavoriteProductRemove", (req, user) -> f.favorite(req, user, -1));
        server.register("ProductGuessFilter", (req, user) -> f.guess(req));
        server.register("StoreFilter", (req, user) -> f.store(req.getString("STORE_ID")));
    }

    /** The images the tables' "{server}files/..." URLs name, served under /files/: a plain square, its colour from its name. */
    static void drawImages(MallServer server, Object... tables) {
        Matcher m = Pattern.compile("\\{server\\}files/([^\"]+)").matcher(JSON.toJSONString(tables));
        while (m.find()) {
            BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((m.group(1).hashCode() & 0xff) / 255f, 0.35f, 0.9f));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.files.put(m.group(1), out.toByteArray());
        }
    }

    // ---------------------------------------------------------------- lookups

    private static JSONObject find(JSONArray rows, String key, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject product(String id) throws MallServer.ApiError {
        if (id == null || id.isEmpty()) {
            throw new MallServer.ApiError(400, "商品id不能为空");
        }
        JSONObject p = find(server.table("products"), "ID", id);
        if (p == null) {
            throw new MallServer.ApiError(404, "商品不存在或已下架");
        }
        return p;
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** 0 before the start, 1 while running, 2 once ended. */
    private static int status(JSONObject row) {
        long now = System.currentTimeMillis();
        return now < time(row.getString("START_TIME")) ? 0 : now < time(row.getString("END_TIME")) ? 1 : 2;
    }

    /** The product's seckill entry that has not ended yet, with its period's times. */
    private JSONObject seckill(int productId) {
        for (Object o : server.table("seckillProducts")) {
            JSONObject entry = (JSONObject) o;
            JSONObject period = find(server.table("seckillPeriods"), "ID", entry.get("MIAOSHA_ID"));
            if (entry.getIntValue("PRODUCT_CLS_ID") == productId && period != null && status(period) < 2) {
                JSONObject s = (JSONObject) entry.clone();
                s.put("START_TIME", period.getString("START_TIME"));
                s.put("END_TIME", period.getString("END_TIME"));
                return s;
            }
        }
        return null;
    }

    private JSONObject funding(JSONObject row) {
        JSONObject f = (JSONObject) row.clone();
        f.put("STATUS", status(row));
        return f;
    }

    private JSONObject storeInfo(Object storeId) throws MallServer.ApiError {
        JSONObject s = find(server.table("stores"), "ID", storeId);
        if (s == null) {
            throw new MallServer.ApiError(404, "店铺不存在");
        }
        int count = 0;
        for (Object o : server.table("products")) {
            count += String.valueOf(((JSONObject) o).get("STORE_ID")).equals(String.valueOf(storeId)) ? 1 : 0;
        }
        JSONObject info = new JSONObject(true);
        info.put("STORE_ID", String.valueOf(s.get("ID")));
        info.put("STORE_NAME", s.getString("NAME"));
        info.put("COVER", s.getString("COVER"));
        info.put("DESCRIBE", s.getString("DESCRIBE"));
        info.put("PRODUCT_COUNT", count);
        return info;
    }

    private List<JSONObject> productComments(int productId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.table("productComments")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("PRODUCT_CLS_ID") == productId) {
                JSONObject row = (JSONObject) c.clone();
                JSONObject user = find(server.table("users"), "USER_ID", c.getString("USER_ID"));
                row.put("NICK_NAME", user == null ? "" : user.getString("NICK_NAME"));
                row.put("PORTRAIT", user == null ? "" : user.getString("PORTRAIT"));
                list.add(row);
            }
        }
        list.sort(Comparator.comparing((JSONObject c) -> String.valueOf(c.getString("CREATE_DATE"))).reversed());
        return list;
    }

    // ---------------------------------------------------------------- functions

    /**
     * The product with what is computed for now: colour names on its skus, the event that sets
     * its skus' event price (a running seckill, else a running funding, else its presale;
     * EVENT_TYPE 2, otherwise 1 and the sale price), store, sold count and reviews.
     */
    JSONObject detail(JSONObject p) throws MallServer.ApiError {
        JSONObject d = (JSONObject) p.clone();
        int id = p.getIntValue("ID");
        Double eventPrice = null;
        JSONObject seckill = seckill(id);
        if (seckill != null) {
            d.put("MIAOSHA_DETAIL_ID", seckill.getIntValue("ID"));
            d.put("MIAOSHA_PRICE", seckill.getDoubleValue("PRICE"));
            d.put("MIAOSHA_START_TIME", seckill.getString("START_TIME"));
            d.put("MIAOSHA_END_TIME", seckill.getString("END_TIME"));
            eventPrice = status(seckill) == 1 ? seckill.getDouble("PRICE") : null;
        }
        for (Object o : server.table("fundings")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("PRODUCT_CLS_ID") == id && status(f) == 1) {
                d.put("FUNDING_PRICE", f.getDoubleValue("FUNDING_PRICE"));
                eventPrice = eventPrice == null ? f.getDouble("FUNDING_PRICE") : eventPrice;
            }
        }
        JSONObject presale = p.getJSONObject("PRESALE_INFO");
        if (presale != null && status(presale) == 2) {
            d.remove("PRESALE_INFO");
        } else if (presale != null && eventPrice == null) {
            eventPrice = presale.getDouble("PRESALE_PRICE");
        }
        d.put("EVENT_TYPE", eventPrice == null ? 1 : 2);
        JSONArray sizes = new JSONArray();
        int sold = 0;
        for (Object o : p.getJSONArray("SIZE_ARR")) {
            JSONObject size = (JSONObject) ((JSONObject) o).clone();
            JSONObject color = find(p.getJSONArray("COLOR_ARR"), "ID", size.get("COLOR_ID"));
            size.put("COLOR_NAME", color == null ? "" : color.getString("NAME"));
            size.put("EVENT_PRICE", eventPrice == null ? size.getDoubleValue("SALE_PRICE") : eventPrice);
            sold += size.getIntValue("SALE_QTY");
            sizes.add(size);
        }
        d.put("SIZE_ARR", sizes);
        d.put("SOLD_COUNT", sold);
        d.put("STORE_INFO", storeInfo(p.get("STORE_ID")));
        List<JSONObject> comments = productComments(id);
        d.put("COMMENT_COUNT", comments.size());
        d.put("PRODUCT_COMMENT", comments.isEmpty() ? null : comments.get(0));
        return d;
    }

    /** IS_CURRENT: just the funding FUNDING_ID names; otherwise every funding of its product. */
    JSONArray fundings(JSONObject req) {
        JSONArray out = new JSONArray();
        JSONObject current = find(server.table("fundings"), "ID", req.get("FUNDING_ID"));
        if (current == null) {
            return out;
        }
        for (Object o : server.table("fundings")) {
            JSONObject f = (JSONObject) o;
            if (f == current || !req.getBooleanValue("IS_CURRENT")
                    && f.getIntValue("PRODUCT_CLS_ID") == current.getIntValue("PRODUCT_CLS_ID")) {
                out.add(funding(f));
            }
        }
        return out;
    }

    /**
     * Puts QTY of a sku into the user's bag (merged with what is there), within the sku's stock
     * and the product's purchase limit per user. DATA: how many the bag then holds.
     */
    JSONObject cartAdd(JSONObject req, String userId) throws MallServer.ApiError {
        if (userId.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
        JSONObject p = product(req.getString("PRODUCT_CLS_ID"));
        JSONObject sku = find(p.getJSONArray("SIZE_ARR"), "ID", req.get("PRODUCT_ID"));
        if (sku == null) {
            throw new MallServer.ApiError(404, "商品规格不存在");
        }
        int qty = req.getIntValue("QTY");
        if (qty < 1) {
            throw new MallServer.ApiError(400, "购买数量不正确");
        }
        JSONArray carts = server.table("carts");
        JSONObject row = null;
        int inBagOfProduct = 0;
        int inBag = 0;
        for (Object o : carts) {
            JSONObject c = (JSONObject) o;
            if (c.getString("USER_ID").equals(userId)) {
                inBag += c.getIntValue("QTY");
                if (c.getIntValue("PRODUCT_CLS_ID") == p.getIntValue("ID")) {
                    inBagOfProduct += c.getIntValue("QTY");
                    row = c.getIntValue("PRODUCT_ID") == sku.getIntValue("ID") ? c : row;
                }
            }
        }
        int stock = sku.getIntValue("LIST_QTY") - sku.getIntValue("SALE_QTY");
        if ((row == null ? 0 : row.getIntValue("QTY")) + qty > stock) {
            throw new MallServer.ApiError(400, stock > 0 ? "库存不足，仅剩" + stock + "件" : "该规格已售罄");
        }
        JSONObject rule = p.getJSONObject("GIFT_RULE");
        int limit = rule == null ? 0 : rule.getIntValue("LIMIT_QTY");
        if (limit > 0 && inBagOfProduct + qty > limit) {
            throw new MallServer.ApiError(400, "超出限购数量，每人限购" + limit + "件");
        }
        if (row == null) {
            row = new JSONObject(true);
            row.put("USER_ID", userId);
            for (String key : new String[]{"STORE_ID", "PRODUCT_ID", "PRODUCT_CLS_ID", "PROD_CLS_CODE", "COLOR_ID",
                    "SPEC_ID", "NAME", "PRICE", "MIAOSHA_DETAIL_ID", "SHARE_USER_ID"}) {
                if (req.containsKey(key)) {
                    row.put(key, req.get(key));
                }
            }
            row.put("QTY", 0);
            carts.add(row);
        }
        row.put("QTY", row.getIntValue("QTY") + qty);
        JSONObject data = new JSONObject();
        data.put("CART_QTY", inBag + qty);
        return data;
    }

    /** A product's reviews, newest first, paged from 0; TOTAL counts them all. */
    JSONObject comments(JSONObject req) {
        JSONArray all = new JSONArray();
        all.addAll(productComments(req.getIntValue("PRODUCT_CLS_ID")));
        JSONObject data = new JSONObject(true);
        data.put("TOTAL", all.size());
        data.put("LIST", MallServer.page(all, req, 0));
        return data;
    }

    /** The coupons that apply to a product (an empty list: to every product), marked when taken. */
    JSONArray coupons(JSONObject req, String userId) {
        JSONArray out = new JSONArray();
        for (Object o : server.table("coupons")) {
            JSONObject c = (JSONObject) o;
            JSONArray ids = c.getJSONArray("PRODUCT_CLS_ID_LIST");
            if (ids == null || ids.isEmpty() || ids.contains(req.getIntValue("PRODUCT_CLS_ID"))) {
                JSONObject row = (JSONObject) c.clone();
                row.put("USER_STATUS", taken(userId, c.getIntValue("ID")) ? 1 : 0);
                out.add(row);
            }
        }
        return out;
    }

    private boolean taken(String userId, int couponId) {
        for (Object o : server.table("userCoupons")) {
            JSONObject uc = (JSONObject) o;
            if (uc.getString("USER_ID").equals(userId) && uc.getIntValue("COUPON_ID") == couponId) {
                return true;
            }
        }
        return false;
    }

    JSONObject couponAdd(JSONObject req, String userId) throws MallServer.ApiError {
        if (userId.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
        int couponId = req.getIntValue("COUPON_ID");
        if (find(server.table("coupons"), "ID", couponId) == null) {
            throw new MallServer.ApiError(404, "优惠券不存在");
        }
        if (taken(userId, couponId)) {
            throw new MallServer.ApiError(400, "已领取过该优惠券");
        }
        JSONObject row = new JSONObject(true);
        row.put("USER_ID", userId);
        row.put("COUPON_ID", couponId);
        server.table("userCoupons").add(row);
        return row;
    }

    /**
     * Favourites of a product (FAVORITE_TYPE, 2 when not sent): change 0 reads TOTAL, 1 adds,
     * -1 removes.
     */
    JSONObject favorite(JSONObject req, String userId, int change) throws MallServer.ApiError {
        if (userId.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
        int productId = product(req.getString("PRODUCT_CLS_ID")).getIntValue("ID");
        int type = req.containsKey("FAVORITE_TYPE") ? req.getIntValue("FAVORITE_TYPE") : 2;
        JSONArray favorites = server.table("favorites");
        JSONObject row = null;
        for (Object o : favorites) {
            JSONObject f = (JSONObject) o;
            if (f.getString("USER_ID").equals(userId) && f.getIntValue("PRODUCT_CLS_ID") == productId
                    && f.getIntValue("FAVORITE_TYPE") == type) {
                row = f;
            }
        }
        if (change > 0 && row != null) {
            throw new MallServer.ApiError(400, "已收藏该商品");
        } else if (change < 0 && row == null) {
            throw new MallServer.ApiError(400, "未收藏该商品");
        } else if (change > 0) {
            row = new JSONObject(true);
            row.put("USER_ID", userId);
            row.put("PRODUCT_CLS_ID", productId);
            row.put("FAVORITE_TYPE", type);
            favorites.add(row);
        } else if (change < 0) {
            favorites.remove(row);
        }
        JSONObject data = new JSONObject();
        data.put("TOTAL", change == 0 ? (row == null ? 0 : 1) : (change > 0 ? 1 : 0));
        return data;
    }

    /** GUESS: other products of the category; HOT: the store's other products, best sellers first. */
    JSONObject guess(JSONObject req) throws MallServer.ApiError {
        JSONObject p = product(req.getString("PROD_CLS_ID"));
        List<JSONObject> same = new ArrayList<>();
        List<JSONObject> store = new ArrayList<>();
        for (Object o : server.table("products")) {
            JSONObject other = (JSONObject) o;
            if (other.getIntValue("ID") == p.getIntValue("ID")) {
                continue;
            }
            if (String.valueOf(other.get("CATEGORY_ID")).equals(req.getString("CATEGORY_ID"))) {
                same.add(other);
            }
            if (String.valueOf(other.get("STORE_ID")).equals(String.valueOf(p.get("STORE_ID")))) {
                store.add(other);
            }
        }
        store.sort(Comparator.comparingInt(ProductFunctions::soldOf).reversed());
        JSONObject data = new JSONObject(true);
        data.put("GUESS", brief(same));
        data.put("HOT", brief(store));
        return data;
    }

    private static int soldOf(JSONObject p) {
        int sold = 0;
        for (Object o : p.getJSONArray("SIZE_ARR")) {
            sold += ((JSONObject) o).getIntValue("SALE_QTY");
        }
        return sold;
    }

    private static JSONArray brief(List<JSONObject> products) {
        JSONArray out = new JSONArray();
        for (JSONObject p : products.subList(0, Math.min(6, products.size()))) {
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"ID", "NAME", "COVER", "SALE_PRICE"}) {
                item.put(key, p.get(key));
            }
            out.add(item);
        }
        return out;
    }

    JSONObject store(String storeId) throws MallServer.ApiError {
        if (storeId == null || storeId.isEmpty()) {
            throw new MallServer.ApiError(400, "店铺id不能为空");
        }
        return storeInfo(storeId);
    }
}
