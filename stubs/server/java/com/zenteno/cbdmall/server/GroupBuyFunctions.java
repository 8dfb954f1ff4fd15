/*
 * The group-buy area of the backend stand-in: group-buy activities on products (group size and
 * price), the groups people open and join, and the notices of recent opens and joins.
 * Data: stubs/server/data/groupbuy.json (the products are the catalogue's, products.json). Its
 * sample groups give their end and join times in minutes from the stand-in's start
 * (END_IN_MINUTES, JOINED_MINUTES_AGO), so a fresh run always has groups running.
 * ProductDetailFilter is extended: a product with a running activity gets ASSEMBLE_INFO, the group
 * price on its skus (EVENT_TYPE 2) and its open groups (ASSEMBLE_USERS). Register after
 * ProductFunctions.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One instance holds the server and the ProductDetailFilter handler registered before it, which
 * detail calls and then extends. Group state is worked out from the tables on each call. Members
 * sort by their JOIN_TIME text, where an unparsable or missing time counts as 0, and the earliest
 * member is the opener. status checks fullness before END_TIME, so a group that filled stays 2
 * after it ends. groups walks the groups by END_TIME and keeps only running ones unless an id or
 * order is named; each record rebuilds the product's detail. notices returns at most ten, newest
 * first.
 */
public class GroupBuyFunctions {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int NOTICE_COUNT = 10;

    private final MallServer server;
    private final MallServer.Function productDetail;

    private GroupBuyFunctions(MallServer server, MallServer.Function productDetail) {
        this.server = server;
        this.productDetail = productDetail;
    }

    public static void register(MallServer server) {
        MallServer.Function detail = server.function("ProductDetailFilter");
        if (detail == null) {
            throw new IllegalStateException("GroupBuyFunctions needs ProductDetailFilter: register ProductFunctions first");
        }
        GroupBuyFunctions f = new GroupBuyFunctions(server, detail);
        f.loadSamples();
        server.register("ProductDetailFilter", f::detail);
        server.register("AssembleActivityFilter", f::groups);
        server.register("AssembleNoticeFilter", (req, user) -> f.notices(req));
    }

