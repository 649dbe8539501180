/*
 * Runs SearchExtYoutube against a local search server process, started once for the class on a
 * free port, with the app's host list pointed at it. Before each test the fragment searches for
 * "never GONNA" and waits until the list has laid-out rows. Taps are then checked with and without
 * overlay permission. The page-parsing path is driven by calling the WebView's JavaScript bridge
 * directly from a plain thread.
 */
package com.ixvodex.media.fragment;

import static com.ixvodex.media.YoutubeTestKit.idle;
import static com.ixvodex.media.YoutubeTestKit.pauseFrames;
import static com.ixvodex.media.YoutubeTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.YoutubeParseTest;
import com.ixvodex.media.service.OverlayServiceYoutube;

import com.ixvodex.media.YoutubeTestKit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;


/** Searches through the search stand-in (stubs/search-server), started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SearchExtYoutubeTest {
    private static Process server;
    private static int port;
    private App app;
    private RecyclerView rcView;
    private SearchExtYoutube fragment;

    @BeforeClass
    public static void startServer() throws Exception {
        port = YoutubeTestKit.freePort();
        server = YoutubeTestKit.startSearchServer(port);
    }

    @AfterClass
    public static void stopServer() {
        // Ends the server process after the last test.
        server.destroy();
    }

    @Before
    public void searchNeverGonna() throws Exception {
        pauseFrames();
        app = (App) RuntimeEnvironment.getApplication();
        // Only the local server remains in the host list, so every search request goes to it.
        app.baseConfig.getList_host().clear();
        app.baseConfig.getList_host().add("http://localhost:" + port);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new SearchExtYoutube();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.search("never GONNA");
        rcView = activity.findViewById(R.id.activity_youtube_search_rcView);
        // Waits for both adapter items and laid-out child views, because the tests use
        // getChildAt(0).
        waitFor(() -> rcView.getAdapter().getItemCount() > 0 && rcView.getChildCount() > 0);
    }

    @Test
    public void searchListsTheMatchingCatalogueVideosAndATapStartsThePlayer() {
        // Only one catalogue video matches the mixed-case query.
        assertEquals(1, rcView.getAdapter().getItemCount());
        TextView name = rcView.getChildAt(0).findViewById(R.id.item_youtube_search_tvName);
        assertEquals("Rick Astley - Never Gonna Give You Up (Official Music Video)", name.getText().toString());

        // With overlay permission, a tap starts OverlayServiceYoutube and records the tapped video
        // as the current item.
        ShadowSettings.setCanDrawOverlays(true);
        rcView.getChildAt(0).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OverlayServiceYoutube.class.getName(), started.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", app.getCurrentYoutubeItem().getVideo_id());
    }

    @Test
    public void withoutOverlayPermissionThePermissionScreenOpensInstead() {
        ShadowSettings.setCanDrawOverlays(false);
        rcView.getChildAt(0).performClick();
        idle();
        // No service is started; the tap opens the permission screen instead.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(RequestDrawPermission.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page fallback's videos replace the list on the UI thread; a failed image of the page keeps them. */
    @Test
    public void pageFallbackResultsReachTheListOnTheUiThreadAndAFailedImageKeepsThem() throws Exception {
        String page = YoutubeParseTest.page();
        WebView browser = ReflectionHelpers.getField(fragment, "browser");
        // The object registered under HTMLOUT is the one the page script calls with the page's
        // HTML.
        SearchExtYoutube.MyJavaScriptInterface bridge = (SearchExtYoutube.MyJavaScriptInterface) shadowOf(browser).getJavascriptInterface("HTMLOUT");
        // Called from a plain thread, the way the WebView calls the bridge, then joined so the
        // call has returned before the check.
        Thread webViewThread = new Thread(() -> bridge.processHTML(page));
        webViewThread.start();
        webViewThread.join();
        assertEquals(1, rcView.getAdapter().getItemCount()); // the list on screen is untouched off the UI thread
        // Only once the looper runs does the posted update replace the single search result with
        // the page's two videos.
        idle();
        assertEquals(2, rcView.getAdapter().getItemCount());

        // The proxy answers false to any call, so isForMainFrame reports false for this request.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
        shadowOf(browser).getWebViewClient().onReceivedError(browser, image, null);
        assertEquals(2, rcView.getAdapter().getItemCount());
        // The no-data label stays hidden because the results were kept.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.activity_youtube_search_tvNoData).getVisibility());
    }
}
