/*
 * Shows the home list for the current issue. On creation, a splash layout and a progress dialog
 * appear while a background task downloads the articles into the shared ArticlesHolder, if the
 * device is online and nothing is downloaded yet. When that finishes, the list layout, banner ad,
 * toolbar buttons and adapter are set up. ArticlesArrayAdapter maps flat list positions onto
 * category/article pairs, with three fixed rows at the top and two at the end, and onListItemClick
 * uses the same mapping to open a category list or an article. After setup, an analytics event may
 * be sent, and an article id passed in the launch intent under "gcm_data" is opened.
 */
package smi.android.se;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import smi.android.ga.GAHelper;
import smi.android.gfk.Gfk;
import smi.android.imageloader.ImageLoader;
import smi.android.logger.Loger;
import smi.android.se.datamodel.Article;
import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.utils.Utils;
import smi.android.se.views.TopCropImageView;

public class StartListActivity extends ArticlePrevNextDisplayer {

	/**
	 * Both stay null until the splash task's onPostExecute builds the list layout, which is why
	 * the lifecycle methods below check adView for null.
	 */
	private LinearLayout admob_wrapper;
	private AdView adView;

	private ListView mListView;
	private ArticlesArrayAdapter mListAdapter;
	/**
	 * Assigned right after the splash task is started, but only read in that task's onPostExecute,
	 * which runs later on the UI thread.
	 */
	private Context _context;
	/**
	 * Created by each RefreshArticlesAsyncTask.onPreExecute and dismissed in the matching
	 * onPostExecute, so a newer task overwrites the reference.
	 */
	private ProgressDialog mDialog;
	private final String DIALOG_MESSAGE = "Pobieranie aktualnego wydania. Proszę czekać";

