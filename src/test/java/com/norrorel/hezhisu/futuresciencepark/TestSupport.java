package com.norrorel.hezhisu.futuresciencepark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ParkServer;

/**
 * Shared by the tests: the stand-in server on the port the app's server_url names, and waiting
 * for the app's background work (HTTP replies, search results) to reach the main thread.
 */
public final class TestSupport {
    public static final int PORT = 8085;
    private static ParkServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once; one already listening on the port (a README run) is used as it is. */
    public static synchronized void startServer() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = ParkServer.start(PORT);
        } catch (BindException alreadyRunning) {
            // another test sandbox or the README's server holds the port
        }
    }

    /** The server this JVM started (null when another process holds the port). */
    public static ParkServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** The texts of every visible TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