    private void loadSamples() {
        long now = System.currentTimeMillis();
        for (Object o : server.table("assembleGroups")) {
            JSONObject g = (JSONObject) o;
            if (g.containsKey("END_IN_MINUTES")) {
                g.put("END_TIME", format(now + g.getLongValue("END_IN_MINUTES") * 60000));
            }
            for (Object m : g.getJSONArray("MEMBERS")) {
                JSONObject member = (JSONObject) m;
                if (member.containsKey("JOINED_MINUTES_AGO")) {
                    member.put("JOIN_TIME", format(now - member.getLongValue("JOINED_MINUTES_AGO") * 60000));
                }
            }
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date(millis));
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat(TIME, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static JSONObject find(JSONArray rows, String key, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The product's activity that is running now, or null. */
    private JSONObject runningActivity(int productId) {
        long now = System.currentTimeMillis();
        for (Object o : server.table("assembleActivities")) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("PRODUCT_CLS_ID") == productId
                    && time(a.getString("START_TIME")) <= now && now < time(a.getString("END_TIME"))) {
                return a;
            }
        }
        return null;
    }

    private JSONObject activityOf(JSONObject group) {
        return find(server.table("assembleActivities"), "ID", group.get("ASSEMBLE_ID"));
    }

    /** Members in the order they joined; the first is the one who opened the group. */
    private static JSONArray members(JSONObject group) {
        JSONArray members = new JSONArray();
        members.addAll(group.getJSONArray("MEMBERS"));
        members.sort(Comparator.comparingLong(m -> time(((JSONObject) m).getString("JOIN_TIME"))));
        return members;
    }

    /**
     * 2 when the group is full, 3 when it ended before filling (paid members are refunded), else
     * running: 0 for the viewer who opened it, 1 for everyone else.
     */
    int status(JSONObject group, String viewer) {
        JSONArray members = members(group);
        if (members.size() >= activityOf(group).getIntValue("TOTAL_ASSEMBLE_QTY")) {
            return 2;
        }
        if (System.currentTimeMillis() >= time(group.getString("END_TIME"))) {
            return 3;
        }
        return members.getJSONObject(0).getString("USER_ID").equals(viewer) ? 0 : 1;
    }

    private JSONObject user(String userId) {
        JSONObject u = find(server.table("users"), "USER_ID", userId);
        return u == null ? new JSONObject() : u;
    }

    /** A product's detail, with its running group-buy activity and open groups when it has one. */
    JSONObject detail(JSONObject req, String userId) throws MallServer.ApiError {
        JSONObject d = (JSONObject) productDetail.call(req, userId);
        JSONObject activity = runningActivity(d.getIntValue("ID"));
        if (activity == null) {
            return d;
        }
        JSONObject info = new JSONObject(true);
        info.put("ID", activity.get("ID"));
        info.put("TOTAL_ASSEMBLE_QTY", activity.get("TOTAL_ASSEMBLE_QTY"));
        d.put("ASSEMBLE_INFO", info);
        d.put("ASSEMBLE_PRICE", activity.getDoubleValue("ASSEMBLE_PRICE"));
        d.put("EVENT_TYPE", 2);
        for (Object o : d.getJSONArray("SIZE_ARR")) {
            ((JSONObject) o).put("EVENT_PRICE", activity.getDoubleValue("ASSEMBLE_PRICE"));
        }
        JSONArray open = new JSONArray();
        for (JSONObject g : sortedGroups()) {
            if (g.getIntValue("ASSEMBLE_ID") == activity.getIntValue("ID") && status(g, "") == 1) {
                JSONObject owner = user(members(g).getJSONObject(0).getString("USER_ID"));
                JSONObject row = new JSONObject(true);
                row.put("ID", g.get("ID"));
                row.put("USER_ID", owner.getString("USER_ID"));
                row.put("NICK_NAME", owner.getString("NICK_NAME"));
                row.put("PORTRAIT", owner.getString("PORTRAIT"));
                row.put("NEED_QTY", activity.getIntValue("TOTAL_ASSEMBLE_QTY") - members(g).size());
                row.put("END_TIME", g.getString("END_TIME"));
                open.add(row);
            }
        }
        d.put("ASSEMBLE_USERS", open);
        return d;
    }

    /** Groups, the one ending first first. */
    private List<JSONObject> sortedGroups() {
        List<JSONObject> groups = new ArrayList<>();
        for (Object o : server.table("assembleGroups")) {
            groups.add((JSONObject) o);
        }
        groups.sort(Comparator.comparingLong(g -> time(g.getString("END_TIME"))));
        return groups;
    }

    /**
     * Groups: the one ASSEMBLE_ACTIVITY_ID names (string or number), the one the user's order
     * ORDER_ID (with USER_ID, else the signed-in user) joined, or else the running groups (of
     * PRODUCT_CLS_ID when sent).
     */
    JSONArray groups(JSONObject req, String userId) throws MallServer.ApiError {
        String viewer = req.containsKey("USER_ID") ? req.getString("USER_ID") : userId;
        String groupId = req.getString("ASSEMBLE_ACTIVITY_ID");
        String orderId = req.getString("ORDER_ID");
        String productId = req.getString("PRODUCT_CLS_ID");
        JSONArray out = new JSONArray();
        for (JSONObject g : sortedGroups()) {
            if (groupId != null && !String.valueOf(g.get("ID")).equals(groupId)) {
                continue;
            }
            if (orderId != null && !joinedWith(g, orderId, viewer)) {
                continue;
            }
            JSONObject activity = activityOf(g);
            if (groupId == null && orderId == null && (status(g, viewer) > 1
                    || productId != null && !productId.equals(activity.getString("PRODUCT_CLS_ID")))) {
                continue;
            }
            out.add(record(g, activity, viewer, userId));
        }
        return out;
    }

    private static boolean joinedWith(JSONObject group, String orderId, String userId) {
        for (Object m : group.getJSONArray("MEMBERS")) {
            JSONObject member = (JSONObject) m;
            if (orderId.equals(member.getString("ORDER_ID")) && member.getString("USER_ID").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject record(JSONObject g, JSONObject activity, String viewer, String userId) throws MallServer.ApiError {
        JSONObject productReq = new JSONObject();
        productReq.put("PROD_CLS_ID", activity.getString("PRODUCT_CLS_ID"));
        JSONObject product = detail(productReq, userId);
        JSONArray members = new JSONArray();
        for (Object m : members(g)) {
            JSONObject u = user(((JSONObject) m).getString("USER_ID"));
            JSONObject member = new JSONObject(true);
            member.put("USER_ID", ((JSONObject) m).getString("USER_ID"));
            member.put("NICK_NAME", u.getString("NICK_NAME"));
            member.put("PORTRAIT", u.getString("PORTRAIT"));
            members.add(member);
        }
        JSONObject r = new JSONObject(true);
        r.put("ID", g.get("ID"));
        r.put("ASSEMBLE_ID", activity.get("ID"));
        r.put("STATUS", status(g, viewer));
        r.put("ASSEMBLE_NUM", activity.getIntValue("TOTAL_ASSEMBLE_QTY"));
        r.put("ASSEMBLE_PRICE", activity.getDoubleValue("ASSEMBLE_PRICE"));
        r.put("SALE_PRICE", product.getDoubleValue("SALE_PRICE"));
        r.put("END_TIME", g.getString("END_TIME"));
        r.put("PRODUCT_NAME", product.getString("NAME"));
        r.put("PRODUCT_CLS_ID", product.get("ID"));
        r.put("ASSEMBLE_ARR", members);
        r.put("PRODUCT_INFO", product);
        return r;
    }

    /** The newest opens (TYPE 1) and joins (TYPE 2) of the product's groups. */
    JSONArray notices(JSONObject req) throws MallServer.ApiError {
        String productId = req.getString("PROD_CLS_ID");
        if (productId == null || productId.isEmpty()) {
            throw new MallServer.ApiError(400, "商品id不能为空");
        }
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.table("assembleGroups")) {
            JSONObject g = (JSONObject) o;
            if (!productId.equals(activityOf(g).getString("PRODUCT_CLS_ID"))) {
                continue;
            }
            JSONArray members = members(g);
            for (int i = 0; i < members.size(); i++) {
                JSONObject u = user(members.getJSONObject(i).getString("USER_ID"));
                JSONObject n = new JSONObject(true);
                n.put("NICK_NAME", u.getString("NICK_NAME"));
                n.put("PORTRAIT", u.getString("PORTRAIT"));
                n.put("TYPE", i == 0 ? 1 : 2);
                n.put("TIME", members.getJSONObject(i).getString("JOIN_TIME"));
                list.add(n);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject n) -> time(n.getString("TIME"))).reversed());
        JSONArray out = new JSONArray();
        out.addAll(list.subList(0, Math.min(NOTICE_COUNT, list.size())));
        return out;
    }
}
