package com.zenteno.cbdmall;

/**
 * Addresses of the backend. The server's address is a setting: the system property
 * "cbdmall.server" (e.g. http://127.0.0.1:8080/), with a loopback default.
 */
public class AppUrl {

    public static String server() {
        String url = System.getProperty("cbdmall.server", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** The invite page a poster's QR code opens; callers append &shareCode=...&type=... */
    public static String OauthUrl() {
        return server() + "webview/oauth?from=app";
    }

    /** The pages below end where the user id is appended. */
    public static String IncomeUrl() {
        return server() + "webview/income?userId=";
    }

    public static String UserTeam() {
        return server() + "webview/team?userId=";
    }

    public static String scoreUrl() {
        return server() + "webview/score?userId=";
    }

    /** WeChat mini-program type of shared cards: 0 release, 1 test, 2 preview (setting cbdmall.shareType). */
    public static int shareType() {
        return Integer.parseInt(System.getProperty("cbdmall.shareType", "0"));
    }
}