	private String gcm_data; // id articles (access id article on web site)
	private boolean _hasArticleFromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any extras at all set the notification flag, even without "gcm_data"; the later check
		// also requires gcm_data to be non-null and non-empty before it opens anything.
		if(getIntent()!=null && getIntent().getExtras()!=null){
			gcm_data = getIntent().getExtras().getString("gcm_data");

			Loger.d("StartListActivity", "gcm_data: "+getIntent().getExtras().getString("gcm_data"));
			_hasArticleFromNotification = true;
		}
		// Runs asynchronously; the layout here is the splash screen until the download step
		// finishes.
		new ShowSplashScreen().execute();
		_context = this;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only warns the user; loading goes ahead, and the download tasks themselves skip the
		// network call when offline.
		if (!Utils.canConnectToTheWeb()) {
			int duration = Toast.LENGTH_SHORT;
			Context context = getApplicationContext();
			Toast toast = Toast.makeText(context,
					"Wystąpił błąd z połaczeniem sieciowym.", duration);
			toast.show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Lets the base class record the selected indexes first, then packs both indexes into a Bundle
	 * carried under EXTRA_INTENT and hands the intent to SuperExpressActivity, passing the display
	 * flag through.
	 */
	@Override
	protected void displayArticle(int articleIndex, int categoryIndex,
			boolean display) {
		super.willDisplayArticle(articleIndex, categoryIndex);
		Bundle b = new Bundle();

		b.putInt(ArticleActivity.CATEGORY_INDEX, categoryIndex);
		b.putInt(ArticleActivity.ARTICLE_INDEX, articleIndex);

		Intent intent = new Intent(StartActivity.getInstance(),
				ArticleActivity.class);

		intent.putExtra(Intent.EXTRA_INTENT, b);

		SuperExpressActivity.getInstance().pushActivity(intent, true, display);
	}

	/**
	 * a ListView adapter for displaying all titles
	 */
	private class ArticlesArrayAdapter extends ArrayAdapter<Object> {

		/**
		 * Rows 0 (date header), 1 (main article) and 2 (all titles) come before the categories;
		 * the end rows are the hidden ROZRYWKA header and the hidden entertainment row.
		 */
		public static final int STATIC_ROWS_AT_BEGIN = 3;
		public static final int STATIC_ROWS_AT_END = 2;
		public static final int MAIN_ARTICLE_INDEX = 1;

		public ArticlesArrayAdapter() {
			super(StartListActivity.this.getApplicationContext(), 0);
		}

		/**
		 * Re-reads the holder on every call, so notifyDataSetChanged after a refresh picks up new
		 * data. Example: two categories with 6 and 2 articles give 3 + (1+4) + (1+2) + 2 = 13
		 * rows; with no articles array the list is empty.
		 */
		@Override
		public int getCount() {
			ArticlesHolder ah = ArticlesHolder.getArticlesHolder();
			ArticlesArray aa = ah.getArticlesArray();
			int count = STATIC_ROWS_AT_BEGIN;
			if (aa == null) {
				count = 0;
			} else {
				int categoryCount = aa.categoriesSize();
				for (int i = 0; i < categoryCount; i++) {
					count++; // for the title
					String category = aa.getCategoryName(i);

					int nr = aa.articlesSize(category);
					// at most 4 articles are listed per category
					if (nr >= 4) {
						nr = 4;
					}
					count += nr;
				}
				count += STATIC_ROWS_AT_END; // entertainment title and row
			}
			return count;

		}

		/**
		 * Rows carry no data object; getView looks everything up from the position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * this method translats the position number from being of an adapter
		 * number to categoryIndex/articleIndex pair. For example:
		 * <p>
		 * position = 0 stands for title
		 * <p>
		 * 1 - main article
		 * <p>
		 * 2 - all tittles
		 * <p>
		 * 3 - first category title (article index -1)
		 * <p>
		 * 4, 5, 6, 7 - first category/article 0, 1, 2, 3
		 * <p>
		 * 
		 * @param position
		 * @return pair: categoryIndex/articleIndex
		 */
		private Pair<Integer, Integer> getIndexes(int position) {
			// Walks the categories, spending one position on each header and up to four on its
			// articles. With categories of 6 and 2 articles: position 7 becomes 4, drops to 3
			// after the first header, and 3 < 4 gives (0, 3). Position 8 uses up the first
			// category and gives (1, -1). Position 12 runs past every category and returns (2, 1),
			// with the category index equal to categoriesSize.
			if (position >= STATIC_ROWS_AT_BEGIN) {
				position -= STATIC_ROWS_AT_BEGIN;
				ArticlesHolder ah = ArticlesHolder.getArticlesHolder();
				ArticlesArray aa = ah.getArticlesArray();
				int count = aa.categoriesSize();
				int i;
				for (i = 0; i < count; i++) {
					if (position == 0) {
						position = -1;
						break;
					} else {
						position--;
						String category = aa.getCategoryName(i);
						int nr = aa.articlesSize(category);
						// at most 4 articles are listed per category
						if (nr >= 4) {
							nr = 4;
						}
						if (position < nr) {
							break; // position is the article index now
						}
						position -= nr;
					}
				}
				return new Pair<>(i, position);
			}
			// Every fixed top row, including the main article, maps to (-1, -1).
			return new Pair<>(-1, -1);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View result;
			Pair<Integer, Integer> pair = getIndexes(position);
			ArticlesHolder gh = ArticlesHolder.getArticlesHolder();
			ArticlesArray aa = gh.getArticlesArray();

			LayoutInflater vi = getLayoutInflater();
			// The main article is checked first because its pair is also (-1, -1), which would
			// otherwise match the header branch below.
			if (position == MAIN_ARTICLE_INDEX) { // main article
				result = vi.inflate(R.layout.main_article, parent, false);
				if (aa.getMainArticle() != null) {
					TextView mainTitle = (TextView) result
							.findViewById(R.id.main_article_title);
					mainTitle.setText(aa.getMainArticle().mTitle);
					final TopCropImageView image = (TopCropImageView) result.findViewById(R.id.main_article_img);
					
					if (aa.getMainArticle().imagesSize() > 0) {
						String urlImage = aa.getMainArticle().getImageURL(0);
						Loger.i("StartListActivity", urlImage);
						ImageLoader im = ImageLoader.getInstance();
						ImageLoader.ImageLoaderCallback callbackImage = im.new ImageLoaderCallback(
								urlImage, image) {
							@Override
							public void callback(Bitmap result) {
								if (image != null && result != null) {
									// Scales the image matrix so the bitmap's width fills the
									// view, around the bitmap's centre. For example, a
									// 1080-pixel-wide view with a 540-pixel bitmap gives a ratio
									// of 2.0.
									float scaleRatio = image.getWidth()
											/ (float) result.getWidth();
									Matrix matrix = image.getImageMatrix();
									matrix.postScale(scaleRatio, scaleRatio,
											result.getWidth() / 2,
											result.getHeight() / 2);
									image.invalidate();
								}
							}
						};
						im.downloadBitmap(callbackImage);
					}
				}
			} else if (pair.second == -1 || position < STATIC_ROWS_AT_BEGIN
					|| position == getCount() - STATIC_ROWS_AT_END) {// title of
																		// category
				result = vi.inflate(R.layout.category, parent, false);
				TextView categoryTitle = (TextView) result
						.findViewById(R.id.category_title);
				// Row 0 shows today's date with the pattern "EEEE, d MMMM yyyy", using Polish
				// names swapped into the formatter's symbols.
				if (position == 0) {
					String strDateFormat = "EEEE, d MMMM yyyy";
					/* For Polish: */
					DateFormatSymbols dfs = new DateFormatSymbols();
					String[] months = dfs.getMonths();
					months[0] = "stycznia";
					months[1] = "lutego";
					months[2] = "marca";
					months[3] = "kwietnia";
					months[4] = "maja";
					months[5] = "czerwca";
					months[6] = "lipca";
					months[7] = "sierpnia";
					months[8] = "września";
					months[9] = "października";
					months[10] = "listopada";
					months[11] = "grudnia";
					dfs.setMonths(months);

					// The weekday array is indexed by Calendar constants, SUNDAY = 1 through
					// SATURDAY = 7, so index 0 is left untouched and index 1 holds Sunday.
					String[] week = dfs.getWeekdays();
					week[2] = "poniedziałek";
					week[3] = "wtorek";
					week[4] = "Środa";
					week[5] = "czwartek";
					week[6] = "piątek";
					week[7] = "sobota";
					week[1] = "niedziela";
					dfs.setWeekdays(week);
					SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat,
							dfs);
					categoryTitle.setText(sdf.format(Calendar.getInstance()
							.getTime()));
				} else if (position == 2) { // all titles
					// Replaces the header layout inflated above with a separate all-titles layout.
					result = vi.inflate(R.layout.all_titles, parent, false);
					categoryTitle = (TextView) result
							.findViewById(R.id.all_titles);
					String titles = aa.getAllTitles();
					if(titles!=null){
						if (!titles.isEmpty()) {
							categoryTitle.setText(Html.fromHtml(titles));
						}
						// A TextView marquee only scrolls while the view is selected.
						categoryTitle.setSelected(true);
					}
				} else if (position == getCount() - STATIC_ROWS_AT_END) { // ROZRYWKA

					// This header keeps its list position for the index arithmetic but is hidden
					// with GONE.
					categoryTitle.setText("ROZRYWKA");
					categoryTitle.setVisibility(View.GONE);
				} else {
					// Ordinary category headers show the category name from getIndexes and reveal
					// the category image.
					categoryTitle.setText(ArticlesHolder.getArticlesHolder()
							.getArticlesArray()
							.getCategoryName(pair.first));
					ImageView categoryImage = (ImageView) result
							.findViewById(R.id.category_image);
					categoryImage.setVisibility(View.VISIBLE);
				}

			} else if (position == getCount() - 1) { // entertainment
				result = vi.inflate(R.layout.entertainment, parent, false);
				ImageButton entertainmentButton = (ImageButton) result
						.findViewById(R.id.naked_thuth_btn);
				// Listeners are attached even though the row and the horoscope button are set to
				// GONE below.
				entertainmentButton
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									 showNakedTruth();
								}
								// Returning false leaves the touch unconsumed, so the view's
								// normal handling still runs.
								return false;
							}
						});
					result.setVisibility(View.GONE);
					entertainmentButton = (ImageButton) result
							.findViewById(R.id.horoscope_btn);
					entertainmentButton
							.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										Intent intent = new Intent(
												getContext(),
												WebViewActivity.class);
										intent.putExtra(
												"url",
												"http://m.tabloid.example/horoskop/");
										SuperExpressActivity.getInstance()
												.pushActivity(intent);
									}
									return false;
								}
							});
					entertainmentButton.setVisibility(View.GONE);
			} else { // row for normal article
				result = vi.inflate(R.layout.row, parent, false);
				final ImageView articleImage;
				// Guards against a pair outside the data (for example, the holder changing between
				// getCount and getView); if the guard fails, the row stays an empty inflated
				// layout.
				if (pair.first < aa.categoriesSize()
						&& pair.second < aa.articlesSize(pair.first)) {
					final Article article = aa.getArticleBrief(pair.first,
							pair.second);
					TextView articleTitle = (TextView) result.findViewById(R.id.row_title);
					articleTitle.setText(article.mTitle);
					TextView articleBrief = (TextView) result
							.findViewById(R.id.row_brief);
					articleBrief.setText(article.mBrief);
					articleImage = (ImageView) result
							.findViewById(R.id.row_image);
					ImageLoader il = ImageLoader.getInstance();
					articleImage.setImageResource(R.drawable.no_picture);
					String urlImage = article.mThumbURL;
					ImageLoader.ImageLoaderCallback callbackImage = il.new ImageLoaderCallback(
							urlImage, articleImage);
					il.downloadBitmap(callbackImage);
				}

			}
			return result;
		}
	}

	/**
	 * Reuses the refresh task's dialog but shows the splash layout first, and only downloads when
	 * nothing is downloaded yet.
	 */
	private class ShowSplashScreen extends RefreshArticlesAsyncTask {
		@Override
		protected void onPreExecute() {
			// The splash layout must be set before super creates the dialog, and the gravity call
			// needs the mDialog that super has just assigned.
			setContentView(R.layout.splash);
			super.onPreExecute();
			mDialog.getWindow().setGravity(Gravity.BOTTOM);
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (Utils.canConnectToTheWeb()
					&& !ArticlesHolder.getArticlesHolder().getArticlesArray()
							.isDownloaded()) {
				ArticlesHolder.getArticlesHolder().updateArticlesArray(
						getString(R.string.serverDomain),
						getString(R.string.login),
						getString(R.string.password));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Everything below needs the list layout, so it runs only after the download step
			// returns.
			setContentView(R.layout.my_list_view);

			mListView = (ListView) findViewById(R.id.list_view);
			 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int
			 position, long id) {
			 StartListActivity.this.onListItemClick(position);
			 }
			 });

			admob_wrapper = (LinearLayout) findViewById(R.id.admob_wrapper);

			adView = new AdView(_context);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.ads_id));
			admob_wrapper.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);

			final ImageButton leftButton = (ImageButton) findViewById(R.id.panel_left);
			leftButton.setBackgroundResource(R.drawable.btn_refresh);
			leftButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						leftButton.setBackgroundResource(R.drawable.btn_refresh);
						// Starts a fresh refresh task each time; that task's onPostExecute relies
						// on mListAdapter, which is assigned later in this same callback, before
						// any touch can arrive.
						new RefreshArticlesAsyncTask().execute();

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						leftButton
								.setBackgroundResource(R.drawable.btn_refresh_on);
					}
					// Returning true consumes every touch event, so these buttons react only
					// through the ACTION_DOWN/ACTION_UP background swaps here.
					return true;
				}
			});

			final ImageButton rightButton1 = (ImageButton) findViewById(R.id.panel_right1);
			rightButton1.setBackgroundResource(R.drawable.btn_info_on);
			rightButton1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						rightButton1.setBackgroundResource(R.drawable.btn_info);
						Intent intent = new Intent(StartActivity.getInstance(),
								InfoScreen.class);
						SuperExpressActivity.getInstance().pushActivity(intent);
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rightButton1.setBackgroundResource(R.drawable.btn_info_on);
					}
					return true;
				}
			});
			final ImageButton rightButton2 = (ImageButton) findViewById(R.id.panel_right2);
			rightButton2.setVisibility(View.INVISIBLE);

			// Setting the adapter only now means getCount and getView never run before the
			// articles array has been loaded.
			mListAdapter = new ArticlesArrayAdapter();
			mListView.setAdapter(mListAdapter);
			mDialog.dismiss(); // hide dialog

			////// SEND GA


			SharedPreferences sharedPref = _context.getSharedPreferences(
					"ACTUAL_ISSUE_NUMBER_SHAREDPREFERENCES", Context.MODE_PRIVATE);
			// The stored value is the last saved issue string; its second space-separated token is
			// read as the issue number, and the default "0 0 0" gives 0.
			String hour_issue_actual_here = sharedPref.getString("ACTUAL_ISSUE",
					"0 0 0");

			String[] backup = hour_issue_actual_here.split(" ");

			String backup_hour = backup[1];

			if (!backup_hour.equals("")) {

				// Only when the downloaded issue string has at least two tokens is its second
				// token parsed; otherwise xmlIssue stays 0 and no event is sent. Example: stored
				// "0 0 0" and a second token of "42" give 42 > 0, so the event is sent and the new
				// string saved.
				int backupIssue = Integer.parseInt(backup_hour);
				int xmlIssue = 0;

				if (!ArticlesHolder.getArticlesHolder().getArticlesArray()
						.equals("")
						&& ArticlesHolder.getArticlesHolder().getArticlesArray()
								.getNumerWydania() != null) {
					Loger.i("",
							""
									+ ArticlesHolder.getArticlesHolder()
											.getArticlesArray().getNumerWydania()
											.split(" ").length);
					if (ArticlesHolder.getArticlesHolder().getArticlesArray()
							.getNumerWydania().split(" ").length > 1) {
						xmlIssue = Integer.parseInt(ArticlesHolder
								.getArticlesHolder().getArticlesArray()
								.getNumerWydania().split(" ")[1]);
					}
				}
				if (xmlIssue > backupIssue) {

					sendGA();
					saveIssueNumber(sharedPref);
				}
			} else {
				// An empty stored token counts as never sent, so the event is sent and the issue
				// saved unconditionally.
				sendGA();
				saveIssueNumber(sharedPref);

			}
			if(_hasArticleFromNotification && gcm_data != null && gcm_data.length() >= 1){
				try{
					int id_article = Integer.parseInt(gcm_data);

					Loger.d("SUPER EXPRESS", "Extras in bundle : "+gcm_data);
					// getArticle returns the category index at [0] and the article index at [1];
					// any failure, such as a non-numeric id, is logged and leaves the list on
					// screen.
					int[] art = ArticlesHolder.getArticlesHolder().getArticlesArray().getArticle(id_article);
					displayArticle(art[1], art[0], true);

				}catch(Exception ex){
					Loger.e("StartListACtivity", "Exeption "+ex);
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is reported as unhandled without calling the base implementation.
		return false;
	}

	private class RefreshArticlesAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// INITIALIZING PROGRESS DIALOG
			mDialog = ProgressDialog.show(StartActivity.getInstance(), "",
					DIALOG_MESSAGE, true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Unlike the splash task, this always downloads when online, replacing any already
			// downloaded articles.
			if (Utils.canConnectToTheWeb()) {
				ArticlesHolder.getArticlesHolder().updateArticlesArray(
						getString(R.string.serverDomain),
						getString(R.string.login),
						getString(R.string.password));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// getCount and getView re-read the holder, so this alone redraws the list with the new
			// data.
			mListAdapter.notifyDataSetChanged();
			mDialog.dismiss();
		}
	}

	/**
	 * The event label carries the full issue string returned by getNumerWydania.
	 */
	private void sendGA() { // send data to Google Analitycs
		Loger.d("GOOGLE ANALITICS", "Wyslano");
		GAHelper.getInstance().sendEvent(
				"Home Screen",
				"Pobrane wydania",
				"Pobrano wydanie "
						+ ArticlesHolder.getArticlesHolder()
								.getArticlesArray().getNumerWydania(), " ");

	}

	/**
	 * Stores the whole issue string; the next launch compares its second token against the newly
	 * downloaded issue. commit writes synchronously.
	 */
	private void saveIssueNumber(SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("ACTUAL_ISSUE",
				ArticlesHolder.getArticlesHolder().getArticlesArray()
						.getNumerWydania());
		editor.commit();
	}

	private void onListItemClick(int position) {
		ArticlesArrayAdapter adapter = (ArticlesArrayAdapter) mListView
				.getAdapter();
		Pair<Integer, Integer> pair = adapter.getIndexes(position);

		// Rows 0 and 2 do nothing; the main article row falls through to the article branch.
		if (position < ArticlesArrayAdapter.STATIC_ROWS_AT_BEGIN && position != ArticlesArrayAdapter.MAIN_ARTICLE_INDEX) {
			return;
		}
		// The two rows at the end, both hidden, are ignored.
		if(position >= mListView.getAdapter().getCount() - ArticlesArrayAdapter.STATIC_ROWS_AT_END){
			return;
		}
		// The main article also has second == -1, hence the explicit exclusion; it reaches
		// displayArticle with both indexes at -1.
		if (pair.second == -1 && position != ArticlesArrayAdapter.MAIN_ARTICLE_INDEX) { // category
			Intent intent = new Intent(this, ArticlesListActivity.class);
			intent.putExtra(ArticlesListActivity.INTENT_CATEGORY_INDEX, pair.first);
			SuperExpressActivity.getInstance().pushActivity(intent);

			// Category opens are also tracked as a sections screen view through Gfk.
			Gfk.getInstance().trackSreen(Gfk.ESCREEN.SECTIONS);
		} else { // article
			displayArticle(pair.second, pair.first, true);

		}
	}

	private void showNakedTruth() {

		Intent intent = new Intent(this, NakedTruthActivity.class);
		// NO_HISTORY keeps the opened activity out of the back stack once it is left; CLEAR_TOP
		// closes any activities above an existing instance of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SuperExpressActivity.getInstance().pushActivity(intent);
	}

}
