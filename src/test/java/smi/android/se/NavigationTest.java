/*
 * Walks the tabbed host activity through the stub issue. The tests cover the five tab titles and
 * the services started at launch, a category reached from Start with its read-more row, the
 * category index of Wszystkie, the ranked TOP10 and Komentowane lists, and the back key unwinding
 * a tab. rows turns whichever list is on top into a list of titles, so each test compares a whole
 * screen in one assertion. showTab switches tabs and waits until the new list has an adapter.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smi.android.ga.GAHelper;
import smi.android.gfk.Gfk;
import smi.android.se.host.AppHost;
import smi.android.volley.RequestManager;

/** Launch, the tabs, the category lists and going back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The titles that the rows of the list on top show, row 0 first. */
    static List<String> rows() {
        ListView list = AppHost.find(R.id.list_view);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built fresh from the adapter, so the result follows the adapter's
            // count rather than what is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.row_title);
            if (text == null) {
                // Article rows carry row_title. Header rows fall back to category_name, or else to
                // category_title. A row with none of these, such as the read-more row, is recorded
                // as an empty string.
                text = row.findViewById(row.findViewById(R.id.category_name) != null ? R.id.category_name : R.id.category_title);
            }
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    static void showTab(int tab) {
        SuperExpressActivity.getInstance().getTabHost().setCurrentTab(tab);
        // Both checks are needed, because the list view can exist before its adapter is set.
        AppHost.await("tab " + tab, () -> AppHost.find(R.id.list_view) != null
                && ((ListView) AppHost.find(R.id.list_view)).getAdapter() != null);
    }

    @Test
    public void launchShowsFiveTabsAndStartsItsServices() throws Exception {
        assertNotNull(GAHelper.getInstance());
        AppHost.start();
        TabWidget tabs = SuperExpressActivity.getInstance().getTabHost().getTabWidget();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each title is read from the android.R.id.title view inside that tab's indicator.
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Start", "TOP10", "Komentowane", "Wszystkie", "Zapisane"), titles);
        assertNotNull(RequestManager.getInstance());
        assertNotNull(Gfk.getInstance());
        // Launch also registers for push. The wait ends when the token is marked as sent in
        // preferences.
        AppHost.await("the push registration", PushTest::sentToken);
    }

    @Test
    public void categoryFromStartShowsSixThenSevenMoreAndGoesBack() throws Exception {
        AppHost.start();
        // Row 3 opens WYDARZENIA. Its list shows a header, six articles and an empty trailing row
        // that holds read_more_button.
        AppHost.tapRow(3);
        AppHost.awaitTop(ArticlesListActivity.class);
        assertEquals(Arrays.asList("WYDARZENIA", "Nowy most połączył dwa brzegi", "Ceny paliw spadają trzeci tydzień",
                "Rekordowa zbiórka dla schroniska", "Strażacy uratowali kota z komina",
                "Pociągi pojadą według nowego rozkładu", "Biblioteka wydłuża godziny otwarcia", ""), rows());
        ListView list = AppHost.find(R.id.list_view);
        // After read more is clicked at position 7, the adapter has nine rows. The last of them,
        // at position 8, is an article title, so the empty row no longer ends the list.
        list.getAdapter().getView(7, null, list).findViewById(R.id.read_more_button).performClick();
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Jarmark bożonarodzeniowy otwarty", rows().get(8));

        AppHost.tap(AppHost.find(R.id.panel_left));
        AppHost.awaitTop(StartListActivity.class);
    }

    @Test
    public void wszystkieListsTheCategoriesAndOpensOne() throws Exception {
        AppHost.start();
        showTab(3);
        // Wszystkie starts with a header row followed by one row per category, so tapRow(2) picks
        // GWIAZDY.
        assertEquals(Arrays.asList("Wszystkie artykuły", "WYDARZENIA", "GWIAZDY", "SPORT", "INNE INFORMACJE"), rows());
        AppHost.tapRow(2);
        AppHost.awaitTop(ArticlesListActivity.class);
        assertEquals(Arrays.asList("GWIAZDY", "Znany aktor wraca na scenę", "Gwiazda serialu wzięła ślub",
                "Piosenkarka wydała świąteczną płytę"), rows());
    }

    @Test
    public void top10ListsTenArticlesMostReadFirst() throws Exception {
        AppHost.start();
        showTab(1);
        // The list is the TOP 10 header followed by ten titles, in the order the server ranks
        // them.
        assertEquals(Arrays.asList("TOP 10", "Gwiazda serialu wzięła ślub", "Nowy most połączył dwa brzegi",
                "Znany aktor wraca na scenę", "Rekordowa zbiórka dla schroniska", "Ceny paliw spadają trzeci tydzień",
                "Skoczkowie na podium w Engelbergu", "Derby zakończone remisem", "Jarmark bożonarodzeniowy otwarty",
                "Strażacy uratowali kota z komina", "Biblioteka wydłuża godziny otwarcia"), rows());
    }

    @Test
    public void komentowaneListsMostCommentedFirstSixThenMore() throws Exception {
        AppHost.start();
        showTab(2);
        List<String> rows = rows();
        // After its header, Komentowane shows six titles and then the empty read-more row.
        assertEquals(Arrays.asList("Komentowane", "Znany aktor wraca na scenę", "Gwiazda serialu wzięła ślub",
                "Nowy most połączył dwa brzegi", "Derby zakończone remisem", "Ceny paliw spadają trzeci tydzień",
                "Rekordowa zbiórka dla schroniska", ""), rows);
    }

    @Test
    public void backKeyUnwindsTheTabAndFinishesAtItsRoot() throws Exception {
        AppHost.start();
        AppHost.tapRow(8);
        AppHost.awaitTop(ArticlesListActivity.class);
        SuperExpressActivity activity = SuperExpressActivity.getInstance();
        // onKeyUp with BACK is called on the host directly. The first press returns from the
        // category list to StartListActivity without finishing. The second, at the tab's root,
        // finishes the host.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.awaitTop(StartListActivity.class);
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
