/*
 * The backend stand-in's search and seckill functions: ProductSearch (the products whose name or
 * description holds KEY_WORDS, paged from 0), SeckillTimeFilter (the seckill periods, running or
 * upcoming, by start) and SeckillProductFilter (a period's products), from the data's
 * "seckillPeriods" {ID, START_TIME, END_TIME} and "seckillProducts" {ID, MIAOSHA_ID,
 * PRODUCT_CLS_ID, PRICE, QTY, LOCKED_QTY, ORDER_MAX_QTY} and the current time.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFunctions {

    public static void register(MallServer server) {
        server.register("ProductSearch", (request, userId) -> {
            String words = request.getString("KEY_WORDS") == null ? "" : request.getString("KEY_WORDS").trim().toLowerCase();
            JSONArray found = new JSONArray();
            JSONArray products = server.table("products");
            for (int i = 0; i < products.size() && !words.isEmpty(); i++) {
                JSONObject product = products.getJSONObject(i);
                String text = (product.getString("NAME") + " " + product.getString("DESCRIBE")).toLowerCase();
                if (text.contains(words)) {
                    found.add(ClassifyFunctions.gridProduct(server, product, userId));
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("PRODUCTS", MallServer.page(found, request, 0));
            return data;
        });
        server.register("SeckillTimeFilter", (request, userId) -> {
            long now = System.currentTimeMillis();
            List<JSONObject> periods = new ArrayList<>();
            for (Object o : server.table("seckillPeriods")) {
                JSONObject row = (JSONObject) o;
                if (time(row.getString("END_TIME")) > now) {
                    JSONObject period = new JSONObject(true);
                    period.put("ID", row.getIntValue("ID"));
                    period.put("START_DATE", time(row.getString("START_TIME")));
                    period.put("END_DATE", time(row.getString("END_TIME")));
                    periods.add(period);
                }
            }
            periods.sort((a, b) -> Long.compare(a.getLongValue("START_DATE"), b.getLongValue("START_DATE")));
            return new JSONArray(new ArrayList<>(periods));
        });
        server.register("SeckillProductFilter", (request, userId) -> {
            String id = request.getString("MIAOSHA_ID");
            if (id == null || find(server.table("seckillPeriods"), id.trim()) == null) {
                throw new MallServer.ApiError(404, "秒杀场次不存在");
            }
            JSONArray rows = new JSONArray();
            for (Object o : server.table("seckillProducts")) {
                JSONObject item = (JSONObject) o;
                JSONObject product = ClassifyFunctions.product(server, item.getIntValue("PRODUCT_CLS_ID"));
                if (product == null || !id.trim().equals(item.getString("MIAOSHA_ID"))) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                for (String key : new String[]{"ID", "MIAOSHA_ID", "PRODUCT_CLS_ID", "PRICE", "ORDER_MAX_QTY", "SHARE_COUPON", "QTY", "LOCKED_QTY"}) {
                    row.put(key, item.get(key) == null ? 0 : item.get(key));
                }
                row.put("ORIGIN_PRODUCT_PRICE", product.getDoubleValue("SALE_PRICE"));
                row.put("COVER", product.getString("COVER") == null ? "" : product.getString("COVER"));
                row.put("PRODUCT_NAME", product.getString("NAME"));
                rows.add(row);
            }
            return rows;
        });
    }

    private static JSONObject find(JSONArray rows, String id) {
        for (Object o : rows) {
            if (id.equals(((JSONObject) o).getString("ID"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A data time (yyyy-MM-dd HH:mm:ss) in epoch ms; 0 when absent or malformed. */
    static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The product's seckill price while a period holding it is running, else 0. */
    static double runningSeckillPrice(MallServer server, int productId) {
        long now = System.currentTimeMillis();
        for (Object o : server.table("seckillProducts")) {
            JSONObject item = (JSONObject) o;
            JSONObject period = find(server.table("seckillPeriods"), item.getString("MIAOSHA_ID"));
            if (item.getIntValue("PRODUCT_CLS_ID") == productId && period != null
                    && time(period.getString("START_TIME")) <= now && now < time(period.getString("END_TIME"))) {
                return item.getDoubleValue("PRICE");
            }
        }
        return 0;
    }
}
