/*
 * Feeds HTML to the app's parseHTML script through App.runJs, with a UtilJS helper as the first
 * argument, and checks the list of ResultYoutubeV3.Search it returns. The saved results page from
 * the test resources is parsed in two forms: as it is, and with its data escaped as a
 * single-quoted string inside a script tag. A page with no result data has to give an empty list.
 * page() is public because SearchExtYoutubeTest feeds the same page to its JavaScript bridge.
 */
package com.ixvodex.media.manager;

import static org.junit.Assert.assertEquals;

import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeParseTest {
    private List<?> parse(String html) {
        App app = (App) RuntimeEnvironment.getApplication();
        // Arguments are passed as a mutable list: the helper first, then the HTML.
        return (List<?>) app.runJs("parseHTML", new ArrayList<Object>(Arrays.asList(new UtilJS(), html)));
    }

    /** A saved YouTube results page with two videos. */
    public static String page() throws Exception {
        // The resource is found next to this class's package, and try-with-resources closes the
        // stream.
        try (InputStream in = YoutubeParseTest.class.getResourceAsStream("youtube_results.html")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void savedResultsPageBecomesTheVideoList() throws Exception {
        List<?> list = parse(page());
        assertEquals(2, list.size());
        ResultYoutubeV3.Search first = (ResultYoutubeV3.Search) list.get(0);
        assertEquals("dQw4w9WgXcQ", first.getVideo_id());
        assertEquals("Never Gonna Give You Up", first.getName());
        assertEquals("https://i.ytimg.com/vi/dQw4w9WgXcQ/hq720.jpg", first.getThumbnail());
        assertEquals("3:33", first.getTime());
        ResultYoutubeV3.Search second = (ResultYoutubeV3.Search) list.get(1);
        assertEquals("Gangnam \"Style\"", second.getName());
        assertEquals("https://i.ytimg.com/vi/9bZkp7q19f0/mqdefault.jpg", second.getThumbnail());
    }

    /** The mobile site holds the same data as an escaped string literal. */
    @Test
    public void escapedDataOfTheMobilePageIsRead() throws Exception {
        String html = page();
        // Cuts out the JSON between the first "= " and ";</script>", so this relies on the data
        // assignment being the first "= " in the saved page.
        String json = html.substring(html.indexOf("= ") + 2, html.indexOf(";</script>"));
        // Backslashes are doubled first so the escapes added next are not doubled again; quotes
        // and braces become \x hex escapes, so {"a"} turns into \x7b\x22a\x22\x7d and the parser
        // must unescape before reading the JSON.
        String escaped = json.replace("\\", "\\\\").replace("\"", "\\x22").replace("{", "\\x7b").replace("}", "\\x7d");
        List<?> list = parse("<head><script>var ytInitialData = '" + escaped + "';</script></head>");
        assertEquals(2, list.size());
        // The escaped quotes in the second title come back as plain quotes.
        assertEquals("Gangnam \"Style\"", ((ResultYoutubeV3.Search) list.get(1)).getName());
    }

    @Test
    public void pageWithoutResultsGivesAnEmptyList() {
        // A page without result data gives an empty list, not null or an error.
        assertEquals(0, parse("<head></head><body>Offline</body>").size());
    }
}
