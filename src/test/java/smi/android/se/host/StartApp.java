package smi.android.se.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smi.android.se.R;
import smi.android.se.SuperExpressActivity;

/**
 * The start, not a test: starts the server replacement on the sample issue and the app in its
 * host as a phone opens it, waits for the Start tab and prints what it shows.
 * Run by: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            AppHost.launch(null);
            AppHost.await("the Start tab", AppHost::startLoaded);
            StringBuilder screen = new StringBuilder("Tabs:");
            TabWidget tabs = SuperExpressActivity.getInstance().getTabHost().getTabWidget();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                screen.append(i == 0 ? " " : " | ")
                        .append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
            }
            screen.append("\nStart:\n");
            ListView list = AppHost.find(R.id.list_view);
            ListAdapter rows = list.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                String row = texts(rows.getView(i, null, list)).trim();
                if (!row.isEmpty()) {
                    screen.append("  ").append(row).append('\n');
                }
            }
            System.out.print(screen);
        } finally {
            AppHost.stopServer();
        }
    }

    /** The texts that a row shows, its hidden views left out. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().replace('\n', ' ').trim() + "  ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
