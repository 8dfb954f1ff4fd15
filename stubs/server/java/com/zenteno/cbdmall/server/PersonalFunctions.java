/*
 * Registers its handlers on the server, first decoding each Base64 entry of the database's
 * invite_images object into the server's file map; each handler closes over that one server and
 * reads or changes its shared tables, and the order, invite-code and shop-pick handlers first pass
 * the caller's id through signedIn, which turns a null or empty id into error 4004.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The "me" tab, member invites and sharing: order counts, the orders with their product lines
 * (each line marked COMMENTED once it has a review), the profile with income figures, the
 * preload settings (who may make privilege invite codes), invite posters (their images in
 * "invite_images", served under /files/), privilege codes, mini-program QR codes (drawn and served
 * under /files/qr/) and the shop owner's store picks.
 */
public class PersonalFunctions {

    private static final String[] ORDER_STATES = {"YET_PAID", "YET_SENT", "YET_RECEIVED", "YET_COMMENT", "POST_SALE"};
    private static final Random RANDOM = new Random();

    public static void register(MallServer server) {
        JSONObject images = server.db.getJSONObject("invite_images");
        if (images != null) {
            for (Map.Entry<String, Object> image : images.entrySet()) {
                server.files.put(image.getKey(), Base64.getDecoder().decode((String) image.getValue()));
            }
        }
        server.register("OrderRemidFilter", (req, userId) -> {
            JSONObject counts = new JSONObject(true);
            for (String state : ORDER_STATES) {
                counts.put(state, 0);
            }
            for (Object o : server.table("orders")) {
                JSONObject order = (JSONObject) o;
                if (signedIn(userId).equals(order.getString("USER_ID")) && counts.containsKey(order.getString("STATE"))) {
                    counts.put(order.getString("STATE"), counts.getIntValue(order.getString("STATE")) + 1);
                }
            }
            return counts;
        });
        server.register("OrderFilter", (req, userId) -> {
            int type = req.getIntValue("ORDER_TYPE");
            JSONArray orders = new JSONArray();
            for (Object o : server.table("orders")) {
                JSONObject order = (JSONObject) o;
                if (signedIn(userId).equals(order.getString("USER_ID"))
                        && (type < 0 || type > 0 && type <= ORDER_STATES.length && ORDER_STATES[type - 1].equals(order.getString("STATE")))) {
                    JSONObject row = JSON.parseObject(order.toJSONString());
                    for (Object line : row.getJSONArray("LINES")) {
                        ((JSONObject) line).put("COMMENTED", LoginFunctions.find(server.table("productComments"), "ORDER_DETAIL_ID", ((JSONObject) line).getString("ID")) != null);
                    }
                    orders.add(row);
                }
            }
            return MallServer.page(orders, req, 1);
        });
        server.register("ProfileFilter", (req, userId) -> {
            JSONArray profiles = new JSONArray();
            JSONObject user = LoginFunctions.find(server.table("users"), "USER_ID", req.getString("USER_ID"));
            if (user == null) {
                return profiles;
            }
            JSONObject profile = new JSONObject(true);
            profile.putAll(user);
            double balance = 0, pending = 0, total = 0;
            for (Object o : server.table("incomes")) {
                JSONObject income = (JSONObject) o;
                if (user.getString("USER_ID").equals(income.getString("USER_ID"))) {
                    double amount = income.getDoubleValue("AMOUNT");
                    total += amount;
                    balance += "SETTLED".equals(income.getString("STATE")) ? amount : 0;
                    pending += "PENDING".equals(income.getString("STATE")) ? amount : 0;
                }
            }
            profile.put("BALANCE", balance);
            profile.put("PENDING_INCOME", pending);
            profile.put("TOTAL_INCOME", total);
            profiles.add(profile);
            return profiles;
        });
        server.register("PreloadFilter", (req, userId) -> HomeFunctions.preload(server));
        server.register("InvitationPosterFilter", (req, userId) -> {
            JSONArray posters = new JSONArray();
            for (Object o : server.table("invitation_posters")) {
                JSONObject entry = JSON.parseObject(((JSONObject) o).toJSONString().replace("{server}", server.base));
                if (entry.getString("CODE").equals(req.getString("INVITATION_CATEGORY_CODE"))) {
                    for (Object d : entry.getJSONArray("DETAIL")) {
                        JSONObject detail = (JSONObject) d;
                        if ("RULE".equals(detail.getString("PD_CODE"))) {
                            detail.put("PD_VALUE", encode(detail.getString("PD_VALUE")));
                        }
                    }
                    posters.add(entry);
                }
            }
            return new JSONObject().fluentPut("INVITATION_POSTER", posters);
        });
        server.register("PowerInvititionCodeAdd", (req, userId) -> {
            String phone = req.getString("USER_TELPHONE");
            boolean listed = false;
            for (Object o : server.db.getJSONObject("preload").getJSONArray("POWER_INVITATION")) {
                listed |= phone != null && phone.equals(((JSONObject) o).getString("Value"));
            }
            if (!listed) {
                throw new MallServer.ApiError(4007, "您没有生成特权邀请码的权限");
            }
            String code = "VIP" + String.format("%06d", RANDOM.nextInt(1000000));
            server.table("power_invitation_codes").add(new JSONObject()
                    .fluentPut("CODE", code).fluentPut("USER_TELPHONE", phone).fluentPut("USER_ID", userId));
            JSONArray list = new JSONArray();
            list.add(new JSONObject().fluentPut("CODE", code));
            return new JSONObject().fluentPut("POWER_INVITITION_ENTITY_LIST", list);
        });
        server.register("XappQrFilter", (req, userId) -> {
            String page = miniProgramPage(req);
            String name = "qr/" + Integer.toHexString(page.hashCode()) + ".png";
            server.files.put(name, qrPng(page));
            return new JSONObject().fluentPut("SHARE_CODE_URL", server.base + "files/" + name);
        });
        server.register("MembershopProdAdd", (req, userId) -> {
            JSONObject owner = LoginFunctions.find(server.table("users"), "USER_ID", signedIn(userId));
            int shopId = req.getIntValue("MEMBER_SELLER_ID");
            String productId = req.getString("PRODUCT_CLS_ID");
            if (owner == null || shopId <= 0 || owner.getIntValue("SHOP_ID") != shopId) {
                throw new MallServer.ApiError(4008, "只有店主才能添加店铺商品");
            }
            if (productId == null || productId.isEmpty()) {
                throw new MallServer.ApiError(4000, "商品不存在");
            }
            JSONArray picks = server.table("member_store_products");
            for (int i = 0; i < picks.size(); i++) {
                JSONObject pick = picks.getJSONObject(i);
                if (pick.getIntValue("MEMBER_SELLER_ID") == shopId && productId.equals(pick.getString("PRODUCT_CLS_ID"))) {
                    picks.remove(i);
                    return new JSONObject().fluentPut("IN_MEMBER_STORE", 0);
                }
            }
            picks.add(new JSONObject().fluentPut("MEMBER_SELLER_ID", shopId).fluentPut("PRODUCT_CLS_ID", productId));
            return new JSONObject().fluentPut("IN_MEMBER_STORE", 1);
        });
    }

