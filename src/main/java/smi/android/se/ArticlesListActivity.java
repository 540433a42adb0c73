/*
 * Shows one category's articles as a list with a title row first and a "read more" row last, loads
 * them from the shared ArticlesHolder, and opens a chosen article through SuperExpressActivity.
 * mNumberOfDisplayedArticles is the state that the list adapter, the click handler and the "read
 * more" button all share: it sets how many article rows exist. The button grows that count, and
 * the adapter is then told to redraw. displayArticle records the article index and category in the
 * base class before pushing ArticleActivity, so that previous and next navigation can later step
 * from that position. A banner ad is created in onCreate and follows the activity's resume, pause
 * and destroy.
 */
package smi.android.se;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.ArrayList;

import smi.android.imageloader.ImageLoader;
import smi.android.se.datamodel.Article;
import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.utils.Utils;

public class ArticlesListActivity extends ArticlePrevNextDisplayer 
{
	public final static String INTENT_CATEGORY_INDEX = "category name";
	public final static String INTENT_DISPLAY_ALL = "display all";

	protected ListView mListView;
	
	/**
	 * How many article rows the list shows, between the title row and the optional "read more"
	 * row; kept within [0, articlesSize] by the methods below.
	 */
	protected int mNumberOfDisplayedArticles;
	
	private static final int NUMBER_OF_ARTICLES_AT_START = 6;
	private static final int NUMBER_OF_ARTICLES_TO_ADD = 7;

	private int mCategoryNumber;
	protected ArrayAdapter<Object> mListAdapter = null;
	
	
	private AdView adView;
	private LinearLayout admob_wrapper;
	
	/**
	 * Clamps the count to at least NUMBER_OF_ARTICLES_AT_START and at most the category size, and
	 * the upper bound wins because it is checked second. For example, with a category of 4
	 * articles the count first becomes 6 and then 4.
	 */
	protected void validitateNumberOfDisplayedArticles()
	{
		if (mNumberOfDisplayedArticles < NUMBER_OF_ARTICLES_AT_START)
		{
			mNumberOfDisplayedArticles = NUMBER_OF_ARTICLES_AT_START;
		}
		
		if (mNumberOfDisplayedArticles > 
			ArticlesHolder.getArticlesHolder().getArticlesArray().articlesSize(mCategoryNumber))
		{
			mNumberOfDisplayedArticles = 
				ArticlesHolder.getArticlesHolder().getArticlesArray().articlesSize(mCategoryNumber);
		}
	}
	
	private int numberOfArticlesAtStart()
	{
		// The whole category is shown at once when the intent asks for all of it or when the
		// category has fewer than 6 articles; otherwise the list starts with 6.
		if (getIntent().getBooleanExtra(INTENT_DISPLAY_ALL, false) || 
				ArticlesHolder.getArticlesHolder().getArticlesArray().articlesSize(mCategoryNumber) < 
					NUMBER_OF_ARTICLES_AT_START)
		{
			return ArticlesHolder.getArticlesHolder().getArticlesArray().articlesSize(mCategoryNumber);
		}
		else
		{
			return NUMBER_OF_ARTICLES_AT_START;
		}
	}

