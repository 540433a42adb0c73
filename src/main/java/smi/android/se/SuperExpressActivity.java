/*
 * Hosts five tabs, each backed by an ActivityGroup, and keeps for each tab a stack of decor views
 * from child activities started through the local activity manager. pushActivity starts a child,
 * makes its view the content of the current tab's group and pushes it. popActivity and the back
 * key pop views, using a parallel per-tab stack of article displayers and the stack index recorded
 * for each to decide how far to unwind. Push, pop and displayer calls act on the tab shown at that
 * moment, because the per-tab lists are indexed by getCurrentTab(). Tab switches and pops report
 * the screen now on top to Gfk, and the saved tab also fires refreshSavedSignal.
 */
package smi.android.se;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Random;

import gartevo.signals.Signal;

import pl.com.brileza.gcm.RegistrationIntentService;

import smi.android.ga.GAHelper;
import smi.android.gfk.Gfk;
import smi.android.imageloader.ImageLoader;
import smi.android.logger.Loger;
import smi.android.volley.RequestManager;

public class SuperExpressActivity extends TabActivity {
	/**
	 * Set in onCreate. The tab groups reach this activity through getInstance() to push views and
	 * show articles.
	 */
	private static SuperExpressActivity mInstance;
	public static final String SHARED_PREFS = "shared_prefs";
	public static final String SCREEN_WIDTH = "screen_width";
	public static final String SCREEN_HEIGHT = "screen_height";
	/**
	 * Number of tabs. The tab arrays in onCreate and the outer per-tab lists all have this many
	 * entries.
	 */
	private static final int SIZE = 5;
	/**
	 * One stack per tab of child decor views, outermost first; the last entry is the view on
	 * screen in that tab.
	 */
	private ArrayList<ArrayList<View>> mViewsStack = new ArrayList<ArrayList<View>>();
	private ArrayList<ArrayList<ArticlePrevNextDisplayer>> mDisplayersStack;
	/**
	 * Runs parallel to mDisplayersStack. Each entry is the view-stack size at the moment its
	 * displayer was pushed, so push and pop keep both lists the same length.
	 */
	private ArrayList<ArrayList<Integer>> mDisplayersIndexes;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * True when the launch intent carried extras; only then is gcm_data copied into the start
	 * tab's intent.
	 */
	private boolean _hasIntent = false;
	/**
	 * Dispatched when the saved tab shows its list again, either on a tab switch or after popping
	 * back to depth one.
	 */
	public Signal<Void> refreshSavedSignal = new Signal<Void>();

	public static SuperExpressActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before the tabs are added below, since a tab group's own onCreate calls
		// getInstance() to push its first view.
		SuperExpressActivity.mInstance = this;

		mDisplayersStack = new ArrayList<ArrayList<ArticlePrevNextDisplayer>>();
		mDisplayersIndexes = new ArrayList<ArrayList<Integer>>();

		super.onCreate(savedInstanceState);

