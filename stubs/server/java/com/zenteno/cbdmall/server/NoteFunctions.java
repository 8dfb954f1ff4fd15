/*
 * The notes area of the backend stand-in: note lists (all, by author, one note, followed authors,
 * favourites), the like/collect/follow toggles and their counts, the notes profile, and comments
 * with their replies. Data: "notes" (with their images and tags), "noteFavorites" (SOURCE_TYPE 9
 * like, 5 collect), "noteFollows", "noteChats" (PARENT_ID is the top-level comment a reply hangs
 * under, 0 for a top-level comment), "noteProfiles"; users from "users", products from "products".
 * Note images ("{server}files/notes/...") are drawn and served like the catalogue's.
 */
package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

public class NoteFunctions {

    static final int LIKE = 9;
    static final int COLLECT = 5;
    static final int FOLLOW = 8;

    private final MallServer server;

    private NoteFunctions(MallServer server) {
        this.server = server;
    }

    public static void register(MallServer server) {
        NoteFunctions f = new NoteFunctions(server);
        ProductFunctions.drawImages(server, server.table("notes"));
        server.register("NoteFilter", f::noteFilter);
        server.register("FriendNoteFilter", f::friendNoteFilter);
        server.register("FavoriteNoteFilter", f::favoriteNoteFilter);
        server.register("FavoriteModify", f::favoriteModify);
        server.register("FavoriteCount", f::favoriteCount);
        server.register("SocialProfileFilter", f::socialProfileFilter);
        server.register("SocialChatFilter", f::socialChatFilter);
        server.register("SocialChatAdd", f::socialChatAdd);
    }

    /** All notes, or an author's (USER_ID), or one note (NOTE_ID); newest first. */
    private Object noteFilter(JSONObject request, String userId) {
        String author = request.getString("USER_ID");
        Integer noteId = request.getInteger("NOTE_ID");
        return notes(request, userId, n -> (author == null || author.isEmpty() || author.equals(n.getString("USER_ID")))
                && (noteId == null || noteId == n.getIntValue("ID")));
    }

    /** Notes by the authors USER_ID follows, and with INCLUDE_SELF 1 USER_ID's own (none when signed out). */
    private Object friendNoteFilter(JSONObject request, String userId) {
        String named = request.getString("USER_ID");
        String reader = named == null || named.isEmpty() ? userId : named;
        Set<String> authors = new HashSet<>();
        for (JSONObject follow : rows("noteFollows")) {
            if (reader.equals(follow.getString("USER_ID"))) {
                authors.add(follow.getString("FOLLOWED_USER_ID"));
            }
        }
        if (request.getIntValue("INCLUDE_SELF") == 1 && !reader.isEmpty()) {
            authors.add(reader);
        }
        return notes(request, userId, n -> authors.contains(n.getString("USER_ID")));
    }

    /** The notes USER_ID collected (FOR_LIKE 0) or liked (FOR_LIKE 1). */
    private Object favoriteNoteFilter(JSONObject request, String userId) throws MallServer.ApiError {
        String owner = signedIn(request.getString("USER_ID"), userId);
        int type = request.getIntValue("FOR_LIKE") == 1 ? LIKE : COLLECT;
        return notes(request, userId, n -> favorite(owner, type, n.getIntValue("ID")) != null);
    }

    /**
     * The page of the notes that pass, newest first, as the reader (userId) sees them. With
     * EXCLUDE_ID_LIST (the notes the reader already has, as an array or its text) the list is the
     * notes after those, so that list starts at its first page whatever PAGE_INDEX says.
     */
    private JSONArray notes(JSONObject request, String userId, Predicate<JSONObject> filter) {
        Set<Integer> excluded = new HashSet<>();
        Object exclude = request.get("EXCLUDE_ID_LIST");
        if (exclude != null) {
            excluded.addAll(JSON.parseArray(exclude.toString(), Integer.class));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject note : rows("notes")) {
            if (filter.test(note) && !excluded.contains(note.getIntValue("ID"))) {
                rows.add(note);
            }
        }
        rows.sort(Comparator.comparing((JSONObject n) -> n.getString("CREATE_DATE")).reversed());
        if (exclude != null) {
            request.put("PAGE_INDEX", 1);
        }
        JSONArray page = MallServer.page(new JSONArray(new ArrayList<Object>(rows)), request, 1);
        JSONArray out = new JSONArray();
        for (Object note : page) {
            out.add(noteReply((JSONObject) note, userId));
        }
        return out;
    }