	private void showMoreArticles()
	{
		// Example: 6 shown, 20 available gives 13; with only 10 available the clamp gives 10, and
		// the adapter then drops the "read more" row.
		mNumberOfDisplayedArticles += NUMBER_OF_ARTICLES_TO_ADD;
		validitateNumberOfDisplayedArticles();
		
		// The adapter reads mNumberOfDisplayedArticles in getCount, so this call is what makes the
		// new rows appear.
		mListAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_list_view);

		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// position counts the title row too, so article positions start at 1.
				ArticlesListActivity.this.onListItemClick(position);
			}
		});

		final 	ImageButton leftButton = (ImageButton) findViewById(R.id.panel_left);
		leftButton.setBackgroundResource(R.drawable.btn_wstecz);
		
		// The back button is wired only when SuperExpressActivity has an activity it can pop;
		// otherwise it is hidden.
		if (SuperExpressActivity.getInstance().canPopActivity())
		{
			leftButton.setVisibility(View.VISIBLE);
			
			leftButton.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// ACTION_UP restores the normal image and goes back, and ACTION_DOWN shows the
					// pressed image; returning true consumes every touch on the button.
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						leftButton.setBackgroundResource(R.drawable.btn_wstecz);
						SuperExpressActivity.getInstance().popActivity();				
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						leftButton.setBackgroundResource(R.drawable.btn_wstecz_on);
					}
					return true;
				}
			});
		}
		else
		{
			leftButton.setVisibility(View.INVISIBLE);
		}

		final 	ImageButton rightButton1 = (ImageButton) findViewById(R.id.panel_right1);
		rightButton1.setBackgroundResource(R.drawable.btn_info);
		rightButton1.setOnTouchListener(new View.OnTouchListener() 	
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					rightButton1.setBackgroundResource(R.drawable.btn_info);
					// Pushes InfoScreen through SuperExpressActivity, using the StartActivity
					// instance as the intent's context.
					Intent intent = new Intent(StartActivity.getInstance(), InfoScreen.class);
					SuperExpressActivity.getInstance().pushActivity(intent);
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					rightButton1.setBackgroundResource(R.drawable.btn_info_on);
				}
	
				return true;
			}
		});
	
		ImageButton rightbutton2 = (ImageButton) findViewById(R.id.panel_right2);
		rightbutton2.setVisibility(View.INVISIBLE);
		
		// Must be read before numberOfArticlesAtStart below, which sizes the list from this
		// category; it defaults to category 0.
		mCategoryNumber = getIntent().getIntExtra(INTENT_CATEGORY_INDEX, 0);
		
		// Without a connection no adapter is created, so the list stays empty and mListAdapter
		// remains null; only a short error toast is shown.
		if (Utils.canConnectToTheWeb())
		{
			mListAdapter = new ArticlesListAdapter(this);
			mListView.setAdapter(mListAdapter);
			mNumberOfDisplayedArticles = numberOfArticlesAtStart();
		}
		else
		{
			int duration = Toast.LENGTH_SHORT;
			Context context = getApplicationContext();
			Toast.makeText(context, "Wystąpił błąd z połączeniem z sieciowym.", duration).show();		
		}
		
		// The banner is created and requested whether or not the connection check passed.
		admob_wrapper = (LinearLayout) findViewById(R.id.admob_wrapper);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.ads_id));
		admob_wrapper.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// adView is assigned in onCreate, so these checks only matter if a lifecycle call comes
		// before it is set.
		if (adView != null) 
		{
			adView.resume();
		}
	}

	@Override
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void displayArticle(int articleIndex, int categoryIndex, boolean moveFromTheRight)
	{
		// Stores the position in the base class first, so displayPrevArticle and
		// displayNextArticle later step from this article.
		super.willDisplayArticle(articleIndex, categoryIndex);
		
		Bundle currentArticle = new Bundle();
		currentArticle.putInt(ArticleActivity.CATEGORY_INDEX, categoryIndex);
		currentArticle.putInt(ArticleActivity.ARTICLE_INDEX, articleIndex);
		Intent intent = new Intent(ArticlesListActivity.this, ArticleActivity.class);
		// The article position travels as a nested Bundle under EXTRA_INTENT, keyed by
		// ArticleActivity's constants.
		intent.putExtra(Intent.EXTRA_INTENT, currentArticle);
		
		SuperExpressActivity.getInstance().pushActivity(intent, true, moveFromTheRight);
	}
	
	/**
	 * Positions map to rows: 0 is the title, 1 to mNumberOfDisplayedArticles are articles at index
	 * i - 1, and a click on the "read more" row falls through and does nothing, because its button
	 * handles itself.
	 */
	public void onListItemClick(int i) 
	{
		if (i == 0)
		{
			// Clicking on name of category do nothing.
			return;
		}
		else if (i <= mNumberOfDisplayedArticles)
		{
			// Clicking on one of the articles display this articles.
			displayArticle(i - 1, mCategoryNumber, true);
		}
	}	
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Reports every key release as not handled and does not pass it to the superclass.
    	return false;
    }
	
	/**
	 * Adapter for the live category list; it holds no data of its own and computes rows from the
	 * outer activity's count and category.
	 */
	protected class ArticlesListAdapter extends ArrayAdapter<Object> 
	{
		/**
		 * Both references are taken once, when the adapter is built, so later replacements in
		 * ArticlesHolder are not seen by this adapter.
		 */
		ArticlesHolder holder = ArticlesHolder.getArticlesHolder();
		ArticlesArray articles = holder.getArticlesArray();

		public ArticlesListAdapter(Context context) 
		{
			super(context, 0);
		}

		public int getCount() 
		{
			// One row for the title, plus one for "read more" while articles remain unshown.
			// Example: 6 shown out of 20 gives 8 rows, and 20 out of 20 gives 21.
			int extraCount = 1;
			if (mNumberOfDisplayedArticles < articles.articlesSize(mCategoryNumber))
			{
				extraCount += 1;
			}

			return mNumberOfDisplayedArticles + extraCount;
		}

		public Object getItem(int i) 
		{
			return i;
		}

		public long getItemId(int i) 
		{
			return i;
		}

		/**
		 * Every call inflates a new row and ignores convertView, so rows are never reused.
		 */
		public View getView(int i, View convertView, ViewGroup viewGroup) 
		{
			View v;
			final LayoutInflater layoutInflater = getLayoutInflater();
			
			if (i == 0)
			{
				v = layoutInflater.inflate(R.layout.category, viewGroup, false);
				TextView tv = (TextView) v.findViewById(R.id.category_title);
				tv.setText(articles.getCategoryName(mCategoryNumber));
			}
			else if (mNumberOfDisplayedArticles < articles.articlesSize(mCategoryNumber) &&
						 i == mNumberOfDisplayedArticles + 1)
			{
				v = layoutInflater.inflate(R.layout.read_more, viewGroup, false);
				final 	ImageButton imageButton = (ImageButton) v.findViewById(R.id.read_more_button);
				imageButton.setOnTouchListener(new View.OnTouchListener() 	
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							imageButton.setBackgroundResource(R.drawable.btn_czytaj_on);			
						}
						else if(event.getAction() == MotionEvent.ACTION_UP  ||
								event.getAction() == MotionEvent.ACTION_CANCEL ||
									event.getAction() == MotionEvent.ACTION_OUTSIDE)
						{
							imageButton.setBackgroundResource(R.drawable.btn_czytaj);
						}

						// Returning false leaves the event unconsumed, so the click listener below
						// still fires after the pressed image is shown.
						return false;
					}
				});
				
				imageButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						showMoreArticles();
					}
				});
			}
			else
			{
				Article currentArticle = articles.getArticleBrief(mCategoryNumber, i - 1);
	
				v =  layoutInflater.inflate(R.layout.row, viewGroup, false);
				
				TextView tv = (TextView) v.findViewById(R.id.row_title);
				tv.setText(currentArticle.mTitle);
				
				TextView brief = (TextView) v.findViewById(R.id.row_brief);
				brief.setText(currentArticle.mBrief);
			    
				ImageView image = (ImageView) v.findViewById(R.id.row_image);
				String url = currentArticle.mThumbURL;				
				// The placeholder image is set first and stays until the loader's callback
				// supplies the downloaded thumbnail.
				image.setImageResource(R.drawable.no_picture);
				ImageLoader loader = ImageLoader.getInstance();
				ImageLoader.ImageLoaderCallback imageLoaderCallback = loader.new ImageLoaderCallback(url, image);
				loader.downloadBitmap(imageLoaderCallback);				
			}
			return v;
		}
	}
	
	/**
	 * Like ArticlesListAdapter, but it draws a fixed title row followed by every article in the
	 * list passed in, with no "read more" row.
	 */
	protected class SavedArticlesListAdapter extends ArrayAdapter<Object>
	{
		ArrayList<Article> savedArticles;

		public SavedArticlesListAdapter(Context context)
		{
			super(context, 0);
			
		}
		
		public SavedArticlesListAdapter(Context context, ArrayList<Article> savedArticles)
		{
			super(context, 0);
			this.savedArticles = savedArticles;
		}
		
		public int getCount()
		{
			// One title row plus one row per saved article.
			return this.savedArticles.size() + 1;
		}

		public Object getItem(int i)
		{
			return i;
		}

		public long getItemId(int i)
		{
			return i;
		}

		public View getView(int i, View convertView, ViewGroup viewGroup)
		{
			View v;
			final LayoutInflater layoutInflater = getLayoutInflater();
			
			if (i == 0)
			{
				v = layoutInflater.inflate(R.layout.category, viewGroup, false);
				TextView tv = (TextView) v.findViewById(R.id.category_title);
				tv.setText("Zapisane");
			}
			else
			{
				// Row i shows saved article i - 1, because row 0 is the title.
				Article currentArticle = savedArticles.get(i - 1);

				v = layoutInflater.inflate(R.layout.row, viewGroup, false);

				TextView tw = (TextView) v.findViewById(R.id.row_title);
				tw.setText(currentArticle.mTitle);

				TextView brief = (TextView) v.findViewById(R.id.row_brief);
				brief.setText(currentArticle.mBrief);

				ImageView image = (ImageView) v.findViewById(R.id.row_image);
				String url = currentArticle.mThumbURL;

				image.setImageResource(R.drawable.no_picture);

				ImageLoader loader = ImageLoader.getInstance();
				ImageLoader.ImageLoaderCallback imageLoaderCallback = loader
						.new ImageLoaderCallback(url, image);
				loader.downloadBitmap(imageLoaderCallback);
			}

			return v;
		}
	}
}
