package com.zenteno.cbdmall;

import android.os.Looper;

import com.zenteno.cbdmall.server.MallServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the backend stand-in on a free loopback port for a run, points the app at it
 * (the cbdmall.server setting), and lets the main thread run until replies have arrived.
 */
public class Backend {

    public final MallServer server;

    public Backend(String dataPath) throws Exception {
        server = MallServer.create(new File(dataPath));
        System.setProperty("cbdmall.server", server.start(0));
    }

    public Backend() throws Exception {
        this(System.getProperty("data", "stubs/server/data"));
    }

    /** Runs the main looper until nothing has arrived for a while (replies come on other threads). */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() < end && (System.currentTimeMillis() - quietSince < 400 || requestsRunning()
                || !ShadowLooper.shadowMainLooper().isIdle())) {
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                ShadowLooper.idleMainLooper();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Whether the app's HttpClient still has calls under way (a slow first call outlasts the quiet time). */
    private static boolean requestsRunning() {
        try {
            java.lang.reflect.Field instance = com.zenteno.cbdmall.Utils.HttpClient.class.getDeclaredField("instance");
            java.lang.reflect.Field client = com.zenteno.cbdmall.Utils.HttpClient.class.getDeclaredField("client");
            instance.setAccessible(true);
            client.setAccessible(true);
            Object http = instance.get(null);
            return http != null && ((okhttp3.OkHttpClient) client.get(http)).dispatcher().runningCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public void stop() {
        server.stop();
    }
}
