/*
 * The publishing area of the backend stand-in: the image store the app uploads pictures to (the
 * Qiniu SDK's form upload at /upload, with the upload tokens UploadToken issues; it keeps the
 * bytes in memory, answers with the key and serves them as files/KEY, so what is published with
 * the store's public address MEDIA_HOST + KEY is kept as "{server}files/KEY"), publishing a note (NoteAdd, into "notes" in the shape
 * NoteFilter reads), the topics a note can join (SocialTopicFilter; data "noteTopics"), the
 * products the user bought (PurchaseProductFilter; the lines of the user's "orders") and a product
 * review of a bought product (CommentAdd, into "productComments"; an order waiting for reviews is
 * done once each of its lines has one).
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers six handlers on the MallServer and answers them from its in-memory tables and file
 * map. Upload tokens are signed with HMAC-SHA1 under a random secret made when the object is
 * built, so tokens issued before a restart no longer verify. Notes and reviews accept only picture
 * URLs whose key is already in server.files, and rewrite them to the served form.
 */
public class PublishFunctions {

    /** The public address of the stored pictures; the key follows it. */
    static final String MEDIA_HOST = "http://media.example/";
    static final int MAX_NOTE_TEXT = 1000;
    static final long TOKEN_SECONDS = 3600;

    private final MallServer server;
    private final byte[] secret = new byte[20];

    private PublishFunctions(MallServer server) {
        this.server = server;
        new SecureRandom().nextBytes(secret);
    }

    public static void register(MallServer server) {
        PublishFunctions f = new PublishFunctions(server);
        server.register("UploadToken", f::uploadToken);
        server.registerRaw("/upload", f::upload);
        server.register("NoteAdd", f::noteAdd);
        server.register("SocialTopicFilter", (request, userId) -> MallServer.page(server.table("noteTopics"), request, 1));
        server.register("PurchaseProductFilter", f::purchaseProductFilter);
        server.register("CommentAdd", f::commentAdd);
    }

    // ---------------------------------------------------------------- image store