    private JSONObject noteReply(JSONObject note, String reader) {
        int id = note.getIntValue("ID");
        String author = note.getString("USER_ID");
        JSONObject writer = user(author);
        JSONObject out = new JSONObject(true);
        out.putAll(note);
        out.remove("PRODUCT_IDS");
        for (String list : new String[]{"SOCIAL_MEDIA_LIST", "SOCIAL_MEDIA_TAG_LIST"}) {
            if (out.getJSONArray(list) == null) {
                out.put(list, new JSONArray());
            }
        }
        out.put("WRITTER_NICK_NAME", writer.getString("NICK_NAME"));
        out.put("WRITTER_PORTRAIT", writer.getString("PORTRAIT"));
        out.put("CREATE_USER", writer.getString("NICK_NAME"));
        out.put("TOTAL_LIKED", count("noteFavorites", f -> f.getIntValue("SOURCE_TYPE") == LIKE && f.getIntValue("SOURCE_ID") == id));
        out.put("TOTAL_FOLLOWED", count("noteFavorites", f -> f.getIntValue("SOURCE_TYPE") == COLLECT && f.getIntValue("SOURCE_ID") == id));
        out.put("IS_LIKED", favorite(reader, LIKE, id) == null ? 0 : 1);
        out.put("IS_FOLLOWED", favorite(reader, COLLECT, id) == null ? 0 : 1);
        out.put("IS_WRITTER_FOLLOWED", follow(reader, author) == null ? 0 : 1);
        List<JSONObject> chats = chats(c -> c.getIntValue("SOURCE_ID") == id);
        out.put("TOTAL_COMMENT_COUNT", chats.size());
        JSONArray last = new JSONArray();
        if (!chats.isEmpty()) {
            last.add(chatReply(chats.get(0)));
        }
        out.put("LAST_COMMENT", last);
        JSONArray products = new JSONArray();
        JSONArray productIds = note.getJSONArray("PRODUCT_IDS");
        for (int i = 0; productIds != null && i < productIds.size(); i++) {
            JSONObject product = product(productIds.getString(i));
            if (product != null) {
                products.add(product);
            }
        }
        out.put("PRODUCT_LIST", products);
        return out;
    }

    /** A product as a note's card shows it (SALE_QTY: sold over all its skus), or null when the catalogue has none. */
    private JSONObject product(String id) {
        for (JSONObject p : rows("products")) {
            if (id.equals(p.getString("ID"))) {
                int sold = 0;
                for (Object size : p.getJSONArray("SIZE_ARR")) {
                    sold += ((JSONObject) size).getIntValue("SALE_QTY");
                }
                JSONObject out = new JSONObject(true);
                out.put("ID", p.get("ID"));
                out.put("NAME", p.getString("NAME"));
                out.put("SALE_QTY", sold);
                out.put("SALE_PRICE", p.get("SALE_PRICE"));
                out.put("PRICE", p.get("PRICE"));
                out.put("COVER", p.getString("COVER"));
                return out;
            }
        }
        return null;
    }

    /** Toggles the reader's like (9) or collect (5) of note SOURCE_ID, or follow (8) of its author. */
    private Object favoriteModify(JSONObject request, String userId) throws MallServer.ApiError {
        String reader = signedIn(request.getString("USER_ID"), userId);
        int type = request.getIntValue("SOURCE_TYPE");
        JSONObject note = note(request.getIntValue("SOURCE_ID"));
        JSONObject state = new JSONObject(true);
        if (type == FOLLOW) {
            String author = request.getString("FOLLOWED_USER_ID");
            if (author == null || author.isEmpty()) {
                author = note.getString("USER_ID");
            }
            if (author.equals(reader)) {
                throw new MallServer.ApiError(400, "不能关注自己");
            }
            JSONObject follow = follow(reader, author);
            if (follow == null) {
                follow = new JSONObject(true);
                follow.put("USER_ID", reader);
                follow.put("FOLLOWED_USER_ID", author);
                server.table("noteFollows").add(follow);
            } else {
                server.table("noteFollows").remove(follow);
            }
            state.put("ACTIVE", follow(reader, author) == null ? 0 : 1);
        } else if (type == LIKE || type == COLLECT) {
            int id = note.getIntValue("ID");
            JSONObject favorite = favorite(reader, type, id);
            if (favorite == null) {
                favorite = new JSONObject(true);
                favorite.put("USER_ID", reader);
                favorite.put("SOURCE_TYPE", type);
                favorite.put("SOURCE_ID", id);
                server.table("noteFavorites").add(favorite);
            } else {
                server.table("noteFavorites").remove(favorite);
            }
            state.put("ACTIVE", favorite(reader, type, id) == null ? 0 : 1);
        } else {
            throw new MallServer.ApiError(400, "不支持的收藏类型: " + type);
        }
        return state;
    }

