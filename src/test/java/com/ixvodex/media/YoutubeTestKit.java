package com.ixvodex.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.ixvodex.media.models.ResultYoutubeV3;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the YouTube tests (not a test). */
public final class YoutubeTestKit {
    private YoutubeTestKit() {
    }

    /** A loopback port that is free now. */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the search stand-in (stubs/search-server) on the port and waits until it answers. */
    public static Process startSearchServer(int port) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/search-server/SearchServer.java",
                "stubs/search-server/catalogue.tsv", String.valueOf(port)).inheritIO().start();
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return server;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("search stand-in did not start");
    }

    public static ResultYoutubeV3.Search video(String id) {
        return new ResultYoutubeV3.Search(id, "Video " + id, "", "", "1:00");
    }

    /**
     * Frames then come only when the clock moves: the lock screen's slide hint, the disc and the
     * progress bars animate forever, which would keep a plain idle() busy.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs what is due, with one frame (layout, animation step). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds (background tasks post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.call()) throw new AssertionError("timed out");
    }

    /**
     * Plays the part of the IFrame page inside the player's WebView: the network comes up (the
     * player loads its page then), the API reports ready, then the player does.
     */
    public static YouTubePlayerBridge playerReady(View playerRoot) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(webView(playerRoot)).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        idle();
        bridge.sendReady();
        idle();
        return bridge;
    }

    public static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
