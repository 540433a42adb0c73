/*
 * Checks the Start tab that AppHost.start waits for: the date row, main article, titles row,
 * categories and article rows, read through the list's adapter, and a thumbnail that arrives
 * later. A refresh is seen as a new ArticlesArray object in ArticlesHolder, and an offline start
 * by its toast. The issue stored in a shared-preferences file decides whether a downloaded issue
 * is reported to GAv4 and stored: an older one is replaced and reported, the same one is not
 * reported. The first test also checks that the issue's login is not sent to an unrelated server.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.host.AppHost;

/** The Start tab: the issue's list, its refresh, and the issue-number rule. */
@RunWith(RobolectricTestRunner.class)
public class StartTabTest {

    static String row(ListView list, int position) {
        // Reads the text view that a position's row uses: 1 the main article title, 2 the titles
        // list, 0 and 3 the category title, any other position an article row's title.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(
                position == 1 ? R.id.main_article_title : position == 2 ? R.id.all_titles
                        : position == 0 || position == 3 ? R.id.category_title : R.id.row_title)).getText().toString();
    }

    static boolean issueSent() {
        // True once any GAv4 log line carries the downloaded-issues category.
        return ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("category=Pobrane wydania"));
    }

    static SharedPreferences issuePreferences() {
        // The preferences file in which the app keeps the last issue it saw, under the key
        // ACTUAL_ISSUE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ACTUAL_ISSUE_NUMBER_SHAREDPREFERENCES",
                Context.MODE_PRIVATE);
    }

    @Test
    public void startListsTheDateMainArticleTitlesAndCategories() throws Exception {
        ListView list = AppHost.start();
        Calendar now = Calendar.getInstance();
        // Indexed by Calendar.DAY_OF_WEEK minus 1, as Sunday is 1: on a Tuesday the field is 3,
        // giving index 2, wtorek; the Wednesday entry is capitalized as the expected row text has
        // it.
        String[] days = {"niedziela", "poniedziałek", "wtorek", "Środa", "czwartek", "piątek", "sobota"};
        String[] months = {"stycznia", "lutego", "marca", "kwietnia", "maja", "czerwca", "lipca", "sierpnia",
                "września", "października", "listopada", "grudnia"};
        // Calendar.MONTH counts from 0, so it indexes the months directly; the day of the month is
        // not zero-padded.
        assertEquals(days[now.get(Calendar.DAY_OF_WEEK) - 1] + ", " + now.get(Calendar.DAY_OF_MONTH) + " "
                + months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), row(list, 0));
        assertEquals("Zima sparaliżowała drogi w całym kraju", row(list, 1));
        // The main article is downloaded in full at start, not only its brief.
        assertTrue(ArticlesHolder.getArticlesHolder().getArticlesArray().getMainArticle().isFullyDownloaded());
        assertTrue(row(list, 2).contains("| Prognoza pogody na weekend"));
        // Nineteen rows: the four leading rows, then category headers and article rows, down to
        // the entertainment row that ScreensTest reads last.
        assertEquals(19, list.getAdapter().getCount());
        assertEquals("WYDARZENIA", row(list, 3));
        assertEquals("Strażacy uratowali kota z komina", row(list, 7));
        assertEquals("Znany aktor wraca na scenę", row(list, 9));
        assertEquals("Prognoza pogody na weekend", row(list, 16));

        // The first article row's thumbnail; the wait ends only on a bitmap 100 pixels wide.
        ImageView thumbnail = list.getAdapter().getView(4, null, list).findViewById(R.id.row_image);
        AppHost.await("the thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 100);

        // The issue's login goes to its own server alone: another server that asks gets nothing.
        AtomicReference<String> authorization = new AtomicReference<String>();
        // A second server on a free port answers every request with a Basic challenge and a 401,
        // recording the first Authorization header it sees.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            // compareAndSet keeps only the first header; a request without one leaves the value
            // null.
            authorization.compareAndSet(null, exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"other\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        other.start();
        try {
            // Had a JVM-wide Authenticator answered for every host, the connection would retry
            // with credentials and the header would be recorded; a 401 with nothing recorded shows
            // no login was offered.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + other.getAddress().getPort() + "/").openConnection();
            assertEquals(401, connection.getResponseCode());
            assertNull(authorization.get());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            other.stop(0);
        }
    }

    @Test
    public void refreshDownloadsTheIssueAgain() throws Exception {
        AppHost.start();
        // Kept to compare by identity: the refresh must put a new array object into the holder.
        ArticlesArray before = ArticlesHolder.getArticlesHolder().getArticlesArray();
        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.await("a new issue", () -> ArticlesHolder.getArticlesHolder().getArticlesArray() != before);
        assertNotSame(before, ArticlesHolder.getArticlesHolder().getArticlesArray());
        // The new array has the sample issue's four categories.
        assertEquals(4, ArticlesHolder.getArticlesHolder().getArticlesArray().categoriesSize());
    }

    @Test
    public void offlineStartSaysSo() throws Exception {
        // Off the network before launch, so the first download cannot reach the server.
        AppHost.offline();
        AppHost.start();
        assertEquals("Wystąpił błąd z połaczeniem sieciowym.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerIssueIsReportedAndSavedOnce() throws Exception {
        // commit writes synchronously, so the older issue is stored before launch.
        issuePreferences().edit().putString("ACTUAL_ISSUE", "2026-12-16 292").commit();
        AppHost.start();
        assertTrue(issueSent());
        // The downloaded issue replaces the stored one.
        assertEquals("2026-12-17 293", issuePreferences().getString("ACTUAL_ISSUE", null));
    }

    @Test
    public void theSameIssueIsNotReportedAgain() throws Exception {
        // Storing the sample's own issue first means the start finds nothing new to report.
        issuePreferences().edit().putString("ACTUAL_ISSUE", "2026-12-17 293").commit();
        AppHost.start();
        assertFalse(issueSent());
    }
}
