/*
 * Drives the app through Robolectric against the stub content server. The tests open articles from
 * the Start list and check their fields, the arrows and the panel buttons, the comments and share
 * actions, and the similar-gallery entries. awaitArticle is the shared wait for every step that
 * opens an article: it polls until an ArticleActivity other than the given one is on top and its
 * body text is filled. Dimmed controls are recognised by a background alpha of 100, and active
 * ones by 255.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.ads.AdView;

import smi.android.se.host.AppHost;

/** An article: its content, the next and previous buttons, comments, sharing and similar galleries. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /** Waits for an article screen other than the one given, with its content loaded. */
    static ArticleActivity awaitArticle(Activity before) {
        // The text check is needed because the activity is on top before its content is filled. A
        // null before accepts any article, including one that is already showing.
        AppHost.await("an article", () -> AppHost.topActivity() instanceof ArticleActivity
                && AppHost.topActivity() != before && !AppHost.text(R.id.article_text).isEmpty());
        return (ArticleActivity) AppHost.topActivity();
    }

    /** Starts the app and opens the article of a Start row. */
    static Activity openArticle(int row) throws Exception {
        AppHost.start();
        AppHost.tapRow(row);
        // null is passed because no article was open before this call.
        return awaitArticle(null);
    }

    /**
     * Reads the alpha of the view's background drawable. The tests compare it with 100 for a
     * dimmed control and 255 for a fully opaque one.
     */
    static int alpha(int id) {
        return AppHost.find(id).getBackground().getAlpha();
    }

    @Test
    public void articleShowsItsContentGalleryAndAdThenNextAndBack() throws Exception {
        // Start row 4 opens the article with id 2001, which the comments and share tests below
        // also rely on, as their expected addresses show.
        Activity first = openArticle(4);
        assertEquals("Nowy most połączył dwa brzegi", AppHost.text(R.id.article_title));
        assertEquals("Przeprawa skróci dojazd do centrum o kwadrans.", AppHost.text(R.id.article_lead));
        assertTrue(AppHost.text(R.id.article_text).contains("Pełna treść artykułu 2001."));
        assertEquals("Redakcja SE", AppHost.text(R.id.article_author));
        LinearLayout ad = AppHost.find(R.id.admob_wrapper_article);
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // On opening, the left arrow is dimmed and the right one is active. No new article is
        // awaited after the right-arrow tap: only the two alphas swap.
        assertEquals(100, alpha(R.id.article_left_arrow));
        assertEquals(255, alpha(R.id.article_right_arrow));
        AppHost.tap(AppHost.find(R.id.article_right_arrow));
        assertEquals(255, alpha(R.id.article_left_arrow));
        assertEquals(100, alpha(R.id.article_right_arrow));

        // panel_right2 starts dimmed on this article. It is at full alpha on the article that
        // panel_right1 leads to.
        assertEquals(100, alpha(R.id.panel_right2));
        AppHost.tap(AppHost.find(R.id.panel_right1));
        // Passing first makes the wait skip the article already on top until the next one replaces
        // it.
        awaitArticle(first);
        assertEquals("Ceny paliw spadają trzeci tydzień", AppHost.text(R.id.article_title));
        assertEquals(255, alpha(R.id.panel_right2));

        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.awaitTop(StartListActivity.class);
    }

    @Test
    public void mainArticleOpensWithBothButtonsDimmed() throws Exception {
        openArticle(1);
        assertEquals("Zima sparaliżowała drogi w całym kraju", AppHost.text(R.id.article_title));
        assertEquals(100, alpha(R.id.panel_right1));
        assertEquals(100, alpha(R.id.panel_right2));
    }

    @Test
    public void nextAfterGoingBackFromACategoryShowsTheStartListsNeighbour() throws Exception {
        // Visits a category list and comes back before opening Start row 4 again. This checks that
        // panel_right1 then follows the Start list and reaches the same title as in the first
        // test.
        AppHost.start();
        AppHost.tapRow(8);
        AppHost.awaitTop(ArticlesListActivity.class);
        AppHost.tapRow(1);
        Activity article = awaitArticle(null);
        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.awaitTop(ArticlesListActivity.class);
        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.awaitTop(StartListActivity.class);

        AppHost.tapRow(4);
        // The earlier article is passed so that the wait does not return it if it is still on top.
        article = awaitArticle(article);
        AppHost.tap(AppHost.find(R.id.panel_right1));
        awaitArticle(article);
        assertEquals("Ceny paliw spadają trzeci tydzień", AppHost.text(R.id.article_title));
    }

    /**
     * Waits for WebViewActivity and returns its WebView, so the caller can read the last loaded
     * URL from the Robolectric shadow.
     */
    static WebView awaitWebView() {
        AppHost.awaitTop(WebViewActivity.class);
        return AppHost.find(R.id.webview);
    }

    @Test
    public void commentsOpenTheArticlesCommentsPage() throws Exception {
        openArticle(4);
        AppHost.find(R.id.article_comments).performClick();
        // The comments page address ends in the article id 2001.
        assertEquals("http://localhost:18089/se/komentarze/2001.html", shadowOf(awaitWebView()).getLastLoadedUrl());
    }

    @Test
    public void shareByMailNamesTheMobileLinkAndFacebookOpensTheSharer() throws Exception {
        openArticle(4);
        AppHost.find(R.id.article_share).performClick();
        // The share button opens an AlertDialog. Item 0 leads to mail and item 1 to the Facebook
        // sharer, as the two halves of this test show.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        // The mail item starts an ACTION_CHOOSER intent that wraps the send intent in
        // EXTRA_INTENT. Its subject is a fixed phrase followed by the title, and its text ends
        // with the article's mobile link.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Warto przeczytać Nowy most połączył dwa brzegi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" - http://localhost:18089/m/2001.html"));

        AppHost.find(R.id.article_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The sharer URL carries the mobile link and the title, both percent-encoded as UTF-8,
        // with spaces written as %20.
        assertEquals("http://www.facebook.com/sharer.php?u=http%3A%2F%2Flocalhost%3A18089%2Fm%2F2001.html"
                + "&t=Nowy%20most%20po%C5%82%C4%85czy%C5%82%20dwa%20brzegi",
                shadowOf(awaitWebView()).getLastLoadedUrl());
    }

    @Test
    public void similarGalleryOpensAsAnotherArticle() throws Exception {
        // launch returns the controller so that the test can pause and resume the host activity
        // later.
        ActivityController<SuperExpressActivity> app = AppHost.launch(null);
        AppHost.await("the Start tab", AppHost::startLoaded);
        AppHost.tapRow(4);
        Activity article = awaitArticle(null);
        LinearLayout layout = AppHost.find(R.id.article_layout);
        int children = layout.getChildCount();
        // Coming back to the app fills the article again, with its similar galleries once.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Resuming shows a new loading dialog. The wait ends once the latest dialog is a different
        // one from the dialog captured before the pause and is no longer showing, that is, once
        // the refill has finished.
        app.pause().resume();
        AppHost.await("the article filled again", () -> ShadowDialog.getLatestDialog() != loading
                && !ShadowDialog.getLatestDialog().isShowing());
        // An unchanged child count shows that the refill replaced the similar galleries instead of
        // adding a second set.
        assertEquals(children, layout.getChildCount());
        // The last child of article_layout is a similar-gallery entry. Tapping it opens that
        // gallery as an article.
        AppHost.tap(layout.getChildAt(layout.getChildCount() - 1));
        awaitArticle(article);
        assertEquals("Budowa mostu w zdjęciach", AppHost.text(R.id.article_title));
        assertEquals("Tak rosła nowa przeprawa.", AppHost.text(R.id.article_text));
    }
}
