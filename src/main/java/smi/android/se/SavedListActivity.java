/*
 * Lists the saved articles. It reloads them from the shared articles array on the first resume and
 * whenever the main activity fires its refresh-saved signal, rebuilding the adapter each time. A
 * read failure shows a short toast instead of changing the list.
 */
package smi.android.se;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import gartevo.signals.SignalListener;

import smi.android.logger.Loger;
import smi.android.se.datamodel.Article;
import smi.android.se.datamodel.ArticlesHolder;

public class SavedListActivity extends ArticlesListActivity {
    private ArrayList<Article> saved;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered once per creation and stays on the signal until onDestroy
        // clears it.
        SuperExpressActivity.getInstance().refreshSavedSignal.add(new SignalListener<Void>() {
            public void onSignal(Void signal) {
                Loger.i("SuperExpressDebug", "onSignal savedActivity");
                SavedListActivity.this.refreshAcricles();
            }
        });
    }

    public void onResume() {
        super.onResume();
        Loger.i("SuperExpressDebug", "Resume saved acivity");
        // Null means no load has succeeded yet, so later resumes keep the current list and rely on
        // the signal for updates.
        if (this.saved == null) {
            refreshAcricles();
        }
    }

    private void refreshAcricles() {
        try {
            // Rereads the articles before taking the saved ones; any exception in these steps
            // skips the adapter swap below.
            ArticlesHolder.getArticlesHolder().getArticlesArray().readArticles();
            this.saved = ArticlesHolder.getArticlesHolder().getArticlesArray().getSavedArticles();
            // Every saved article is shown, so each row opens its article.
            this.mNumberOfDisplayedArticles = this.saved.size();
            this.mListAdapter = new ArticlesListActivity.SavedArticlesListAdapter(this, this.saved);
            this.mListView.setAdapter(this.mListAdapter);
        } catch (Exception e) {
            Context context = getApplicationContext();
            String text = "Wystąpił nieoczekiwany błąd w trakcie odczytu artykułów. Spróbuj ponownie później.";
            int duration = Toast.LENGTH_SHORT;
            Toast.makeText(context, text, duration).show();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Clears every listener on the shared signal, not only the one added in onCreate.
        SuperExpressActivity.getInstance().refreshSavedSignal.removeAll();
    }

    @Override
    public void onAttachedToWindow() {
    }
}
