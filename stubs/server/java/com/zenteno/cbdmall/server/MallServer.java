/*
 * Stand-in for the shop's backend, which can't be had: a small HTTP server on loopback that loads
 * its catalogue from JSON data files, keeps every write in memory and answers each function the
 * app calls by computing from that data. Protocol: POST /<Function> with the request JSON as body
 * (paged calls add PAGE_INDEX and PAGE_SIZE); the signed-in user's id comes in the USER-ID header;
 * the reply is {"CODE":200,"ERROR":"","DATA":...}, with a non-empty ERROR when CODE is not 200.
 * Images the functions hand out (posters, QR codes) are served by GET /files/NAME; "{server}" in a
 * reply (as the data's image URLs hold it) becomes this server's base URL.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class MallServer {

    /** One backend function: computes DATA from the request and the signed-in user's id. */
    public interface Function {
        Object call(JSONObject request, String userId) throws ApiError;
    }

    /** A reply with a CODE other than 200. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** All the data, by collection name (users, products, ...); writes change it in place. */
    public final JSONObject db;
    private final Map<String, Function> functions = new HashMap<>();
    private final Map<String, HttpHandler> rawPaths = new HashMap<>();
    /** Files served by GET /files/NAME (posters, QR codes, ...), kept in memory like the data. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The base URL once started, e.g. http://127.0.0.1:PORT/ (functions build file URLs on it). */
    public String base = "";
    private HttpServer http;

    public MallServer(JSONObject db) {
        this.db = db;
    }

    public void register(String name, Function function) {
        functions.put(name, function);
    }

    /** A path whose requests are taken as they come, not as a function's JSON (e.g. file uploads). */
    public void registerRaw(String path, HttpHandler handler) {
        rawPaths.put(path, handler);
    }

    /** The function registered under the name (null when none), e.g. to extend its reply. */
    public Function function(String name) {
        return functions.get(name);
    }

    /** A collection of the data; an empty one is made when the data has none. */
    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** Loads a data file, or every *.json file of a folder merged into one. */
    public static JSONObject load(File path) throws IOException {
        JSONObject all = new JSONObject(true);
        File[] files = path.isDirectory() ? path.listFiles((d, n) -> n.endsWith(".json")) : new File[]{path};
        Arrays.sort(files);
        for (File f : files) {
            JSONObject part = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            all.putAll(part);
        }
        return all;
    }

    /** Starts on 127.0.0.1 at the port (0: a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        rawPaths.forEach(http::createContext);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] file = files.get(ex.getRequestURI().getPath().replaceAll("^/+files/", ""));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file == null ? new byte[0] : file);
            }
            return;
        }
        String name = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String userId = ex.getRequestHeaders().getFirst("USER-ID");
        JSONObject reply = new JSONObject(true);
        try {
            String body = read(ex.getRequestBody());
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            Function f = functions.get(name);
            if (f == null) {
                throw new ApiError(404, "未知的接口: " + name);
            }
            Object data;
            synchronized (this) {
                data = f.call(request, userId == null ? "" : userId);
            }
            reply.put("CODE", 200);
            reply.put("ERROR", "");
            reply.put("DATA", data);
        } catch (ApiError e) {
            reply.put("CODE", e.code);
            reply.put("ERROR", e.getMessage());
        } catch (RuntimeException e) {
            reply.put("CODE", 500);
            reply.put("ERROR", "服务器错误: " + e);
        }
        System.out.println("[server] " + name + " -> " + reply.getIntValue("CODE"));
        byte[] out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).replace("{server}", base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The rows of a page: PAGE_INDEX counted from the given base, PAGE_SIZE rows (20 when absent). */
    public static JSONArray page(JSONArray rows, JSONObject request, int base) {
        int size = request.containsKey("PAGE_SIZE") ? request.getIntValue("PAGE_SIZE") : 20;
        int index = request.getIntValue("PAGE_INDEX") - base;
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, index) * size; i < rows.size() && out.size() < size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Builds a server with every function of the app's areas, from the data at path. */
    public static MallServer create(File data) throws IOException {
        MallServer server = new MallServer(load(data));
        // Each area's functions, one class an area: XxxFunctions.register(server);
        ProductFunctions.register(server);
        GroupBuyFunctions.register(server);
        LoginFunctions.register(server);
        AddressFunctions.register(server);
        PublishFunctions.register(server);
        PersonalFunctions.register(server);
        HomeFunctions.register(server);
        NoteFunctions.register(server);
        SearchFunctions.register(server);
        ClassifyFunctions.register(server);
        return server;
    }

    /** Runs the stand-in by itself: java ... MallServer PORT DATA_FILE_OR_FOLDER */
    public static void main(String[] args) throws Exception {
        MallServer server = create(new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("backend stand-in at " + server.start(Integer.parseInt(args.length > 0 ? args[0] : "0")));
    }
}
