/*
 * Shows one article with its title, lead, body and author as HTML text, an image gallery with
 * arrows, comment, share and save buttons, rows linking to similar galleries, and a
 * medium-rectangle banner ad. onCreate reads the category and article indices from the intent's
 * bundle, sets up the back, next and previous panel buttons, and fills the layout from the empty
 * Article made by the constructor. When the device is online, or the article is a saved one,
 * onResume starts a background thread that shows a progress dialog, loads the article into
 * mArticle and then refills the layout on the UI thread. fillLayout removes what an earlier fill
 * added, so it can run again for each load. Navigation and dialogs go through the
 * SuperExpressActivity singleton's activity stack and its current activity.
 */
package smi.android.se;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import smi.android.ga.GAHelper;
import smi.android.gfk.Gfk;
import smi.android.gfk.Gfk.ESCREEN;
import smi.android.imageloader.ImageLoader;
import smi.android.imageloader.ImageLoader.ImageLoaderCallback;
import smi.android.logger.Loger;
import smi.android.se.datamodel.Article;
import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesArray.ArticleAlreadySaved;
import smi.android.se.datamodel.ArticlesArray.TooManySavedArticlesException;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.utils.Utils;
import smi.android.se.views.TopCropImageView;

public class ArticleActivity extends Activity {

    /**
     * Key under which callers put the Bundle that holds every other extra below; onCreate and
     * onResume's offline check read it without a null check, so the starting intent must carry it.
     */
    public static final String EXTRA_DATA_NAME = "android.intent.extra.INTENT";
    /**
     * Indices into the ArticlesArray; onCreate defaults them to -1, but the loading thread reads
     * them with the Bundle default of 0, so callers should set both, using -1 and -1 for the main
     * article.
     */
    public static final String CATEGORY_INDEX = "category index";
    public static final String ARTICLE_INDEX = "article index";
    /**
     * Set by SimilarGalleriesListener: when OTHER_ARTICLE is true, the article is built from
     * OTHER_TITLE and parsed from OTHER_URL instead of being looked up by index.
     */
    public static final String OTHER_ARTICLE = "other article";
    public static final String OTHER_TITLE = "other title";
    public static final String OTHER_URL = "other url";
    /**
     * Background alpha on the 0 to 255 scale: ALPHA_LOW dims buttons that have nothing to do, and
     * ALPHA_MAX restores them.
     */
    private static final int ALPHA_LOW = 100;
    private static final int ALPHA_MAX = 255;
    /**
     * Duration in milliseconds of the fade-out before an image loads and of the fade-in after it
     * arrives.
     */
    private static final long IMAGE_FADE_MILIS = 300;
    /**
     * Starts as an empty Article so the first fillLayout in onCreate has fields to read; the
     * loading thread started in onResume replaces it.
     */
    private Article mArticle;
    /**
     * Shared by the load in onResume and the save flow; each flow creates the dialog on the UI
     * thread before dismissing it.
     */
    private ProgressDialog mDialog;
    /**
     * Gallery position, kept between 0 and imagesSize() - 1 by the step methods and reset to 0 on
     * every fill that has images.
     */
    private int mImageNumber;
    /**
     * Spinner added by the last fill, kept so that the next fill can remove it before adding a new
     * one.
     */
    private ProgressBar mProgressBar;
    /**
     * Header and rows for similar galleries added by the last fill, kept so that the next fill can
     * remove them.
     */
    private ArrayList<View> mSimilarGalleriesViews = new ArrayList<View>();
    private final String DIALOG_MESSAGE = "Pobieranie treści artykułu. Proszę czekać...";
    private final String SAVE_DIALOG_MSG = "Zapisywanie artykułu. Proszę czekać...";
    private LinearLayout admob_wrapper;
    /**
     * The ad's pause, resume and destroy are forwarded from the activity's own lifecycle methods.
     */
    private AdView adView;

    public ArticleActivity() {
        mArticle = new Article();
        mImageNumber = 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article);
        Gfk.getInstance().trackSreen(ESCREEN.ARTICLE);
        admob_wrapper = (LinearLayout) findViewById(R.id.admob_wrapper_article);
        // The ad view is built in code and added to the wrapper from the layout, then a request
        // with default settings is loaded.
        adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(getString(R.string.ads_id));
        admob_wrapper.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final ImageButton leftButton = (ImageButton) findViewById(R.id.panel_left);
        leftButton.setBackgroundResource(R.drawable.btn_wstecz);

