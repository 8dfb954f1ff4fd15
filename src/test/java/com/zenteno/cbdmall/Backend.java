package com.zenteno.cbdmall;

import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.server.MallServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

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

    /**
     * Runs the main looper until no request of the app's HttpClient is in flight and nothing is
     * left to run (a reply may start the next request).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quietRounds = 0;
        while (System.currentTimeMillis() < end && quietRounds < 5) {
            ShadowLooper.idleMainLooper();
            quietRounds = runningCalls() == 0 && ShadowLooper.shadowMainLooper().isIdle() ? quietRounds + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static int runningCalls() {
        try {
            Field instance = HttpClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object client = instance.get(null);
            if (client == null) {
                return 0;
            }
            Field okHttp = HttpClient.class.getDeclaredField("client");
            okHttp.setAccessible(true);
            return ((OkHttpClient) okHttp.get(client)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }
}
