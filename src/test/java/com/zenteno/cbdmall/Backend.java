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
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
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

    public void stop() {
        server.stop();
    }
}
