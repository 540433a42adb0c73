/*
 * Shows the top-level category list and opens the chosen entry through
 * SuperExpressActivity.pushActivity. While online, row 0 is a header and rows 1 to N name the N
 * categories read from ArticlesHolder. Offline, the list has only the header and a row at position
 * 1 that opens SavedListActivity. onCreate also builds a banner AdView whose resume, pause and
 * destroy follow the activity, wires the info button and hides the other side buttons.
 * Connectivity is checked again on every count, row and click, so the row mapping follows the
 * current state.
 */
package smi.android.se;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import smi.android.gfk.Gfk;
import smi.android.logger.Loger;
import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.utils.Utils;

public class AllListActivity extends ArticlePrevNextDisplayer {

	/**
	 * Kept at zero, so getCount adds no rows beyond the header and the categories.
	 */
	private static final int NUMBER_OF_ADDITIONAL_CATEGORIES = 0;
	private static final int NUMBER_OF_CATEGORIES;
	private static final String NAKED_TRUTH_TEXT = "NAGA PRAWDA";
	/**
	 * Used directly as row 1, which is the saved row while offline.
	 */
	private static final int NAKED_TRUTH_OFFSET = 1;
	private static final String HOROSCOPE_TEXT = "HOROSKOP";
	private static final int HOROSCOPE_OFFSET = 2;
	private static final String SAVED_TEXT = "ZAPISANE";
	private static final int SAVED_OFFSET = 3;

	static {
		// Fixed at class initialization, so categories added to the holder later get no row.
		NUMBER_OF_CATEGORIES = ArticlesHolder.getArticlesHolder()
				.getArticlesArray().categoriesSize();
	}

	private ListView mListView;
	private AdView adView;
	private LinearLayout admob_wrapper;

	public AllListActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_list_view);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setAdapter(new AllListAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(position);
			}
		});

		// The banner is created in code and added to the wrapper; its unit id comes from a string
		// resource.
		admob_wrapper = (LinearLayout) findViewById(R.id.admob_wrapper);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.ads_id));
		admob_wrapper.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		ImageButton left = (ImageButton) findViewById(R.id.panel_left);
		// INVISIBLE keeps the button's space in the layout.
		left.setVisibility(View.INVISIBLE);

		final ImageButton right1 = (ImageButton) findViewById(R.id.panel_right1);
		right1.setBackgroundResource(R.drawable.btn_info);
		// Swaps the background on down and up to show a pressed state, and opens InfoScreen only
		// on ACTION_UP. Returning true consumes the touch, so no click fires.
		right1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					right1.setBackgroundResource(R.drawable.btn_info);
					Intent intent = new Intent(StartActivity.getInstance(),
							InfoScreen.class);
					SuperExpressActivity.getInstance().pushActivity(intent);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					right1.setBackgroundResource(R.drawable.btn_info_on);
				}
				return true;
			}
		});

		final ImageButton right2 = (ImageButton) findViewById(R.id.panel_right2);
		right2.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		Loger.d("AllListActivity", "onResume");
	}

	@Override
	public void onPause() {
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

	/**
	 * E.g. with N = 5 online, position 3 opens ArticlesListActivity with category index 2 and
	 * reports the sections screen. Position 0, the header, builds no intent and does nothing.
	 * Offline, position 1 opens the saved list with INDEX_OF_SAVED.
	 */
	public void onListItemClick(int position) {
		Intent intent = null;

		if (position == NUMBER_OF_CATEGORIES + SAVED_OFFSET
				|| (!Utils.canConnectToTheWeb() && position == NAKED_TRUTH_OFFSET)) {
			intent = new Intent(this, SavedListActivity.class);
			intent.putExtra(ArticlesListActivity.INTENT_CATEGORY_INDEX, ArticlesArray.INDEX_OF_SAVED);
		} else if (position > 0 && position <= NUMBER_OF_CATEGORIES) {
			intent = new Intent(this, ArticlesListActivity.class);
			intent.putExtra(ArticlesListActivity.INTENT_CATEGORY_INDEX, position - 1);
			Gfk.getInstance().trackSreen(Gfk.ESCREEN.SECTIONS);
		}

		if (intent != null) {
			SuperExpressActivity.getInstance().pushActivity(intent);
		}
	}

	private class AllListAdapter extends BaseAdapter {

		public AllListAdapter() {
		}

		@Override
		public int getCount() {
			// E.g. N = 5 gives 6 rows online (the header plus the categories) and 2 rows offline.
			return Utils.canConnectToTheWeb() ? NUMBER_OF_CATEGORIES + 1
					+ NUMBER_OF_ADDITIONAL_CATEGORIES : 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every row is inflated anew.
			LayoutInflater inflater = getLayoutInflater();
			View view;
			if (position == 0) {
				view = inflater.inflate(R.layout.category, parent, false);
				TextView text = (TextView) view
						.findViewById(R.id.category_title);
				text.setText("Wszystkie artyku\u0142y");
			} else {
				view = inflater.inflate(R.layout.category_name, parent, false);
				TextView text = (TextView) view
						.findViewById(R.id.category_name);
				if ((!Utils.canConnectToTheWeb() && position == NAKED_TRUTH_OFFSET)
						|| position == NUMBER_OF_CATEGORIES + SAVED_OFFSET) {
					text.setText(SAVED_TEXT);
				} else if (position <= NUMBER_OF_CATEGORIES) {
					// position - 1 skips the header row when indexing the categories.
					text.setText(ArticlesHolder.getArticlesHolder()
							.getArticlesArray().getCategoryName(position - 1));
				}
			}
			return view;
		}
	}

	/**
	 * Returning false leaves key-up events to other handlers.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void displayArticle(int articleIndex, int category, boolean moveFromTheRight) {

	}
}
