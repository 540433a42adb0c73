/*
 * Opens the app's secondary screens and checks what each shows: the info screen and its link,
 * which starts a view intent, the Naga prawda SMS text and picture, the horoscope web page, and
 * the PDF gallery. The entertainment buttons are taken from the Start list's last row, built
 * afresh through its adapter. The PDF test counts analytics hits by filtering the GAv4 log and
 * drives the gallery with hand-built touch events to turn a page and load its neighbour's picture.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.host.AppHost;
import smi.android.se.utils.Gallery;

/** The info, Naga prawda, horoscope and PDF screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** A button of the entertainment row, the Start list's last. */
    static View entertainment(int id) {
        ListView list = AppHost.find(R.id.list_view);
        // getView is given no view to reuse, so the returned button belongs to a freshly built
        // last row, not to the one drawn in the list.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id);
    }

    @Test
    public void infoShowsTheAboutTextAndTheDeveloperLinkOpensABrowser() throws Exception {
        AppHost.start();
        AppHost.tap(AppHost.find(R.id.panel_right1));
        AppHost.awaitTop(InfoScreen.class);
        assertTrue(AppHost.text(R.id.info_text).contains("\" to pierwszy w Polsce program"));
        AppHost.tap(AppHost.find(R.id.info_link));
        // The link starts no screen of the app: Robolectric records the started intent, which must
        // be a view intent for the developer's page.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.studio.example", browser.getDataString());
    }

    @Test
    public void nagaPrawdaShowsTheSmsTextAndThePicture() throws Exception {
        AppHost.start();
        AppHost.tap(entertainment(R.id.naked_thuth_btn));
        AppHost.awaitTop(NakedTruthActivity.class);
        assertEquals("Wyślij teraz SMS o treści: SE.NAGA na nr 7155, a dostaniesz moje zdjęcie z dzisiejszej gazety MMSem.",
                AppHost.text(R.id.nakedthuth_text));
        ImageView picture = AppHost.find(R.id.nakedtruth_img);
        // The wait ends only on a bitmap 300 pixels high, so any other drawable set before it does
        // not end the wait.
        AppHost.await("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 300);
    }

    @Test
    public void horoscopeOpensTheHoroscopePage() throws Exception {
        AppHost.start();
        AppHost.tap(entertainment(R.id.horoscope_btn));
        AppHost.awaitTop(WebViewActivity.class);
        // getLastLoadedUrl tells which page the WebView was told to load.
        assertEquals("http://m.tabloid.example/horoskop/", shadowOf((WebView) AppHost.find(R.id.webview)).getLastLoadedUrl());
    }

    static long pdfHits() {
        // Counts GAv4 log lines of the PDF category; the count is compared after the first and
        // second opening to show one hit per issue.
        return ShadowLog.getLogsForTag("GAv4").stream().filter(log -> log.msg.contains("category=PDF unikalni")).count();
    }

    @Test
    public void pdfShowsItsPagesTurnsThemBySwipeAndIsReportedOncePerIssue() throws Exception {
        AppHost.start();
        // An older issue than the sample's is stored before the PDF screen opens, as in
        // StartTabTest.
        StartTabTest.issuePreferences().edit().putString("ACTUAL_ISSUE", "2026-12-16 292").commit();
        // The PDF screen is pushed by intent onto the current tab rather than reached through a
        // Start row.
        SuperExpressActivity.getInstance().pushActivity(new Intent(StartActivity.getInstance(), PDFActivity.class));
        AppHost.awaitTop(PDFActivity.class);
        assertEquals(1, pdfHits());

        Gallery gallery = AppHost.find(R.id.pdf_gallery);
        ViewGroup pages = (ViewGroup) gallery.getChildAt(0);
        // The gallery's first child holds one view per page; the sample issue has three.
        assertEquals(3, pages.getChildCount());
        RelativeLayout last = (RelativeLayout) pages.getChildAt(2);
        // Each page is a RelativeLayout whose child 1 is its caption and child 2 its picture.
        assertEquals("strona 3 z 3", ((TextView) last.getChildAt(1)).getText().toString());
        ImageView lastPicture = (ImageView) last.getChildAt(2);
        AppHost.await("the first page", () -> ((ImageView) ((ViewGroup) pages.getChildAt(0)).getChildAt(2)).getDrawable() != null);
        // At first only the first page's picture loads; the third stays empty until the gallery
        // moves next to it.
        assertEquals(null, lastPicture.getDrawable());

        long now = SystemClock.uptimeMillis();
        // A leftward drag, x from 250 through 150 to 50 within 40 ms, turns to the next page; once
        // on the second page its neighbour, the third, loads its picture.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 100, 0));
        AppHost.await("the third page's picture, next to the second page", () -> lastPicture.getDrawable() != null);

        SuperExpressActivity.getInstance().pushActivity(new Intent(StartActivity.getInstance(), PDFActivity.class));
        // Reopening the PDF for the same issue adds no hit, so the count stays at one.
        assertEquals(1, pdfHits());
        // The issue lists the three page images on the local server in page order.
        assertEquals(List.of("http://localhost:18089/se/pdf/1.png", "http://localhost:18089/se/pdf/2.png",
                "http://localhost:18089/se/pdf/3.png"), ArticlesHolder.getArticlesHolder().getArticlesArray().getPDFImagesURLs());

        // A gallery with no pages yet takes a drag.
        Gallery empty = new Gallery(gallery.getContext(), null);
        // The same drag on a gallery with no pages must pass without an exception; nothing else is
        // checked.
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 100, 0));
    }
}