    /** How many notes USER_ID wrote and how many they collected. */
    private Object favoriteCount(JSONObject request, String userId) throws MallServer.ApiError {
        String owner = signedIn(request.getString("USER_ID"), userId);
        JSONObject out = new JSONObject(true);
        out.put("SELF_NOTE_COUNT", count("notes", n -> owner.equals(n.getString("USER_ID"))));
        out.put("FAVORITE_NOTE_COUNT", count("noteFavorites", f -> owner.equals(f.getString("USER_ID")) && f.getIntValue("SOURCE_TYPE") == COLLECT));
        return out;
    }

    /** USER_ID's notes profile: whom they follow, their fans, the likes on their notes. */
    private Object socialProfileFilter(JSONObject request, String userId) throws MallServer.ApiError {
        String owner = signedIn(request.getString("USER_ID"), userId);
        JSONObject user = user(owner);
        if (!user.containsKey("USER_ID")) {
            throw new MallServer.ApiError(404, "用户不存在");
        }
        Set<Integer> ownNotes = new HashSet<>();
        for (JSONObject note : rows("notes")) {
            if (owner.equals(note.getString("USER_ID"))) {
                ownNotes.add(note.getIntValue("ID"));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("USER_ID", owner);
        out.put("NICK_NAME", user.getString("NICK_NAME"));
        out.put("PORTRAIT", user.getString("PORTRAIT"));
        out.put("NOTE_FOLLOWED_NUMER", count("noteFollows", f -> owner.equals(f.getString("USER_ID"))));
        out.put("SOCIAL_FAN_NUMBER", count("noteFollows", f -> owner.equals(f.getString("FOLLOWED_USER_ID"))));
        out.put("NOTE_LIKED_NUMBER", count("noteFavorites", f -> f.getIntValue("SOURCE_TYPE") == LIKE && ownNotes.contains(f.getIntValue("SOURCE_ID"))));
        String description = "";
        for (JSONObject profile : rows("noteProfiles")) {
            if (owner.equals(profile.getString("USER_ID"))) {
                description = profile.getString("DESCRIPTION");
            }
        }
        out.put("DESCRIPTION", description);
        JSONArray data = new JSONArray();
        data.add(out);
        return data;
    }

    /** A note's (SOURCE_ID) top-level comments, or with PARENT_ID the replies under that comment; newest first. */
    private Object socialChatFilter(JSONObject request, String userId) throws MallServer.ApiError {
        int source = request.getIntValue("SOURCE_ID");
        int parent = request.containsKey("PARENT_ID") ? root(chat(request.getIntValue("PARENT_ID"))) : 0;
        List<JSONObject> chats = chats(c -> c.getIntValue("SOURCE_ID") == source && c.getIntValue("PARENT_ID") == parent);
        JSONArray out = new JSONArray();
        for (Object chat : MallServer.page(new JSONArray(new ArrayList<Object>(chats)), request, 1)) {
            out.add(chatReply((JSONObject) chat));
        }
        return out;
    }

    /** The signed-in user comments on note SOURCE_ID, or with PREV_CHAT_ID replies to that comment. */
    private Object socialChatAdd(JSONObject request, String userId) throws MallServer.ApiError {
        String from = signedIn(null, userId);
        String text = request.getString("TEXT_CONTENT");
        if (text == null || text.trim().isEmpty()) {
            throw new MallServer.ApiError(400, "请输入评论内容");
        }
        JSONObject note = note(request.getIntValue("SOURCE_ID"));
        int prev = request.getIntValue("PREV_CHAT_ID");
        int parent = prev > 0 ? root(chat(prev)) : 0;
        String to = request.getString("TO_USER_ID");
        int id = 9001;
        for (JSONObject chat : rows("noteChats")) {
            id = Math.max(id, chat.getIntValue("ID") + 1);
        }
        JSONObject chat = new JSONObject(true);
        chat.put("ID", id);
        chat.put("SOURCE_ID", note.getIntValue("ID"));
        chat.put("SOURCE_TYPE", request.getIntValue("SOURCE_TYPE"));
        chat.put("CHAT_TYPE", request.getIntValue("CHAT_TYPE"));
        chat.put("FROM_USER_ID", from);
        chat.put("TO_USER_ID", to == null || to.isEmpty() ? note.getString("USER_ID") : to);
        chat.put("PREV_CHAT_ID", prev);
        chat.put("PARENT_ID", parent);
        chat.put("TEXT_CONTENT", text);
        chat.put("CREATE_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        server.table("noteChats").add(chat);
        return chatReply(chat);
    }

    /** A comment as the app reads it: names and avatars of both sides, its replies' count and newest reply. */
    private JSONObject chatReply(JSONObject chat) {
        JSONObject out = new JSONObject(true);
        out.putAll(chat);
        JSONObject from = user(chat.getString("FROM_USER_ID"));
        JSONObject to = user(chat.getString("TO_USER_ID"));
        out.put("FROM_NICK_NAME", from.getString("NICK_NAME"));
        out.put("FROM_PORTRAIT", from.getString("PORTRAIT"));
        out.put("TO_NICK_NAME", to.getString("NICK_NAME"));
        out.put("TO_PORTRAIT", to.getString("PORTRAIT"));
        out.put("CREATE_USER", from.getString("NICK_NAME"));
        if (chat.getIntValue("PARENT_ID") == 0) {
            int id = chat.getIntValue("ID");
            List<JSONObject> replies = chats(c -> c.getIntValue("PARENT_ID") == id);
            out.put("CHILDREN_CHAT_TOTAL", replies.size());
            out.put("TOP_CHILD_CHAT", replies.isEmpty() ? null : chatReply(replies.get(0)));
        }
        return out;
    }

    private List<JSONObject> chats(Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject chat : rows("noteChats")) {
            if (filter.test(chat)) {
                out.add(chat);
            }
        }
        out.sort(Comparator.comparing((JSONObject c) -> c.getString("CREATE_DATE"))
                .thenComparing(c -> c.getIntValue("ID")).reversed());
        return out;
    }

    /** The top-level comment a comment belongs to (itself when it is one). */
    private static int root(JSONObject chat) {
        return chat.getIntValue("PARENT_ID") > 0 ? chat.getIntValue("PARENT_ID") : chat.getIntValue("ID");
    }

    private JSONObject chat(int id) throws MallServer.ApiError {
        for (JSONObject chat : rows("noteChats")) {
            if (chat.getIntValue("ID") == id) {
                return chat;
            }
        }
        throw new MallServer.ApiError(404, "评论不存在");
    }

    private JSONObject note(int id) throws MallServer.ApiError {
        for (JSONObject note : rows("notes")) {
            if (note.getIntValue("ID") == id) {
                return note;
            }
        }
        throw new MallServer.ApiError(404, "笔记不存在");
    }

    /** The user's record, or an empty one when there is no such user. */
    private JSONObject user(String id) {
        for (JSONObject user : rows("users")) {
            if (user.getString("USER_ID").equals(id)) {
                return user;
            }
        }
        return new JSONObject();
    }

    private JSONObject favorite(String user, int type, int noteId) {
        for (JSONObject f : rows("noteFavorites")) {
            if (f.getString("USER_ID").equals(user) && f.getIntValue("SOURCE_TYPE") == type && f.getIntValue("SOURCE_ID") == noteId) {
                return f;
            }
        }
        return null;
    }

    private JSONObject follow(String user, String author) {
        for (JSONObject f : rows("noteFollows")) {
            if (f.getString("USER_ID").equals(user) && f.getString("FOLLOWED_USER_ID").equals(author)) {
                return f;
            }
        }
        return null;
    }

    /** The user a request is about: the id it names, else the signed-in user; none is an error. */
    private static String signedIn(String named, String userId) throws MallServer.ApiError {
        String id = named == null || named.isEmpty() ? userId : named;
        if (id == null || id.isEmpty()) {
            throw new MallServer.ApiError(401, "请先登录");
        }
        return id;
    }

    private int count(String table, Predicate<JSONObject> filter) {
        int n = 0;
        for (JSONObject row : rows(table)) {
            if (filter.test(row)) {
                n++;
            }
        }
        return n;
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> out = new ArrayList<>();
        for (Object row : server.table(table)) {
            out.add((JSONObject) row);
        }
        return out;
    }
}
