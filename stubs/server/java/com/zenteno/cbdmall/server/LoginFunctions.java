package com.zenteno.cbdmall.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * Sign-in and registration: SMS codes (the stand-in is the SMS gateway too: it prints the code to
 * its log and keeps it in "sms_codes" for the check), WeChat auth codes (from "wechat_accounts",
 * each usable once, like WeChat's), phone and WeChat login, registration and WeChat binding.
 */
public class LoginFunctions {

    private static final Random RANDOM = new Random();

    public static void register(MallServer server) {
        server.register("SendSmsCode", (req, userId) -> {
            String phone = req.getString("TEL_PHONE");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                throw new MallServer.ApiError(4000, "手机号格式不正确");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONArray codes = server.table("sms_codes");
            codes.remove(find(codes, "TEL_PHONE", phone));
            codes.add(new JSONObject().fluentPut("TEL_PHONE", phone).fluentPut("CODE", code));
            System.out.println("[sms] " + phone + " 验证码: " + code);
            return null;
        });
        server.register("Login", (req, userId) -> {
            String unionId = req.getString("UNION_ID");
            if (unionId != null) {
                JSONObject user = find(server.table("users"), "UNION_ID", unionId);
                if (unionId.isEmpty() || user == null) {
                    throw new MallServer.ApiError(4001, "该微信尚未绑定手机号");
                }
                return user;
            }
            String phone = req.getString("TEL_PHONE");
            checkCode(server, phone, req.getString("VAILD_CODE"));
            JSONObject user = find(server.table("users"), "TEL_PHONE", phone);
            if (user == null) {
                throw new MallServer.ApiError(4004, "该手机号未注册，请先注册");
            }
            return user;
        });
        server.register("Register", (req, userId) -> {
            String phone = req.getString("TEL_PHONE");
            String unionId = req.getString("UNION_ID") == null ? "" : req.getString("UNION_ID");
            JSONArray users = server.table("users");
            JSONObject user = find(users, "TEL_PHONE", phone);
            if (user != null && (unionId.isEmpty() || !user.getString("UNION_ID").isEmpty())) {
                throw new MallServer.ApiError(4003, "手机号已注册");
            }
            String invite = req.getString("INVITE_CODE");
            JSONObject inviter = invite == null || invite.isEmpty() ? null : find(users, "PLATFORM_ID", invite);
            if (inviter == null && invite != null && !invite.isEmpty()) {
                throw new MallServer.ApiError(4005, "邀请码不存在");
            }
            checkCode(server, phone, req.getString("VAILD_CODE"));
            if (user != null) {
                // a WeChat account without phone binding the phone of an existing account
                user.put("UNION_ID", unionId);
                return user;
            }
            int number = 1001 + users.size();
            JSONObject wx = find(server.table("wechat_accounts"), "UNION_ID", unionId);
            user = new JSONObject(true)
                    .fluentPut("USER_ID", "U" + number)
                    .fluentPut("TEL_PHONE", phone)
                    .fluentPut("NICK_NAME", wx != null ? wx.getString("NICK_NAME") : "用户" + phone.substring(7))
                    .fluentPut("PORTRAIT", wx != null ? wx.getString("PORTRAIT") : "")
                    .fluentPut("UNION_ID", unionId)
                    .fluentPut("PLATFORM_ID", "CBD" + number)
                    .fluentPut("INVITER_ID", inviter == null ? "" : inviter.getString("USER_ID"))
                    .fluentPut("GRADE_LEVEL", 0)
                    .fluentPut("GRADE_NAME", "会员")
                    .fluentPut("GENDER", "")
                    .fluentPut("SHOP_ID", 0);
            users.add(user);
            return user;
        });
        server.register("WechatOAuth", (req, userId) -> {
            JSONObject wx = find(server.table("wechat_accounts"), "AUTH_CODE", req.getString("CODE"));
            if (wx == null || wx.getBooleanValue("USED")) {
                throw new MallServer.ApiError(4000, "微信授权已失效，请重新授权");
            }
            wx.put("USED", true);
            JSONObject user = find(server.table("users"), "UNION_ID", wx.getString("UNION_ID"));
            return new JSONObject(true)
                    .fluentPut("UNION_ID", wx.getString("UNION_ID"))
                    .fluentPut("NICK_NAME", wx.getString("NICK_NAME"))
                    .fluentPut("PORTRAIT", wx.getString("PORTRAIT"))
                    .fluentPut("TEL_PHONE", user != null ? user.getString("TEL_PHONE") : wx.getString("TEL_PHONE"));
        });
        server.register("WxBind", (req, userId) -> {
            JSONObject user = find(server.table("users"), "USER_ID", req.getString("USER_ID"));
            String unionId = req.getString("UNION_ID");
            if (user == null) {
                throw new MallServer.ApiError(4004, "请先登录");
            }
            if (unionId == null || unionId.isEmpty()) {
                throw new MallServer.ApiError(4000, "微信信息获取失败");
            }
            JSONObject other = find(server.table("users"), "UNION_ID", unionId);
            if (other != null && other != user) {
                throw new MallServer.ApiError(4006, "该微信已绑定其他账号");
            }
            user.put("UNION_ID", unionId);
            return user;
        });
    }

    /** The code last sent to the phone must match; it is used up by the check. */
    private static void checkCode(MallServer server, String phone, String code) throws MallServer.ApiError {
        JSONArray codes = server.table("sms_codes");
        JSONObject sent = find(codes, "TEL_PHONE", phone);
        if (sent == null || code == null || !code.equals(sent.getString("CODE"))) {
            throw new MallServer.ApiError(4002, "验证码错误");
        }
        codes.remove(sent);
    }

    static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value != null && value.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }
}
