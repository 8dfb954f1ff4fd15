/*
 * The backend stand-in's search and seckill functions: ProductSearch (the products whose name or
 * description holds KEY_WORDS, paged from 0), SeckillTimeFilter (the seckill periods, running or
 * upcoming) and SeckillProductFilter (a period's products). The data's "seckills" are daily
 * periods, {ID, START "HH:mm", END "HH:mm", PRODUCTS [...]}; each counts as its instance that is
 * running now or starts next.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class SearchFunctions {

    private static final long DAY = 24L * 3600 * 1000;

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
            JSONArray seckills = server.table("seckills");
            for (int i = 0; i < seckills.size(); i++) {
                long[] time = instance(seckills.getJSONObject(i), now);
                JSONObject period = new JSONObject(true);
                period.put("ID", seckills.getJSONObject(i).getIntValue("ID"));
                period.put("START_DATE", time[0]);
                period.put("END_DATE", time[1]);
                periods.add(period);
            }
            periods.sort((a, b) -> Long.compare(a.getLongValue("START_DATE"), b.getLongValue("START_DATE")));
            return new JSONArray(new ArrayList<>(periods));
        });
        server.register("SeckillProductFilter", (request, userId) -> {
            JSONObject seckill = seckill(server, request.getString("MIAOSHA_ID"));
            if (seckill == null) {
                throw new MallServer.ApiError(404, "秒杀场次不存在");
            }
            JSONArray rows = new JSONArray();
            JSONArray items = seckill.getJSONArray("PRODUCTS");
            for (int i = 0; items != null && i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject product = ClassifyFunctions.product(server, item.getIntValue("PRODUCT_CLS_ID"));
                if (product == null) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.putAll(item);
                row.put("MIAOSHA_ID", seckill.getIntValue("ID"));
                row.put("ORIGIN_PRODUCT_PRICE", product.getDoubleValue("SALE_PRICE"));
                row.put("COVER", product.getString("COVER"));
                row.put("PRODUCT_NAME", product.getString("NAME"));
                rows.add(row);
            }
            return rows;
        });
    }

    private static JSONObject seckill(MallServer server, String id) {
        JSONArray seckills = server.table("seckills");
        for (int i = 0; id != null && i < seckills.size(); i++) {
            if (id.trim().equals(seckills.getJSONObject(i).getString("ID"))) {
                return seckills.getJSONObject(i);
            }
        }
        return null;
    }

    /** Start and end (epoch ms) of the daily period's instance that is running at now or starts next. */
    static long[] instance(JSONObject seckill, long now) {
        LocalTime start = LocalTime.parse(seckill.getString("START"));
        long length = Duration.between(start, LocalTime.parse(seckill.getString("END"))).toMillis();
        if (length <= 0) {
            length += DAY;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = java.time.Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        long begin = 0;
        for (int day = -1; day <= 1; day++) {
            begin = today.plusDays(day).atTime(start).atZone(zone).toInstant().toEpochMilli();
            if (begin + length > now) {
                break;
            }
        }
        return new long[]{begin, begin + length};
    }

    /** The product's seckill price while a period holding it is running, else 0. */
    static double runningSeckillPrice(MallServer server, int productId) {
        long now = System.currentTimeMillis();
        JSONArray seckills = server.table("seckills");
        for (int i = 0; i < seckills.size(); i++) {
            JSONObject seckill = seckills.getJSONObject(i);
            long[] time = instance(seckill, now);
            JSONArray items = seckill.getJSONArray("PRODUCTS");
            for (int j = 0; time[0] <= now && items != null && j < items.size(); j++) {
                if (items.getJSONObject(j).getIntValue("PRODUCT_CLS_ID") == productId) {
                    return items.getJSONObject(j).getDoubleValue("PRICE");
                }
            }
        }
        return 0;
    }
}