    private static String signedIn(String userId) throws MallServer.ApiError {
        if (userId == null || userId.isEmpty()) {
            throw new MallServer.ApiError(4004, "请先登录");
        }
        return userId;
    }

    /** The mini-program page the QR code opens, from the share type and its id. */
    private static String miniProgramPage(JSONObject req) throws MallServer.ApiError {
        int type = req.getIntValue("CODE_TYPE");
        String[][] keys = {{"5", "BRAND_SHOP_ID", "pages/shop/shop?storeid="},
                {"7", "ASSEMBLE_ACTIVITY_ID", "pages/assembleActivity/assembleActivity?activityid="},
                {"6", "FUNDING_ID", "pages/fundingProduct/fundingProduct?fundingid="},
                {"12", "PATTEN_CODE", "pages/pattenView/pattenView?code="}};
        String key = "PROD_CLS_ID";
        String page = "pages/product/product?pid=";
        for (String[] k : keys) {
            if (k[0].equals(String.valueOf(type))) {
                key = k[1];
                page = k[2];
            }
        }
        String id = req.getString(key);
        if (type <= 0 || id == null || id.isEmpty()) {
            throw new MallServer.ApiError(4000, "参数错误");
        }
        String seller = req.containsKey("MEMBER_SELLER_ID") ? "&seller=" + req.getString("MEMBER_SELLER_ID") : "";
        return page + id + "&shareUser=" + req.getString("USER_ID") + seller;
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
