/*
 * Checks what the measurement helpers log by reading the log lines that Robolectric captures,
 * grouped by tag. The tests cover the Gemius events for screens, GfkParser's mapping of content
 * ids to screens, and the Google Analytics screen views and events sent while an article opens.
 * GfkParser runs as an asynchronous task, so parse subclasses it to capture the result in
 * onPostExecute and polls until the result is set.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import smi.android.gfk.Gfk;
import smi.android.gfk.GfkParser;
import smi.android.se.host.AppHost;

/** Audience measurement (Gemius, through Gfk) and Google Analytics. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * Returns only the message texts logged under a tag, in logging order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void screensTrackedBeforeTheMapArriveAreReplayedFullThenPartial() throws Exception {
        AppHost.start();
        // The Start screen is tracked before the content id map arrives, and it is logged once as
        // a full page view. The next screen, the about screen reached through panel_right1, is
        // logged as a partial page view.
        AppHost.await("the start screen's event", () -> logs("Gemius").size() == 1);
        assertTrue(logs("Gemius").get(0).startsWith("FULL_PAGEVIEW"));
        assertTrue(logs("Gemius").get(0).endsWith("{screen=se.start}"));
        AppHost.tap(AppHost.find(R.id.panel_right1));
        AppHost.awaitTop(InfoScreen.class);
        assertEquals(2, logs("Gemius").size());
        assertTrue(logs("Gemius").get(1).startsWith("PARTIAL_PAGEVIEW"));
        assertTrue(logs("Gemius").get(1).endsWith("{screen=se.about_app}"));
    }

    static GfkParser.Result parse(String xml) {
        AtomicReference<GfkParser.Result> result = new AtomicReference<GfkParser.Result>();
        // onPostExecute is overridden to pass the parsed Result out. The AtomicReference lets the
        // lambda read it.
        new GfkParser() {
            @Override
            protected void onPostExecute(Result parsed) {
                result.set(parsed);
            }
        }.execute(xml);
        AppHost.await("the parser", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void theParserTakesIdsZeroToTwelveOnlyAndNeedsTheMediaId() {
        // Only ids 0 and 12 are kept; 13, -1 and a missing id are dropped. Id 0 maps to START and
        // id 12 to REGISTER.
        GfkParser.Result result = parse("<g>\n<mediaID>m</mediaID><contentIDMapping>"
                + "<contentID id=\"0\">a</contentID><contentID id=\"12\">b</contentID>"
                + "<contentID id=\"13\">c</contentID><contentID id=\"-1\">d</contentID><contentID>e</contentID>"
                + "</contentIDMapping></g>");
        assertEquals("m", result.mediaID);
        assertEquals(2, result.data.size());
        assertEquals("a", result.data.get(Gfk.ESCREEN.START));
        assertEquals("b", result.data.get(Gfk.ESCREEN.REGISTER));

        // Without a mediaID the whole mapping is discarded, so data is empty even though id 0 is
        // valid.
        result = parse("<g><contentIDMapping><contentID id=\"0\">a</contentID></contentIDMapping></g>");
        assertNull(result.mediaID);
        assertTrue(result.data.isEmpty());
    }

    @Test
    public void analyticsGetsTheScreensAndEventsOfTheApp() throws Exception {
        ArticleTest.openArticle(4);
        // Every hit line begins with the tracking id, the app name and screen=, so the checks then
        // match only the suffix.
        String hit = "hit UA-0000000-1 app=" + AppHost.topActivity().getString(R.string.app_name) + " screen=";
        assertTrue(logs("GAv4").contains(hit + "Home Screen {type=screenview}"));
        // The article screen path ends with /Artykuł/ and the title. The matching event line ends
        // with an empty label.
        assertTrue(logs("GAv4").stream().anyMatch(log -> log.startsWith(hit)
                && log.endsWith("/Artykuł/Nowy most połączył dwa brzegi {type=screenview}")));
        assertTrue(logs("GAv4").stream().anyMatch(log -> log.startsWith(hit)
                && log.endsWith("/Artykuł/Nowy most połączył dwa brzegi, label= , type=event}")));
    }
}