        // Shows the pressed image on ACTION_DOWN, and on ACTION_UP restores it and pops this
        // activity through the singleton; returning true consumes the whole gesture, so no click
        // is generated.
        leftButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    leftButton.setBackgroundResource(R.drawable.btn_wstecz);
                    SuperExpressActivity.getInstance().popActivity();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leftButton.setBackgroundResource(R.drawable.btn_wstecz_on);
                }
                return true;
            }
        });

        // With the indices missing, both default to -1, which is read here as the main article.
        Bundle bundle = getIntent().getBundleExtra(EXTRA_DATA_NAME);
        final int articleIndex = bundle.getInt(ARTICLE_INDEX, -1);
        final int categoryIndex = bundle.getInt(CATEGORY_INDEX, -1);
        final ImageButton rightButton1 = (ImageButton) findViewById(R.id.panel_right1);

        rightButton1.setBackgroundResource(R.drawable.btn_next);
        // When the article is last in its category the next button is only dimmed and gets no
        // listener, so touches on it do nothing; otherwise ACTION_UP asks the singleton for the
        // next article.
        if (ArticlesHolder.getArticlesHolder().getArticlesArray().isLastInCategory(articleIndex, categoryIndex)) {
            rightButton1.getBackground().setAlpha(ALPHA_LOW);
        } else {
            rightButton1.getBackground().setAlpha(ALPHA_MAX);
            rightButton1.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rightButton1.setBackgroundResource(R.drawable.btn_next);
                        SuperExpressActivity.getInstance().displayNextArticle();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rightButton1.setBackgroundResource(R.drawable.btn_next_on);
                    }
                    return true;
                }
            });
        }

        final ImageButton rightButton2 = (ImageButton) findViewById(R.id.panel_right2);
        rightButton2.setBackgroundResource(R.drawable.btn_prev);

        // Mirrors the next button: the first article in a category gets a dimmed previous button
        // with no listener.
        if (ArticlesHolder.getArticlesHolder().getArticlesArray().isFirstInCategory(articleIndex, categoryIndex)) {
            rightButton2.getBackground().setAlpha(ALPHA_LOW);
        } else {
            rightButton2.getBackground().setAlpha(ALPHA_MAX);
            rightButton2.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rightButton2.setBackgroundResource(R.drawable.btn_prev);
                        SuperExpressActivity.getInstance().displayPrevArticle();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rightButton2.setBackgroundResource(R.drawable.btn_prev_on);
                    }
                    return true;
                }
            });

        }
        // Fills the views from the still-empty Article, so visibility and buttons are set before
        // the real content arrives from onResume.
        fillLayout();
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call here and resumed after it in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // A new thread is built on each resume, so returning to this activity loads the article
        // again.
        Thread downloadArticleDetailsThread = new Thread() {

            @Override
            public void run() {
                Intent intent = getIntent();
                Bundle bundle = intent.getBundleExtra(EXTRA_DATA_NAME);
                // Without a bundle the thread ends at once, and no dialog is shown.
                if (bundle != null) {
                    ArticlesArray articlesArray = ArticlesHolder.getArticlesHolder().getArticlesArray();
                    // runOnUiThread only calls run() on this Thread object and never starts it;
                    // the dialog is attached to the singleton's current activity and can be
                    // cancelled.
                    runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            mDialog = new ProgressDialog(SuperExpressActivity.getInstance().getCurrentActivity());
                            mDialog.setMessage(DIALOG_MESSAGE);
                            mDialog.setCancelable(true);
                            mDialog.show();
                        }
                    });

                    // Three sources, checked in order: a similar gallery passed by title and URL,
                    // the main article when both indices are -1, otherwise the full article at the
                    // given indices.
                    boolean other = bundle.getBoolean(OTHER_ARTICLE, false);
                    if (other) {
                        mArticle = new Article();
                        mArticle.mTitle = bundle.getString(OTHER_TITLE);
                        // The gallery URL is stored in mDetailedXML, which parseDetailedXML then
                        // reads; if parsing fails the article keeps only its title.
                        mArticle.mDetailedXML = bundle.getString(OTHER_URL);
                        try {
                            mArticle.parseDetailedXML();
                        } catch (Exception ex) {
                            // parse errors are ignored
                        }
                    } else  if (bundle.getInt(CATEGORY_INDEX) == -1 && bundle.getInt(ARTICLE_INDEX) == -1) {
                        // both indices -1 mean the main article
                        mArticle = articlesArray.getMainArticle();
                    } else {
                        try {
                            // getArticleFull can block on the network; on a socket timeout
                            // mArticle keeps its previous value and a toast is posted to the UI
                            // thread.
                            mArticle = articlesArray.getArticleFull(bundle.getInt(CATEGORY_INDEX), bundle.getInt(ARTICLE_INDEX));
                        } catch (SocketTimeoutException ex) {
                            final Context context = SuperExpressActivity.getInstance().getApplicationContext();
                            runOnUiThread(new Thread() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Pobieranie się nie powiodło", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    // The refill runs on the UI thread after any outcome, and the dialog is
                    // dismissed only after it; screen and event reports go out only when the
                    // article has a title, which is appended to the report path.
                    runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            fillLayout();
                            mDialog.dismiss();
                            if (mArticle != null && mArticle.mTitle != null) {
                                GAHelper.getInstance().sendScreen("/SuperExpress/Artykuł/" + mArticle.mTitle);
                                GAHelper.getInstance().sendEvent("/SuperExpress/Artykuł/", "/SuperExpress/Artykuł/" + mArticle.mTitle, " ", " ");
                            }
                        }
                        });
                }
            }
        };
        // Unlike the thread, which checks for null, this read needs the bundle to be present.
        Intent currentIntent = getIntent();
        Bundle currentBundle = currentIntent.getBundleExtra(EXTRA_DATA_NAME);
        int categoryId = currentBundle.getInt(CATEGORY_INDEX, -1);
        // A saved article loads even without a connection. Any other index shows an error toast
        // offline and leaves the layout as filled in onCreate.
        if (!Utils.canConnectToTheWeb() && categoryId != ArticlesArray.INDEX_OF_SAVED) {
            Context context = getApplicationContext();
            CharSequence text = "Wystąpił błąd z połaczeniem sieciowym.";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        } else {
            downloadArticleDetailsThread.start();
        }
    }

    /**
     * Key-up events are reported as unhandled and the superclass's key-up handling is skipped.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Opens the URL in the in-app WebViewActivity through the singleton's stack; the flags take
     * effect only when the intent pushActivity receives is started.
     */
    public void openBrowser(final String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SuperExpressActivity.getInstance().pushActivity(intent);
    }

    /**
     * Item indices follow the array order (0 e-mail, 1 facebook, 2 twitter), so reordering the
     * array needs the branches changed with it.
     */
    private void showShareDialog() {
        final CharSequence[] items = {"e-mail", "facebook", "twitter"};

        AlertDialog.Builder builder = new AlertDialog.Builder(SuperExpressActivity.getInstance().getCurrentActivity());
        builder.setTitle("Podziel się artykułem");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Uses ACTION_SEND with an empty recipient list, so the user enters the
                    // address, and a chooser to pick the sending app.
                    String subject = "Warto przeczytać " + mArticle.mTitle;
                    String body = "Zobacz, godny uwagi artykuł z Super Expressu - " + mArticle.getMobileURL();
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("plain/text");
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(android.content.Intent.EXTRA_TEXT, body);

                    startActivity(Intent.createChooser(i, "Wysyłanie artykułu..."));
                } else if (item == 1) {
                    // Uri.encode keeps spaces and ampersands in the URL and title from breaking
                    // the query string; for example a title of "A & B" becomes "A%20%26%20B".
                    String urlStr = "http://www.facebook.com/sharer.php?u=" + Uri.encode(mArticle.getMobileURL()) +
                            "&t=" + Uri.encode(mArticle.mTitle);
                    openBrowser(urlStr);
                } else if (item == 2) {
                    String urlStr = "http://twitter.com/share?url=" + Uri.encode(mArticle.getMobileURL()) + "&text=" +
                            Uri.encode(mArticle.mTitle);
                    openBrowser(urlStr);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called directly by the erase path and, after a save, through ShowMessageThread.
     */
    private void showToast(String text) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Fades the image out at once, then gives the shared ImageLoader the URL at mImageNumber
     * together with the view; the callback does not set the bitmap itself and only starts the
     * fade-in.
     */
    private void displayCurrentImage() {
        final TopCropImageView image = (TopCropImageView) findViewById(R.id.article_image);
        String imgUrl = mArticle.getImageURL(mImageNumber);
        Loger.i("StartListActivity", imgUrl);
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(IMAGE_FADE_MILIS);
        // Fill-after keeps the view transparent after the fade-out until the callback replaces the
        // animation.
        anim.setFillAfter(true);
        image.setAnimation(anim);
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderCallback task = imageLoader.new ImageLoaderCallback(imgUrl, image) {

            @Override
            public void callback(Bitmap bitmap) {
                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(IMAGE_FADE_MILIS);
                image.setAnimation(animation);
            }
        };

        imageLoader.downloadBitmap(task);
    }

    /**
     * Dims the left arrow on the first image and the right arrow on the last; for example with 3
     * images and mImageNumber 2, left is full and right is dimmed. The null checks skip arrows
     * whose backgrounds fillLayout cleared for fewer than two images.
     */
    private void displayButtons() {
        Button leftArrow = (Button) findViewById(R.id.article_left_arrow);
        Button rightArrow = (Button) findViewById(R.id.article_right_arrow);
        if (leftArrow.getBackground() != null) {
            if (mImageNumber == 0) {
                leftArrow.getBackground().setAlpha(ALPHA_LOW);
            } else {
                leftArrow.getBackground().setAlpha(ALPHA_MAX);
            }
        }
        if (rightArrow.getBackground() != null) {
            if (mImageNumber == mArticle.imagesSize() - 1) {
                rightArrow.getBackground().setAlpha(ALPHA_LOW);
            } else {
                rightArrow.getBackground().setAlpha(ALPHA_MAX);
            }
        }
    }

    /**
     * Steps back only when not on the first image, so taps on the dimmed arrow do nothing.
     */
    private void displayPreviousImage() {
        if (mImageNumber > 0) {
            mImageNumber--;
            displayCurrentImage();
            displayButtons();
        }
    }

    /**
     * Steps forward only while below imagesSize() - 1; with 3 images the index stops at 2, and
     * with one image it never moves.
     */
    private void displayNextImage() {
        if (mImageNumber < mArticle.imagesSize() - 1) {
            mImageNumber++;
            displayCurrentImage();
            displayButtons();
        }
    }

    /**
     * Runs on the save thread, not the UI thread; each of the three caught exceptions maps to its
     * own message.
     */
    private void saveArticle() {
        ArticlesArray articles = ArticlesHolder.getArticlesHolder().getArticlesArray();
        String message = "Artykuł został zapisany. Znajduje się teraz w sekcji Wszystkie/Zapisane.";
        try {
            articles.saveArticle(mArticle);
        } catch (IOException ex) {
            message = "Artykuł nie został zapisany. Wystąpił nieoczekiwany błąd.";
        } catch (TooManySavedArticlesException ex) {
            message = "Artykuł nie został zapisany. Przekroczono limit zapisanych artykułów.";
        } catch (ArticleAlreadySaved ex) {
            message = "Artykuł był już zapisany. Znajduje się w sekcji Wszystkie/Zapisane.";
        }

        // The dismiss is posted before the message, so the dialog closes before the toast shows.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        });
        runOnUiThread(new ShowMessageThread(message));
    }

    /**
     * Posts an indeterminate dialog on the singleton's current activity, then runs saveArticle on
     * a new thread so saving does not block the UI.
     */
    private void willSaveArticle() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                mDialog = ProgressDialog.show(SuperExpressActivity.getInstance().getCurrentActivity(), "", SAVE_DIALOG_MSG, true);
            }
        });

        Thread saveThread = new Thread() {
            @Override
            public void run() {
                saveArticle();
            }
        };
        saveThread.start();
    }

    /**
     * Binds mArticle to the text views, gallery, comment, share and save buttons and similar
     * gallery rows, resetting each part so repeated calls don't pile up views.
     */
    private void fillLayout() {
        ArrayList<TextView> textViews = new ArrayList<TextView>();
        ArrayList<String> texts = new ArrayList<String>();
        textViews.add((TextView) findViewById(R.id.article_title));
        texts.add(mArticle.mTitle);

        textViews.add((TextView) findViewById(R.id.article_lead));
        texts.add(mArticle.mBrief);

        textViews.add((TextView) findViewById(R.id.article_text));
        texts.add(mArticle.mText);

        textViews.add((TextView) findViewById(R.id.article_author));
        texts.add(mArticle.getAuthor());

        // A null field leaves that view's previous text in place; non-null text is parsed as HTML
        // before it is shown.
        for (int i = 0; i < textViews.size(); i++) {
            if (texts.get(i) != null) {
                textViews.get(i).setText(Html.fromHtml(texts.get(i)));
            }
        }
        Button leftArrow = (Button) findViewById(R.id.article_left_arrow);
        Button rightArrow = (Button) findViewById(R.id.article_right_arrow);
        // Arrows get images only for two or more images; otherwise their backgrounds are null,
        // which displayButtons checks for.
        if (mArticle.imagesSize() < 2) {
            leftArrow.setBackgroundDrawable(null);
            rightArrow.setBackgroundDrawable(null);
        } else {
            leftArrow.setBackgroundResource(R.drawable.gallery_left);
            rightArrow.setBackgroundResource(R.drawable.gallery_right);
        }
        // With no images the image layout is hidden; otherwise a new centered spinner is added,
        // the gallery restarts at image 0 and the arrow listeners are replaced.
        if (mArticle.imagesSize() > 0) {
            findViewById(R.id.image_layout).setVisibility(View.VISIBLE);

            final ProgressBar progressBar = new ProgressBar(getApplicationContext(), null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(lp);
            RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
            // Index 0 puts the spinner first among the layout's children, so it is drawn beneath
            // the image. It replaces the spinner of the previous fill.
            imageLayout.removeView(mProgressBar);
            mProgressBar = progressBar;
            imageLayout.addView(progressBar, 0);

            mImageNumber = 0;
            displayCurrentImage();
            
            // The arrows act only on ACTION_UP and consume every event; the step methods' bounds
            // checks make extra taps harmless.
            leftArrow.setOnTouchListener(new OnTouchListener() {
                
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        displayPreviousImage();
                    }
                    return true;
                }
            });
            rightArrow.setOnTouchListener(new OnTouchListener() {
                
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        displayNextImage();
                    }
                    return true;
                }
            });

            displayButtons();
        } else {
            findViewById(R.id.image_layout).setVisibility(View.GONE);
        }

        final ImageButton comments = (ImageButton) findViewById(R.id.article_comments);
        // Shown only for a non-null, non-empty comments URL; INVISIBLE keeps the button's space in
        // the layout.
        if (mArticle.getCommentsURL() != null && !mArticle.getCommentsURL().equals("")) {
            comments.setVisibility(View.VISIBLE);
            comments.setOnTouchListener(new OnTouchListener() {

                // Returns false so the click listener still receives the click; it only swaps
                // pressed and normal images, restoring the normal one on up, cancel or outside.
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        comments.setBackgroundResource(R.drawable.btn_komentarze_on);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        comments.setBackgroundResource(R.drawable.btn_komentarze);
                    }
                    return false;
                }
            });
            comments.setOnClickListener(new OnClickListener() {
                
                public void onClick(View v) {
                    // Reports the comments screen and event before opening the comments URL in the
                    // in-app browser.
                    Gfk.getInstance().trackSreen(ESCREEN.ARTICLE_COMMENT);
                    GAHelper.getInstance().sendScreen("/SuperExpress/Komentarze");
                    GAHelper.getInstance().sendEvent("/SuperExpress/Komentarze", "/SuperExpress/Komentarze", "Komentarze", " ");
                    openBrowser(mArticle.getCommentsURL());
                }
            });
        
        } else {
            comments.setVisibility(View.INVISIBLE);
        }

        final ImageButton share = (ImageButton) findViewById(R.id.article_share);
        // Unlike comments, share is offered for any non-null mobile URL, even an empty one.
        if (mArticle.getMobileURL() == null) {
            share.setVisibility(View.INVISIBLE);
        } else {
            share.setVisibility(View.VISIBLE);
            share.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        share.setBackgroundResource(R.drawable.btn_wyslij_on);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        share.setBackgroundResource(R.drawable.btn_wyslij);
                    }
                    return false;
                }
            });
            share.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    showShareDialog();
                }
            });
        }

        final ImageButton save = (ImageButton) findViewById(R.id.article_save);
        int saveOnResource = R.drawable.btn_zapisz_on;
        int saveOffResource = R.drawable.btn_zapisz;
        // The state is captured at fill time, so the button's images and its save or erase action
        // change only on the next fill.
        final boolean articleIsSaved = ArticlesHolder.getArticlesHolder().getArticlesArray().isArticleSaved(mArticle);
        if (articleIsSaved) {
            saveOnResource = R.drawable.btn_usun_on;
            saveOffResource = R.drawable.btn_usun;
        }
        save.setBackgroundResource(saveOffResource);

        // Hidden until the article is fully downloaded and has an id other than null or -1.
        if (!mArticle.isFullyDownloaded() || mArticle.mId == null || mArticle.mId == -1) {
            save.setVisibility(View.INVISIBLE);
        } else {
            save.setVisibility(View.VISIBLE);
            // Final copies let the anonymous listener capture whichever images were chosen above.
            final int saveOnResource2 = saveOnResource;
            final int saveOffResource2 = saveOffResource;
            save.setOnTouchListener(new OnTouchListener() {

                 public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        save.setBackgroundResource(saveOnResource2);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        save.setBackgroundResource(saveOffResource2);
                    }
                    return false;
                }
            });
            save.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Erasing runs on the UI thread and shows its toast at once; saving goes
                    // through willSaveArticle's dialog and background thread.
                    if (articleIsSaved) {
                        ArticlesHolder.getArticlesHolder().getArticlesArray().eraseArticle(mArticle);
                        showToast("Artykuł został usunięty.");
                    } else {
                        willSaveArticle();
                    }
                }
            });
        }

        LinearLayout articleLayout = (LinearLayout) findViewById(R.id.article_layout);
        // A refill first removes the header and rows that the previous fill added.
        for (View added : mSimilarGalleriesViews) {
            articleLayout.removeView(added);
        }
        mSimilarGalleriesViews.clear();
        // Adds a bold header, then one clickable row per gallery, each an icon with the title
        // beside it; all are appended after the layout's existing children and recorded for
        // removal.
        if (mArticle.similarGalleriesSize() > 0) {
            TextView text = new TextView(getApplicationContext());
            text.setTextSize(13);
            text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            text.setTextColor(Color.BLACK);
            text.setText("Podobne galerie:");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 15, 10, 5);
            articleLayout.addView(text, lp);
            mSimilarGalleriesViews.add(text);
            for (int i = 0; i < mArticle.similarGalleriesSize(); i++) {
                RelativeLayout layout = new RelativeLayout(getApplicationContext());
                layout.setClickable(true);
                // Each row gets its own listener holding its index, used to look up the gallery's
                // title and URL when tapped.
                SimilarGalleriesListener pressListener = new SimilarGalleriesListener(i);
                layout.setOnTouchListener(pressListener);
                RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView iv = new ImageView(getApplicationContext());
                iv.setBackgroundResource(R.drawable.btn_accesor);
                layout.addView(iv, ivLp);

                RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLp.setMargins(5, 0, 5, 0);
                tvLp.addRule(RelativeLayout.RIGHT_OF, iv.getId());
                TextView tv = new TextView(getApplicationContext());
                tv.setTextSize(11);
                tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                tv.setTextColor(Color.BLACK);

                tv.setText(mArticle.getSimilarGalleryTitle(i));
                layout.addView(tv, tvLp);

                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 0, 5, 3);
                articleLayout.addView(layout, lp);
                mSimilarGalleriesViews.add(layout);
            }
        }
    }

    /**
     * Opens one similar gallery as a new ArticleActivity: the bundle sets OTHER_ARTICLE with both
     * indices at -1 and carries the title and URL that the loading thread parses.
     */
    private class SimilarGalleriesListener implements OnTouchListener {

        private int mIndex;

        public SimilarGalleriesListener(int ind) {
            mIndex = ind;
        }

        /**
         * Only ACTION_UP is consumed; other events return false and pass on.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Bundle other = new Bundle();
                other.putInt(CATEGORY_INDEX, -1);
                other.putInt(ARTICLE_INDEX, -1);
                other.putBoolean(OTHER_ARTICLE, true);
                other.putString(OTHER_TITLE, mArticle.getSimilarGalleryTitle(mIndex));
                other.putString(OTHER_URL, mArticle.getSimilarGalleryURL(mIndex));
                Intent intent = new Intent(getApplicationContext(), ArticleActivity.class);
                intent.putExtra(EXTRA_DATA_NAME, other);
                SuperExpressActivity.getInstance().pushActivity(intent, true, true);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows a fixed message as a toast; saveArticle posts it to the UI thread, where runOnUiThread
     * calls its run() directly.
     */
    private class ShowMessageThread extends Thread {

        private String mMessage;

        public ShowMessageThread(String message) {
            mMessage = message;
        }

        @Override
        public void run() {
            showToast(mMessage);
        }
    }
}