    /** A token for uploads of the signed-in user, valid for an hour: "mall:sign:policy". */
    private Object uploadToken(JSONObject request, String userId) throws MallServer.ApiError {
        signedIn(userId);
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "mall-media");
        policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        policy.put("user", userId);
        String encoded = base64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject data = new JSONObject(true);
        // The first part is the fixed "mall", where a Qiniu token carries the account's access
        // key. The signature is made with this process's random secret rather than a Qiniu secret
        // key.
        data.put("TOKEN", "mall:" + sign(encoded) + ":" + encoded);
        data.put("DEADLINE", policy.getLongValue("deadline"));
        return data;
    }

    /** The SDK's form upload: multipart fields token, file and an optional key. */
    private void upload(HttpExchange ex) throws IOException {
        int status;
        JSONObject reply = new JSONObject(true);
        try {
            Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), read(ex.getRequestBody()));
            String user = tokenUser(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "");
            byte[] file = parts.get("file");
            if (user == null) {
                status = 401;
                reply.put("error", "bad token");
            } else if (file == null || file.length == 0) {
                status = 400;
                reply.put("error", "file is empty");
            } else {
                String hash = hex(MessageDigest.getInstance("SHA-1").digest(file));
                // Without a key field, the key is "media/" plus the hex SHA-1 of the bytes. Qiniu,
                // when the policy names no saveKey, uses the file's hash itself as the key. The
                // hash returned here is this hex SHA-1, not Qiniu's own etag.
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "media/" + hash;
                synchronized (server) {
                    // A key that is already taken is overwritten without any check. Qiniu, by
                    // default, refuses to replace a different file under an existing key unless
                    // the token's scope names that key.
                    server.files.put(key, file);
                    JSONObject row = new JSONObject(true);
                    row.put("KEY", key);
                    row.put("SIZE", file.length);
                    row.put("USER_ID", user);
                    server.table("mediaUploads").add(row);
                }
                status = 200;
                reply.put("key", key);
                reply.put("hash", hash);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            status = 500;
            reply.put("error", e.toString());
        }
        System.out.println("[server] upload -> " + status);
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The user a token was issued to, or null when it is not one of ours or has expired. */
    private String tokenUser(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !sign(parts[2]).equals(parts[1])) {
            return null;
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        return policy.getLongValue("deadline") < System.currentTimeMillis() / 1000 ? null : policy.getString("user");
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether url is a picture of the store: MEDIA_HOST and the key of an upload. */
    private boolean stored(String url) {
        return url != null && url.startsWith(MEDIA_HOST) && server.files.containsKey(url.substring(MEDIA_HOST.length()));
    }

    /** Where this stand-in serves a stored picture (the replies put the server's address in). */
    private static String served(String url) {
        return "{server}files/" + url.substring(MEDIA_HOST.length());
    }

    // ---------------------------------------------------------------- notes

    /**
     * Publishes the signed-in user's note: its text, topic, cover and images (each a stored
     * upload) with their tags. The client numbers its images (ID) and points each tag at one
     * (MEDIA_ID); here they get real ids, so NoteFilter's tags find their images.
     */
    private Object noteAdd(JSONObject request, String userId) throws MallServer.ApiError {
        signedIn(userId);
        String text = request.getString("TEXT_CONTENT");
        if (text == null || text.trim().isEmpty()) {
            throw new MallServer.ApiError(400, "说点什么吧...");
        }
        if (text.length() > MAX_NOTE_TEXT) {
            throw new MallServer.ApiError(400, "笔记内容不能超过" + MAX_NOTE_TEXT + "字");
        }
        JSONArray media = request.getJSONArray("ADDED_SOCIAL_MEDIA_LIST");
        if (media == null || media.isEmpty()) {
            throw new MallServer.ApiError(400, "请至少添加一张图片");
        }
        int topicId = request.getIntValue("SOCIAL_TOPIC_ID");
        String topicName = "";
        if (topicId != 0) {
            JSONObject topic = find("noteTopics", "ID", topicId);
            if (topic == null) {
                throw new MallServer.ApiError(404, "话题不存在");
            }
            topicName = topic.getString("NAME");
        }
        int noteId = 1;
        int mediaId = 1;
        for (Object o : server.table("notes")) {
            JSONObject note = (JSONObject) o;
            noteId = Math.max(noteId, note.getIntValue("ID") + 1);
            JSONArray list = note.getJSONArray("SOCIAL_MEDIA_LIST");
            for (int i = 0; list != null && i < list.size(); i++) {
                mediaId = Math.max(mediaId, list.getJSONObject(i).getIntValue("ID") + 1);
            }
        }
        Map<Integer, Integer> ids = new HashMap<>();
        JSONArray mediaList = new JSONArray();
        for (int i = 0; i < media.size(); i++) {
            JSONObject m = media.getJSONObject(i);
            if (!stored(m.getString("MEDIA_URL"))) {
                throw new MallServer.ApiError(400, "图片上传失败，请重新发布");
            }
            JSONObject row = new JSONObject(true);
            row.put("ID", mediaId);
            row.put("USER_ID", userId);
            row.put("MEDIA_TYPE", m.getString("MEDIA_TYPE"));
            row.put("MEDIA_URL", served(m.getString("MEDIA_URL")));
            row.put("MEDIA_WIDTH", m.getIntValue("MEDIA_WIDTH"));
            row.put("MEDIA_HEIGHT", m.getIntValue("MEDIA_HEIGHT"));
            row.put("SORT_NO", m.getIntValue("SORT_NO"));
            ids.put(m.getInteger("ID"), mediaId++);
            mediaList.add(row);
        }
        mediaList.sort(Comparator.comparingInt(m -> ((JSONObject) m).getIntValue("SORT_NO")));
        JSONArray tagList = new JSONArray();
        Set<Integer> products = new LinkedHashSet<>();
        JSONArray tags = request.getJSONArray("ADDED_SOCIAL_MEDIA_TAG_LIST");
        for (int i = 0; tags != null && i < tags.size(); i++) {
            JSONObject t = tags.getJSONObject(i);
            Integer image = ids.get(t.getInteger("MEDIA_ID"));
            if (image == null) {
                throw new MallServer.ApiError(400, "标签所在的图片不存在");
            }
            JSONObject row = new JSONObject(true);
            row.put("MEDIA_ID", image);
            row.put("MESSAGE", t.getString("MESSAGE"));
            row.put("POSITION_X", t.getIntValue("POSITION_X"));
            row.put("POSITION_Y", t.getIntValue("POSITION_Y"));
            row.put("SOURCE_TYPE", t.getIntValue("SOURCE_TYPE"));
            row.put("SOURCE_ID", t.getString("SOURCE_ID") == null ? "" : t.getString("SOURCE_ID"));
            if (row.getIntValue("SOURCE_TYPE") == 2 && !row.getString("SOURCE_ID").isEmpty()) {
                products.add(Integer.parseInt(row.getString("SOURCE_ID")));
            }
            tagList.add(row);
        }
        JSONObject note = new JSONObject(true);
        note.put("ID", noteId);
        note.put("USER_ID", userId);
        note.put("NOTE_TYPE", request.getIntValue("NOTE_TYPE"));
        note.put("CONTENT_TYPE", request.getIntValue("CONTENT_TYPE"));
        note.put("STATUS", 1);
        note.put("SOCIAL_TOPIC_ID", topicId);
        note.put("SOCIAL_TOPIC_NAME", topicName);
        note.put("TEXT_CONTENT", text);
        note.put("CREATE_DATE", now());
        note.put("TOTAL_SHARED", 0);
        String cover = request.getString("COVER_URL");
        note.put("COVER_URL", stored(cover) ? served(cover) : mediaList.getJSONObject(0).getString("MEDIA_URL"));
        note.put("COVER_WIDTH", request.getIntValue("COVER_WIDTH"));
        note.put("COVER_HEIGHT", request.getIntValue("COVER_HEIGHT"));
        note.put("PRODUCT_IDS", new JSONArray(new ArrayList<Object>(products)));
        note.put("SOCIAL_MEDIA_LIST", mediaList);
        note.put("SOCIAL_MEDIA_TAG_LIST", tagList);
        server.table("notes").add(note);
        return note;
    }

    // ---------------------------------------------------------------- purchases and reviews

    /** The products the signed-in user bought, each once, last bought first; DATA {PRODUCTS}. */
    private Object purchaseProductFilter(JSONObject request, String userId) throws MallServer.ApiError {
        signedIn(userId);
        List<JSONObject> lines = purchases(userId);
        lines.sort(Comparator.comparing((JSONObject p) -> p.getString("CREATE_DATE")).reversed());
        Set<Integer> seen = new HashSet<>();
        JSONArray products = new JSONArray();
        for (JSONObject line : lines) {
            if (seen.add(line.getIntValue("PRODUCT_CLS_ID"))) {
                JSONObject product = new JSONObject(true);
                product.put("ID", line.getIntValue("PRODUCT_CLS_ID"));
                product.put("NAME", line.getString("NAME"));
                product.put("DESCRIPTION", line.getString("DESCRIPTION"));
                product.put("COVER", line.getString("COVER"));
                products.add(product);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("PRODUCTS", MallServer.page(products, request, 1));
        return data;
    }

    /**
     * The signed-in user reviews products of their orders: per entry the order line
     * (ORDER_DETAIL_ID of order ORDERID), stars 1..5, the URL-encoded text, anonymity and the
     * stored pictures. Each order line is reviewed once. Returns the new reviews' ids.
     */
    private Object commentAdd(JSONObject request, String userId) throws MallServer.ApiError {
        signedIn(userId);
        JSONArray entries = request.getJSONArray("PRODUCT_COMMENT_LIST");
        if (entries == null || entries.isEmpty()) {
            throw new MallServer.ApiError(400, "请选择要评价的商品");
        }
        List<JSONObject> rows = new ArrayList<>();
        int id = 1;
        for (Object o : server.table("productComments")) {
            id = Math.max(id, ((JSONObject) o).getIntValue("ID") + 1);
        }
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject line = null;
            for (JSONObject p : purchases(userId)) {
                if (p.getIntValue("ID") == entry.getIntValue("ORDER_DETAIL_ID") && p.getIntValue("ORDER_ID") == entry.getIntValue("ORDERID")) {
                    line = p;
                }
            }
            if (line == null) {
                throw new MallServer.ApiError(404, "订单中没有这件商品");
            }
            if (find("productComments", "ORDER_DETAIL_ID", line.getIntValue("ID")) != null) {
                throw new MallServer.ApiError(400, "这件商品已经评价过了");
            }
            String content = decode(entry.getString("CONTENT"));
            if (content.trim().isEmpty()) {
                throw new MallServer.ApiError(400, "请输入评论内容");
            }
            int stars = entry.getIntValue("SATISFACTION_INDEX");
            if (stars < 1 || stars > 5) {
                throw new MallServer.ApiError(400, "请选择1到5星");
            }
            JSONArray mediaList = new JSONArray();
            JSONArray media = entry.getJSONArray("MEDIA_LIST");
            for (int j = 0; media != null && j < media.size(); j++) {
                JSONObject m = media.getJSONObject(j);
                if (!stored(m.getString("MEDIA_URL"))) {
                    throw new MallServer.ApiError(400, "图片上传失败，请重新发布");
                }
                JSONObject row = new JSONObject(true);
                row.put("MEDIA_URL", served(m.getString("MEDIA_URL")));
                row.put("MEDIA_TYPE", m.getString("MEDIA_TYPE"));
                mediaList.add(row);
            }
            JSONObject row = new JSONObject(true);
            row.put("ID", id++);
            row.put("PRODUCT_CLS_ID", line.getIntValue("PRODUCT_CLS_ID"));
            row.put("USER_ID", userId);
            row.put("ORDER_ID", line.getIntValue("ORDER_ID"));
            row.put("ORDER_DETAIL_ID", line.getIntValue("ID"));
            row.put("COLOR_NAME", line.getString("COLOR_NAME"));
            row.put("SPEC_NAME", line.getString("SPEC_NAME"));
            row.put("SATISFACTION_INDEX", stars);
            row.put("IS_ANONYMOUS", entry.getBooleanValue("IS_ANONYMOUS"));
            row.put("CONTENT", content);
            row.put("CREATE_DATE", now());
            row.put("MEDIA_LIST", mediaList);
            rows.add(row);
        }
        JSONArray ids = new JSONArray();
        for (JSONObject row : rows) {
            server.table("productComments").add(row);
            ids.add(row.getIntValue("ID"));
        }
        for (Object o : server.table("orders")) {
            JSONObject order = (JSONObject) o;
            boolean done = "YET_COMMENT".equals(order.getString("STATE"));
            for (int i = 0; done && i < order.getJSONArray("LINES").size(); i++) {
                done = find("productComments", "ORDER_DETAIL_ID", order.getJSONArray("LINES").getJSONObject(i).getIntValue("ID")) != null;
            }
            if (done) {
                order.put("STATE", "DONE");
            }
        }
        return ids;
    }

    /** The lines of the user's orders, each with its ORDER_ID and the order's CREATE_DATE. */
    private List<JSONObject> purchases(String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : server.table("orders")) {
            JSONObject order = (JSONObject) o;
            for (int i = 0; userId.equals(order.getString("USER_ID")) && i < order.getJSONArray("LINES").size(); i++) {
                JSONObject line = JSON.parseObject(order.getJSONArray("LINES").getJSONObject(i).toJSONString());
                line.put("ORDER_ID", order.getIntValue("ORDER_ID"));
                line.put("CREATE_DATE", order.getString("CREATE_DATE"));
                out.add(line);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject find(String table, String key, int value) {
        for (Object o : server.table(table)) {
            if (((JSONObject) o).getIntValue(key) == value) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static void signedIn(String userId) throws MallServer.ApiError {
        if (userId.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
    }

    private static String decode(String text) throws MallServer.ApiError {
        try {
            return text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new MallServer.ApiError(400, "评论内容格式不对");
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int from = headersEnd + 4;
                int to = Math.max(from, next - 2);
                byte[] value = new byte[to - from];
                System.arraycopy(body, from, value, 0, value.length);
                parts.put(name, value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
