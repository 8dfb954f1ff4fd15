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
}