		// Only logs whether the registration service stored sentTokenToServer. It hears the local
		// "registrationComplete" broadcast only between onResume and onPause.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final boolean sentToken = PreferenceManager
						.getDefaultSharedPreferences(context).getBoolean(
								"sentTokenToServer", false);
				if (sentToken) {
					Loger.i("SuperExpressActivity", "GCM registered");
				} else {
					Loger.e("SuperExpressActivity", "GCM error not registered");
				}
			}
		};

		RequestManager.init(getApplicationContext());

		Gfk.init(getApplicationContext(), getString(R.string.gfk_url));
		Gfk.getInstance().reset();
		Gfk.getInstance().trackSreen(Gfk.ESCREEN.START);

		// The registration service starts only when Play services report SUCCESS.
		if (checkPlayServices()) {
			final Intent intent = new Intent(this,
					RegistrationIntentService.class);
			startService(intent);
		}

		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				_hasIntent = true;
			}
		}

		setContentView(R.layout.main);

		final Resources res = getResources();
		final TabHost tabHost = getTabHost();
		final Intent[] classes = { new Intent().setClass(this, StartActivity.class),
				new Intent().setClass(this, Top10Activity.class),
				new Intent().setClass(this, CommentsActivity.class),
				new Intent().setClass(this, AllActivity.class),
				new Intent().setClass(this, SaveActivity.class)};
		final String[] tags = { "start", "top10", "comments", "all", "saved" };
		final CharSequence[] indicators = { "Start", "TOP10", "Komentowane",
				"Wszystkie", "Zapisane" };
		final Drawable[] icons = {
				res.getDrawable(R.drawable.ico_tab_start),
				res.getDrawable(R.drawable.ico_tab_top10),
				res.getDrawable(R.drawable.ico_tab_comments),
				res.getDrawable(R.drawable.ico_tab_all),
				res.getDrawable(R.drawable.ico_tab_comments) };

		// A tab's three stacks are added before its addTab call, so a tab that becomes current as
		// it is added finds its stack ready for pushActivity.
		for(int i = 0; i < SIZE; i++) {
			mViewsStack.add(new ArrayList<View>());
			mDisplayersStack.add(new ArrayList<ArticlePrevNextDisplayer>());
			mDisplayersIndexes.add(new ArrayList<Integer>());
			Intent intent =  classes[i];
			// Only the start tab receives the notification payload.
			if( i == 0 && _hasIntent ) {
				intent.putExtra("gcm_data", getIntent().getExtras().getString("gcm_data"));
			}
			final TabHost.TabSpec spec = tabHost.newTabSpec(tags[i])
					.setIndicator(indicators[i], icons[i]).setContent(intent);
			tabHost.addTab(spec);
		}

		// Reads the top view of the newly shown tab and reports a screen chosen by the tab index
		// and the type of that view's content context. Each instanceof test runs on its own; none
		// skips the others.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				// The top view's content has the child activity that created it as its context (the
				// decor view itself has a wrapper since Android 7), so its type picks the screen
				// reported for the tab just shown.
				int tab = tabHost.getCurrentTab();

				switch (tab) {
				case 0:
					// Expects the tab's stack to hold at least one view; on an empty stack,
					// get(size - 1) throws.
					View v = getCurrentStack().get(getCurrentStack().size() - 1);
					if (v != null) {
						Context c = v.findViewById(android.R.id.content).getContext();
						if (c != null) {
							if (c instanceof StartListActivity) {
								Gfk.getInstance().trackSreen(Gfk.ESCREEN.START);
							}
							if (c instanceof ArticlesListActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.SECTIONS);
							}
							if (c instanceof ArticleActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE);
							}
							if (c instanceof WebViewActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE_COMMENT);
							}

							if (c instanceof InfoScreen) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ABOUT_APP);
							}
						}
					}
					break;
				case 1:
					v = getCurrentStack().get(getCurrentStack().size() - 1);
					if (v != null) {
						Context c = v.findViewById(android.R.id.content).getContext();
						if (c != null) {
							if (c instanceof ArticlesListActivity) {
								Gfk.getInstance()
										.trackSreen(Gfk.ESCREEN.TOP_10);
							}
							if (c instanceof ArticleActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE);
							}
							if (c instanceof WebViewActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE_COMMENT);
							}

						}
					}

					break;
				case 2:
					v = getCurrentStack().get(getCurrentStack().size() - 1);
					if (v != null) {
						Context c = v.findViewById(android.R.id.content).getContext();
						if (c != null) {
							if (c instanceof ArticlesListActivity) {
								Gfk.getInstance().trackSreen(Gfk.ESCREEN.COMMENTED);
							}
							if (c instanceof ArticleActivity) {
								Gfk.getInstance().trackSreen(Gfk.ESCREEN.ARTICLE);
							}
							if (c instanceof WebViewActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE_COMMENT);
							}
							if (c instanceof InfoScreen) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ABOUT_APP);
							}

						}

					}
					break;
				case 3:
					v = getCurrentStack().get(getCurrentStack().size() - 1);
					if (v != null) {
						Context c = v.findViewById(android.R.id.content).getContext();
						if (c != null) {
							if (c instanceof AllListActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.SECTIONS);
							}
							if (c instanceof ArticlesListActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.SECTIONS);
							}
							if (c instanceof ArticleActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE);
							}
							if (c instanceof WebViewActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE_COMMENT);
							}
						}

					}
					break;
				case 4:
					v = getCurrentStack().get(getCurrentStack().size() - 1);
					if (v != null) {
						Context c = v.findViewById(android.R.id.content).getContext();
						if (c != null) {
							if (c instanceof ArticlesListActivity) {
								GAHelper.getInstance().sendScreen(
										"/SuperExpress/Zapisane");
								// Only the saved tab's list also sends a GA screen and refreshes
								// the saved items before the Gfk report.
								refreshSavedSignal.dispatch();
								Gfk.getInstance().trackSreen(Gfk.ESCREEN.SAVED);
							}
							if (c instanceof ArticleActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE);
							}
							if (c instanceof WebViewActivity) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ARTICLE_COMMENT);
							}

							if (c instanceof InfoScreen) {
								Gfk.getInstance().trackSreen(
										Gfk.ESCREEN.ABOUT_APP);
							}

						}

					}
					break;

				}
			}
		});

	}

	/**
	 * Returns true only for SUCCESS. A recoverable error returns false without logging; an
	 * unrecoverable one is logged as unsupported.
	 */
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Loger.i("Preloader activity", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so registration results that arrive while paused
		// are not logged.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
		super.onPause();
	}

	/**
	 * The width comes from the current top view, or from the tab content while the tab stack is
	 * still empty. With width 480 and fromRight true, a view entering slides 480→0 and one leaving
	 * slides 0→-480. With fromRight false the signs flip.
	 */
	private void setAnimation(View view, boolean fromRight, boolean shouldBeVisible) {
		// Measured before the caller changes the stack: in pushActivity this is the outgoing view,
		// and in popOneActivity it is the view about to be removed.
		int width = getCurrentStack().isEmpty() ? getTabHost().getTabContentView().getWidth() : getCurrentView().getWidth();
		float from = (fromRight ? 1 : -1) * width;
		float to = 0;
		if (!shouldBeVisible) {
			to = from * -1;
			from = 0;
		}
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		view.startAnimation(animation);
	}
	

	/**
	 * Animated push that slides in from the right.
	 */
	public void pushActivity(Intent intent) {
		pushActivity(intent, true);
	}

	public void pushActivity(Intent intent, boolean animated) {
		pushActivity(intent, animated, true);
	}

	public void pushActivity(Intent intent, boolean animated, boolean fromRight) {
		// A fresh random id makes the local activity manager start a new child instead of
		// returning one already kept under an earlier id.
		Random random = new Random();
		int currentTab = getTabHost().getCurrentTab();
		ActivityGroup activityGroup = getCurrentActivity();
		View view = getLocalActivityManager()
				.startActivity("Activity_" + random.nextInt(), intent)
				.getDecorView();
		if (animated) {
			// The outgoing view slides out only when the tab already shows one. The first push in
			// a tab animates the new view alone, sized from the tab content.
			if (mViewsStack.get(currentTab).size() > 0) {
				setAnimation(getCurrentView(), fromRight, false);
			}
			setAnimation(view, fromRight, true);
		}
		// The group's content changes only after both animations have started, so getCurrentView()
		// above still returned the outgoing view.
		activityGroup.setContentView(view);
		getCurrentStack().add(view);
	}

	/**
	 * True when the current tab shows any view at all, although popActivity pops only while more
	 * than one remains.
	 */
	public boolean canPopActivity() {
		return (getCurrentStack().size() > 0);
	}

	/**
	 * Needs at least two views on the current stack. Both animations run before the removal,
	 * because index size - 2 and getCurrentView() refer to the stack as it was. animateOld slides
	 * the view beneath in from the left, and animateCurrent slides the top view out to the right.
	 */
	private void popOneActivity(boolean animateCurrent, boolean animateOld) {
		int currentTab = getTabHost().getCurrentTab();
		if (animateOld) {
			setAnimation(getCurrentStack().get(getCurrentStack().size() - 2), false, true);
		}
		if (animateCurrent) {
			setAnimation(getCurrentView(), false, false);
		}
		getCurrentStack().remove(mViewsStack.get(currentTab).size() - 1);
		// The group shows the new top view again.
		getCurrentActivity().setContentView(getCurrentView());
		
		// For the saved tab, the screen follows from depth: two views left means an article, and
		// one means the saved list, which is then refreshed.
		if (getCurrentActivity() instanceof SaveActivity) {
			if (getCurrentStack().size() == 2) {
				Gfk.getInstance().trackSreen(Gfk.ESCREEN.ARTICLE);
			}
			if (getCurrentStack().size() == 1) {
				
				Gfk.getInstance().trackSreen(Gfk.ESCREEN.SAVED);
				refreshSavedSignal.dispatch();
				GAHelper.getInstance().sendScreen("/SuperExpress/Zapisane");
			}

		}
		
		// The other groups pick the screen from the type of the new top view's content context, as
		// the tab listener does.
		if (getCurrentActivity() instanceof Top10Activity) {
			View v = getCurrentStack().get(getCurrentStack().size() - 1);
			if (v != null) {
				Context c = v.findViewById(android.R.id.content).getContext();
				if (c != null) {
					if (c instanceof ArticlesListActivity) {
						Gfk.getInstance()
								.trackSreen(Gfk.ESCREEN.TOP_10);
					}
					if (c instanceof ArticleActivity) {
						Gfk.getInstance().trackSreen(
								Gfk.ESCREEN.ARTICLE);
					}

				}

			}
		}
		if (getCurrentActivity() instanceof CommentsActivity) {
			View v = getCurrentStack().get(getCurrentStack().size() - 1);
			if (v != null) {
				Context c = v.findViewById(android.R.id.content).getContext();
				if (c != null) {
					if (c instanceof ArticlesListActivity) {
						Gfk.getInstance().trackSreen(Gfk.ESCREEN.COMMENTED);
					}
					if (c instanceof ArticleActivity) {
						Gfk.getInstance().trackSreen(Gfk.ESCREEN.ARTICLE);
					}

				}

			}
		}
		if (getCurrentActivity() instanceof StartActivity) {
			View v = getCurrentStack().get(getCurrentStack().size() - 1);
			if (v != null) {
				Context c = v.findViewById(android.R.id.content).getContext();
				if (c != null) {
					if (c instanceof StartListActivity) {
						Gfk.getInstance().trackSreen(Gfk.ESCREEN.START);
					}
					if (c instanceof ArticlesListActivity) {
						Gfk.getInstance().trackSreen(
								Gfk.ESCREEN.SECTIONS);
					}
					if (c instanceof ArticleActivity) {
						Gfk.getInstance().trackSreen(
								Gfk.ESCREEN.ARTICLE);
					}

				}

			}
		}
		if (getCurrentActivity() instanceof AllActivity) {
			View v = getCurrentStack().get(getCurrentStack().size() - 1);
			if (v != null) {
				Context c = v.findViewById(android.R.id.content).getContext();
				if (c != null) {
					if (c instanceof AllListActivity) {
						Gfk.getInstance().trackSreen(
								Gfk.ESCREEN.SECTIONS);
					}
					if (c instanceof ArticlesListActivity) {
						Gfk.getInstance().trackSreen(
								Gfk.ESCREEN.SECTIONS);
					}
					if (c instanceof ArticleActivity) {
						Gfk.getInstance().trackSreen(Gfk.ESCREEN.ARTICLE);
					}
				}

			}
		}
	}
		

	/**
	 * With one view or none left, the whole activity finishes instead of popping.
	 */
	public void popActivity() {
		if (getCurrentStack().size() > 1) {
			// Needs a displayer recorded for this tab; if there is none, reading the last index
			// throws.
			int min = getCurrentDisplayerIndex();
			int number = getCurrentStack().size() - 1;
			// With min 3, number 4 pops once. Number 3 means the top view sits at the displayer's
			// recorded index, so the displayer is dropped before the pop. With 7 views (number 6),
			// the else branch makes an animated pop, one silent pop and a final pop that reveals
			// the older view, leaving 4 views with index 3 on top.
			if (number <= min + 1) {
				if (number == min) {
					popDisplayer();
				}
				popOneActivity(true, true);
			} else {
				// unwind down to the view just above the current displayer,
				// animating only the first and the last step
				popOneActivity(true, false);
				number--;
				while (number > min + 1) {
					popOneActivity(false, false);
					number--;
				}
				popOneActivity(false, true);
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Every key-up is reported as handled; only the back key acts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			popActivity();
		}
		return true;
	}

	@Override
	public ActivityGroup getCurrentActivity() {
		final int number = getTabHost().getCurrentTab();
		ActivityGroup activityGroup = null;
		switch (number) {
		case 0:
			activityGroup = StartActivity.getInstance();
			break;
		case 1:
			activityGroup = Top10Activity.getInstance();
			break;
		case 2:
			activityGroup = CommentsActivity.getInstance();
			break;
		case 3:
			activityGroup = AllActivity.getInstance();
			break;
		case 4:
			activityGroup = SaveActivity.getInstance();
			break;
		}
		return activityGroup;
	}

	private ArrayList<View> getCurrentStack() {
		int currentTab = getTabHost().getCurrentTab();
		return mViewsStack.get(currentTab);
	}

	/**
	 * Throws on an empty stack; the callers check isEmpty or size before calling.
	 */
	private View getCurrentView() {
		int currentTab = getTabHost().getCurrentTab();
		return mViewsStack.get(currentTab).get(
				mViewsStack.get(currentTab).size() - 1);
	}
	
	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearCache();
	}

	/**
	 * Records the view-stack size at push time, which is the index the next pushed view will take.
	 * popActivity later unwinds back to that index.
	 */
	public void pushDisplayer(ArticlePrevNextDisplayer displayer) {
		int currentTab = getTabHost().getCurrentTab();
		mDisplayersStack.get(currentTab).add(displayer);
		mDisplayersIndexes.get(currentTab).add(getCurrentStack().size());
	}

	/**
	 * Removes the same position from both lists so they stay aligned.
	 */
	private void popDisplayer() {
		int currentTab = getTabHost().getCurrentTab();
		int size = mDisplayersStack.get(currentTab).size();
		mDisplayersStack.get(currentTab).remove(size - 1);
		mDisplayersIndexes.get(currentTab).remove(size - 1);
	}

	private ArticlePrevNextDisplayer getCurrentDisplayer() {
		int currentTab = getTabHost().getCurrentTab();
		return mDisplayersStack.get(currentTab).get(
				mDisplayersStack.get(currentTab).size() - 1);
	}

	private Integer getCurrentDisplayerIndex() {
		int currentTab = getTabHost().getCurrentTab();
		return mDisplayersIndexes.get(currentTab).get(
				mDisplayersIndexes.get(currentTab).size() - 1);
	}
	
	/**
	 * Delegates to the top displayer of the current tab, so a displayer must have been pushed
	 * there.
	 */
	public void displayPrevArticle() {
		ArticlePrevNextDisplayer displayer = getCurrentDisplayer();
		displayer.displayPrevArticle();
	}

	public void displayNextArticle() {
		ArticlePrevNextDisplayer displayer = getCurrentDisplayer();
		displayer.displayNextArticle();
	}
	

	/**
	 * Scans the tabs in order and stores the size of the first top view that has positive width
	 * and height, then stops. If no tab has such a view, nothing is written.
	 */
	public void setPreferences() {
		for (int i = 0; i < mViewsStack.size(); i++) {
			ArrayList<View> views = mViewsStack.get(i);
			// A tab that was never opened has no view yet.
			View v = views.isEmpty() ? null : views.get(views.size() - 1);
			if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
				SharedPreferences settings = mInstance.getSharedPreferences(
						SHARED_PREFS, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(SCREEN_WIDTH, v.getWidth());
				editor.putInt(SCREEN_HEIGHT, v.getHeight());
				editor.apply();
				break;
			}

		}

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			if (intent.getExtras() != null) {
				// Switching to tab 0 first makes getCurrentActivity() return the start group,
				// which the cast on the next line relies on.
				getTabHost().setCurrentTab(0);
				((StartActivity)getCurrentActivity()).setNotificationArticle(intent.getExtras().getString("gcm_data"));
				// Stored so that later getIntent() calls see the newest notification extras.
				setIntent(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Loger.i("SuperExpressActivity", "onDestroy");
	}

}
