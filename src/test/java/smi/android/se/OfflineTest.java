/*
 * Runs the app with AppHost.offline set before start, and checks what the tabs do without a
 * connection. Wszystkie lists only a ZAPISANE entry that opens the saved list. A category tab
 * shows an error toast and leaves its list without an adapter.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import smi.android.se.host.AppHost;

/** Without a connection: Wszystkie offers only the saved articles, and lists say so. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void wszystkieOffersOnlyZapisaneAndItOpensTheSavedList() throws Exception {
        AppHost.offline();
        AppHost.start();
        NavigationTest.showTab(3);
        assertEquals(Arrays.asList("Wszystkie artykuły", "ZAPISANE"), NavigationTest.rows());
        AppHost.tapRow(1);
        AppHost.awaitTop(SavedListActivity.class);
        // Here the saved list holds just its Zapisane row.
        assertEquals(Arrays.asList("Zapisane"), NavigationTest.rows());
    }

    @Test
    public void aCategoryListOfflineSaysSoAndStaysEmpty() throws Exception {
        AppHost.offline();
        AppHost.start();
        // The tab is switched directly rather than through showTab, because showTab would wait for
        // an adapter that is never set.
        SuperExpressActivity.getInstance().getTabHost().setCurrentTab(1);
        AppHost.awaitTop(ArticlesListActivity.class);
        assertEquals("Wystąpił błąd z połączeniem z sieciowym.", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) AppHost.find(R.id.list_view)).getAdapter());
    }
}
