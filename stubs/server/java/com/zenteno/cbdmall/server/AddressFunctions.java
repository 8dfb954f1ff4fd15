/*
 * The backend stand-in's delivery-address functions: the signed-in user's saved addresses
 * (ReceiverAdd, ReceiverFilter; data "receivers") and the places near a position (LocationFilter;
 * data "places", each with its LONGITUDE and LATITUDE).
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * register installs three handlers on the server. ReceiverAdd needs a signed-in user and six
 * non-blank fields, and gives the new row one more than the highest ID, or 1 when there are none.
 * When the new address is the default, it clears ISDEFAULT on that user's other rows.
 * ReceiverFilter returns only the user's rows. LocationFilter keeps places within NEAR_METRES by
 * haversine distance, nearest first, each with DISTANCE rounded to whole metres.
 */
public class AddressFunctions {

    /** How far a place may be from the position to count as near, in metres. */
    static final double NEAR_METRES = 5000;

    public static void register(MallServer server) {
        server.register("ReceiverAdd", (request, userId) -> {
            signedIn(userId);
            for (String key : new String[]{"NAME", "PHONENO", "PROVINCE", "CITY", "COUNTY", "ADDRESS"}) {
                if (request.getString(key) == null || request.getString(key).trim().isEmpty()) {
                    throw new MallServer.ApiError(400, "收货地址信息不完整");
                }
            }
            JSONArray receivers = server.table("receivers");
            int isDefault = request.getIntValue("ISDEFAULT") == 1 ? 1 : 0;
            int id = 1;
            for (int i = 0; i < receivers.size(); i++) {
                JSONObject row = receivers.getJSONObject(i);
                id = Math.max(id, row.getIntValue("ID") + 1);
                if (isDefault == 1 && userId.equals(row.getString("USER_ID"))) {
                    row.put("ISDEFAULT", 0);
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("ID", id);
            row.put("USER_ID", userId);
            for (String key : new String[]{"NAME", "PHONENO", "PROVINCE", "CITY", "COUNTY", "ADDRESS"}) {
                row.put(key, request.getString(key).trim());
            }
            row.put("ISDEFAULT", isDefault);
            receivers.add(row);
            return row;
        });
        server.register("ReceiverFilter", (request, userId) -> {
            signedIn(userId);
            JSONArray mine = new JSONArray();
            JSONArray receivers = server.table("receivers");
            for (int i = 0; i < receivers.size(); i++) {
                if (userId.equals(receivers.getJSONObject(i).getString("USER_ID"))) {
                    mine.add(receivers.get(i));
                }
            }
            return MallServer.page(mine, request, 0);
        });
        server.register("LocationFilter", (request, userId) -> {
            Double lng = request.getDouble("LONGITUDE");
            Double lat = request.getDouble("LATITUDE");
            if (lng == null || lat == null) {
                throw new MallServer.ApiError(400, "缺少定位信息");
            }
            List<JSONObject> near = new ArrayList<>();
            JSONArray places = server.table("places");
            for (int i = 0; i < places.size(); i++) {
                JSONObject place = places.getJSONObject(i);
                double metres = metres(lat, lng, place.getDoubleValue("LATITUDE"), place.getDoubleValue("LONGITUDE"));
                if (metres <= NEAR_METRES) {
                    JSONObject row = new JSONObject(true);
                    row.putAll(place);
                    row.put("DISTANCE", Math.round(metres));
                    near.add(row);
                }
            }
            near.sort((a, b) -> Long.compare(a.getLongValue("DISTANCE"), b.getLongValue("DISTANCE")));
            return MallServer.page(new JSONArray(new ArrayList<>(near)), request, 1);
        });
    }

    private static void signedIn(String userId) throws MallServer.ApiError {
        if (userId.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
    }

    /** Great-circle distance between two WGS84 positions. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
