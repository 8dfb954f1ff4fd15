/*
 * The backend stand-in's category functions: CategoryNavFilter (the category tree built from the
 * data's flat "categories" rows, with each top category's NODE_HEIGHT), CategoryProductFilter and
 * ProductFilter (a category's products grouped by topic - the category and each category below it
 * - sortable, paged from 0; the first also sends the parent category with its children) and
 * CouponProductFilter (the products of a list of ids). Products come from the "products" data;
 * a brand-shop category (IS_BRAND_SHOP 1) has its store's id, as the classify tab opens the store
 * with the category's id. Category pictures ("{server}files/...") are drawn like the catalogue's.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ClassifyFunctions {

    /** The keys SORT_BY may name: sale price, pieces sold (SOLD_COUNT) and id (newer is higher). */
    static final String[] SORT_KEYS = {"SALE_PRICE", "SOLD_COUNT", "ID"};

    public static void register(MallServer server) {
        ProductFunctions.drawImages(server, server.table("categories"));
        server.register("CategoryNavFilter", (request, userId) -> {
            JSONArray tops = children(server, 0);
            for (int i = 0; i < tops.size(); i++) {
                tops.getJSONObject(i).put("NODE_HEIGHT", height(tops.getJSONObject(i)));
            }
            JSONObject data = new JSONObject(true);
            data.put("CATEGORIES", tops);
            return data;
        });
        server.register("CategoryProductFilter", (request, userId) -> {
            JSONObject category = category(server, request.getString("CATEGORY_ID"));
            JSONArray parents = new JSONArray();
            JSONObject parent = find(server, category.getString("PARENT_ID"));
            if (parent != null) {
                parents.add(node(server, parent));
            }
            JSONObject data = new JSONObject(true);
            data.put("CATEGORIES", parents);
            data.put("CATEGORY_TOPIC", topics(server, category, request, userId));
            return data;
        });
        server.register("ProductFilter", (request, userId) -> {
            JSONObject data = new JSONObject(true);
            data.put("CATEGORY_TOPIC", topics(server, category(server, request.getString("CATEGORY_ID")), request, userId));
            return data;
        });
        server.register("CouponProductFilter", (request, userId) -> {
            JSONArray ids = request.getJSONArray("PRODUCT_CLS_ID_LIST");
            JSONArray rows = new JSONArray();
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject product = product(server, ids.getIntValue(i));
                if (product != null) {
                    rows.add(gridProduct(server, product, userId));
                }
            }
            return rows;
        });
    }

    /** The category row the request's id names; a missing or unknown id is an error. */
    private static JSONObject category(MallServer server, String id) throws MallServer.ApiError {
        if (id == null || id.trim().isEmpty()) {
            throw new MallServer.ApiError(400, "缺少分类id");
        }
        JSONObject row = find(server, id.trim());
        if (row == null) {
            throw new MallServer.ApiError(404, "分类不存在");
        }
        return row;
    }

    private static JSONObject find(MallServer server, String id) {
        JSONArray rows = server.table("categories");
        for (int i = 0; i < rows.size(); i++) {
            if (id.equals(rows.getJSONObject(i).getString("ID"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** A category as the app reads it, with its children below it. */
    private static JSONObject node(MallServer server, JSONObject row) {
        JSONObject node = new JSONObject(true);
        for (String key : new String[]{"ID", "PARENT_ID", "NAME", "CODE", "PATTEN_CODE", "COVER", "FLAT_URL"}) {
            node.put(key, row.get(key) == null ? "" : row.get(key));
        }
        node.put("IS_BRAND_SHOP", row.getIntValue("IS_BRAND_SHOP"));
        node.put("CHILDREN", children(server, row.getIntValue("ID")));
        return node;
    }

    private static JSONArray children(MallServer server, int parentId) {
        JSONArray out = new JSONArray();
        JSONArray rows = server.table("categories");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getIntValue("PARENT_ID") == parentId) {
                out.add(node(server, rows.getJSONObject(i)));
            }
        }
        return out;
    }

    /** Levels from this node down: 1 for a leaf, 3 for a category with grandchildren. */
    private static int height(JSONObject node) {
        int below = 0;
        JSONArray children = node.getJSONArray("CHILDREN");
        for (int i = 0; i < children.size(); i++) {
            below = Math.max(below, height(children.getJSONObject(i)));
        }
        return below + 1;
    }

    /**
     * The page's products as topics: one per category (the given one, then those below it, tree
     * order), each topic's products in the asked order; only topics with products on the page.
     */
    private static JSONArray topics(MallServer server, JSONObject category, JSONObject request, String userId)
            throws MallServer.ApiError {
        Comparator<JSONObject> order = order(request);
        List<JSONObject> nodes = new ArrayList<>();
        collect(server, category, nodes);
        JSONArray all = new JSONArray();
        List<JSONObject> owners = new ArrayList<>();
        JSONArray products = server.table("products");
        for (JSONObject node : nodes) {
            List<JSONObject> own = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                if (products.getJSONObject(i).getIntValue("CATEGORY_ID") == node.getIntValue("ID")) {
                    own.add(products.getJSONObject(i));
                }
            }
            if (order != null) {
                own.sort(order);
            }
            for (JSONObject product : own) {
                all.add(product);
                owners.add(node);
            }
        }
        int size = request.containsKey("PAGE_SIZE") ? request.getIntValue("PAGE_SIZE") : 20;
        int first = Math.max(0, request.getIntValue("PAGE_INDEX")) * size;
        JSONArray page = MallServer.page(all, request, 0);
        JSONArray topics = new JSONArray();
        JSONObject topic = null;
        for (int i = 0; i < page.size(); i++) {
            JSONObject owner = owners.get(first + i);
            if (topic == null || topic.getIntValue("ID") != owner.getIntValue("ID")) {
                topic = new JSONObject(true);
                topic.put("ID", owner.getIntValue("ID"));
                topic.put("NAME", owner.getString("NAME"));
                topic.put("PRODUCTS", new JSONArray());
                topics.add(topic);
            }
            topic.getJSONArray("PRODUCTS").add(gridProduct(server, page.getJSONObject(i), userId));
        }
        return topics;
    }

    private static void collect(MallServer server, JSONObject category, List<JSONObject> into) {
        into.add(category);
        JSONArray rows = server.table("categories");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getIntValue("PARENT_ID") == category.getIntValue("ID")) {
                collect(server, rows.getJSONObject(i), into);
            }
        }
    }

    /** SORT_BY's order (IS_ASC 1 ascending, else descending), or null for the data's order. */
    private static Comparator<JSONObject> order(JSONObject request) throws MallServer.ApiError {
        String key = request.getString("SORT_BY");
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (!java.util.Arrays.asList(SORT_KEYS).contains(key)) {
            throw new MallServer.ApiError(400, "不支持的排序方式");
        }
        Comparator<JSONObject> up = Comparator.comparingDouble(p -> "SOLD_COUNT".equals(key) ? soldCount(p) : p.getDoubleValue(key));
        return request.getIntValue("IS_ASC") == 1 ? up : up.reversed();
    }

    static JSONObject product(MallServer server, int id) {
        JSONArray products = server.table("products");
        for (int i = 0; i < products.size(); i++) {
            if (products.getJSONObject(i).getIntValue("ID") == id) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** A product as the grids show it (ShopItemInfo's keys). */
    static JSONObject gridProduct(MallServer server, JSONObject product, String userId) {
        JSONObject item = new JSONObject(true);
        int id = product.getIntValue("ID");
        item.put("ID", id);
        for (String key : new String[]{"NAME", "DESCRIBE", "COVER"}) {
            item.put(key, product.getString(key) == null ? "" : product.getString(key));
        }
        item.put("SALE_PRICE", product.getDoubleValue("SALE_PRICE"));
        item.put("MINI_PRICE", miniPrice(product));
        double seckillPrice = SearchFunctions.runningSeckillPrice(server, id);
        item.put("IS_SECKILL", seckillPrice > 0 ? 1 : 0);
        item.put("SECKILL_PRICE", seckillPrice);
        JSONObject presale = product.getJSONObject("PRESALE_INFO");
        boolean presaleOn = presale != null && SearchFunctions.time(presale.getString("END_TIME")) > System.currentTimeMillis();
        item.put("PRESALE_INFO", presaleOn ? presale : null);
        item.put("GIFT_RULE", product.getJSONObject("GIFT_RULE"));
        item.put("TAG_ARR", product.getJSONArray("TAG_ARR") == null ? new JSONArray() : product.getJSONArray("TAG_ARR"));
        item.put("IN_MEMBER_STORE", inMemberStore(server, id, userId) ? 1 : 0);
        return item;
    }

    /** Whether the signed-in shop owner has put the product in the store (MembershopProdAdd). */
    private static boolean inMemberStore(MallServer server, int productId, String userId) {
        JSONObject user = LoginFunctions.find(server.table("users"), "USER_ID", userId);
        int shopId = user == null ? 0 : user.getIntValue("SHOP_ID");
        for (Object o : server.table("member_store_products")) {
            JSONObject pick = (JSONObject) o;
            if (shopId > 0 && pick.getIntValue("MEMBER_SELLER_ID") == shopId && pick.getIntValue("PRODUCT_CLS_ID") == productId) {
                return true;
            }
        }
        return false;
    }

    /** The lowest cost (PRODUCT_PRICE) of the product's skus; the sale price when it has none. */
    private static double miniPrice(JSONObject product) {
        double mini = product.getDoubleValue("SALE_PRICE");
        JSONArray sizes = product.getJSONArray("SIZE_ARR");
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            mini = i == 0 ? sizes.getJSONObject(i).getDoubleValue("PRODUCT_PRICE")
                    : Math.min(mini, sizes.getJSONObject(i).getDoubleValue("PRODUCT_PRICE"));
        }
        return mini;
    }

    /** The pieces sold over all of the product's skus. */
    private static int soldCount(JSONObject product) {
        int sold = 0;
        JSONArray sizes = product.getJSONArray("SIZE_ARR");
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            sold += sizes.getJSONObject(i).getIntValue("SALE_QTY");
        }
        return sold;
    }
}
