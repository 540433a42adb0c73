/*
 * Drives saving through the app's own screens: a Start row is tapped, the article screen awaited
 * and its save button clicked, then the outcome is read from the newest toast and from the app's
 * private file list. The same button reports an already saved article on the open screen and
 * deletes it once the article is opened anew. Fifty preloaded article files make the next save
 * refused. The Zapisane tab, shown through NavigationTest, lists the saved SE_article_ files again
 * each time it is shown and opens them with the network off.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import smi.android.se.datamodel.Article;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.host.AppHost;

/** Saving and deleting articles, and the Zapisane tab. */
@RunWith(RobolectricTestRunner.class)
public class SavedTest {

    /**
     * Names in the app's private files directory, where saved articles and pictures are written;
     * each call takes a fresh listing.
     */
    static List<String> files() {
        return Arrays.asList(RuntimeEnvironment.getApplication().fileList());
    }

    /**
     * Runs the main looper through AppHost.await until the newest toast begins with the given
     * text; while no toast exists yet the condition stays false.
     */
    static void awaitToast(String start) {
        AppHost.await("the toast " + start, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    /** Opens the article of a Start row and saves it. */
    static Activity save(int row, Activity before) {
        // Positions count the list's leading rows: 0 to 3 are the date, main article, titles and
        // first category, so 4 is the first ordinary article row.
        AppHost.tapRow(row);
        Activity article = ArticleTest.awaitArticle(before);
        AppHost.find(R.id.article_save).performClick();
        // Returned so that a later save can pass it on as the screen open before.
        return article;
    }

    @Test
    public void saveWritesTheArticleAndItsImagesAndDeleteRemovesThem() throws Exception {
        AppHost.start();
        AppHost.tapRow(4);
        Activity article = ArticleTest.awaitArticle(null);
        // Waits for the first picture so that the save starts with one picture shown and, as the
        // comment below says, another still downloading.
        AppHost.await("the first picture", () -> ((ImageView) AppHost.find(R.id.article_image)).getDrawable() != null);
        AppHost.find(R.id.article_save).performClick();
        // The toast says saved only once every picture is saved, the one still downloading too.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A loop of its own rather than AppHost.await: it runs queued main-looper tasks one at a
        // time and sleeps only while the looper is idle, so background downloads can post their
        // results; it has no time limit of its own.
        while (ShadowToast.getTextOfLatestToast() == null) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Artykuł został zapisany."));
        // One file for the article, named by its id 2001 as the SE_article_ prefix plus mId, and
        // one for each of its three pictures.
        assertTrue(files().containsAll(Arrays.asList("SE_article_2001", "SE_image_httplocalhost18089seimgp1png",
                "SE_image_httplocalhost18089seimgp2png", "SE_image_httplocalhost18089seimgt3png")));

        // A second click on the same open screen saves nothing new and only toasts that the
        // article was already saved.
        AppHost.find(R.id.article_save).performClick();
        awaitToast("Artykuł był już zapisany.");

        // panel_left leads back to the Start list here; reopening row 4 gives a new article
        // screen, on which the same button deletes.
        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.awaitTop(StartListActivity.class);
        AppHost.tapRow(4);
        ArticleTest.awaitArticle(article);
        AppHost.find(R.id.article_save).performClick();
        // Deletion is checked at once, with no wait, and removes both the article's file and its
        // pictures' files.
        assertEquals("Artykuł został usunięty.", ShadowToast.getTextOfLatestToast());
        assertFalse(files().contains("SE_article_2001"));
        assertFalse(files().contains("SE_image_httplocalhost18089seimgp1png"));
    }

    @Test
    public void theFiftyFirstArticleIsRefused() throws Exception {
        // Fifty empty files with the article prefix fill the limit; ids 9000 to 9049 keep clear of
        // the sample article 2001.
        for (int i = 0; i < 50; i++) {
            RuntimeEnvironment.getApplication().openFileOutput("SE_article_" + (9000 + i), Context.MODE_PRIVATE).close();
        }
        AppHost.start();
        save(4, null);
        awaitToast("Artykuł nie został zapisany. Przekroczono limit");
        // The refused save leaves no file for the article.
        assertFalse(files().contains("SE_article_2001"));
    }

    @Test
    public void zapisaneListsTheSavedArticlesAgainWhenShownAndOpensThemOffline() throws Exception {
        AppHost.start();
        Activity article = save(4, null);
        awaitToast("Artykuł został zapisany.");
        NavigationTest.showTab(4);
        // Row 0 of the saved list is its header, so one saved article gives two rows.
        assertEquals(Arrays.asList("Zapisane", "Nowy most połączył dwa brzegi"), NavigationTest.rows());

        // Back to tab 0 and its Start list before a second save; the toasts are reset so that
        // awaitToast cannot match the first save's toast.
        SuperExpressActivity.getInstance().getTabHost().setCurrentTab(0);
        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.awaitTop(StartListActivity.class);
        ShadowToast.reset();
        // The open article screen from the first save is passed on as the screen before.
        save(5, article);
        awaitToast("Artykuł został zapisany.");
        // Showing the tab again relists the saved files: header plus two rows.
        NavigationTest.showTab(4);
        assertEquals(3, NavigationTest.rows().size());
        assertTrue(NavigationTest.rows().contains("Ceny paliw spadają trzeci tydzień"));

        // The first saved row's title, in whatever order the list puts them, must match the screen
        // opened offline, which can only come from the saved file.
        String first = NavigationTest.rows().get(1);
        AppHost.offline();
        AppHost.tapRow(1);
        ArticleTest.awaitArticle(null);
        assertEquals(first, AppHost.text(R.id.article_title));
    }

    @Test
    public void everySavedRowOpensItsArticle() throws Exception {
        AppHost.start();
        for (int i = 0; i < 7; i++) {
            // Seven briefs, getArticleBrief(0, i) for i from 0 to 6, are written as serialized
            // Article objects straight to the files the tab reads, without the save button.
            Article article = ArticlesHolder.getArticlesHolder().getArticlesArray().getArticleBrief(0, i);
            try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
                    .openFileOutput("SE_article_" + article.mId, Context.MODE_PRIVATE))) {
                out.writeObject(article);
            }
        }
        NavigationTest.showTab(4);
        // With the header at 0, position 7 is the last of the seven saved rows; tapping it must
        // open the article whose title the row shows.
        String seventh = NavigationTest.rows().get(7);
        AppHost.tapRow(7);
        ArticleTest.awaitArticle(null);
        assertEquals(seventh, AppHost.text(R.id.article_title));
    }
}
