/*
 * Pages a vertical ScrollView that holds one ViewGroup child in steps of its own height, and
 * decides per gesture whether touches go to that content or to the scrolling. dispatchTouchEvent
 * offers each event to the content first, shifted by the scroll offset. Once the content declines,
 * the rest of the gesture goes to onTouchEvent, where a GestureDetector sorts the first move into
 * vertical scrolling or an ignored horizontal move. On release, fling turns one page from
 * basePageIndex, or else the view eases to the page nearest the scroll position. Scrolls requested
 * before layout are reposted until both heights are known, and taps nobody handles are reported
 * through onUnhandledClick.
 */
package gartevo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import gartevo.signals.Message;
import gartevo.signals.Signal;
import gartevo.utils.DisplayUtils;

public class VerticalScrollView extends ScrollView {

	/**
	 * Velocity scale for paging: fling multiplies it by 0.39, 160 and the display density to get
	 * the pixels-per-second threshold that turns a page.
	 */
	protected float fling_trigger = 25;

	private ViewGroup _container;
	private Boolean _paging = true;
	private Boolean _flingInProgress = false;
	private int basePageIndex = 0;
	private int currentPageIndex = 0;
	private int targetPageIndex = -1;
	protected boolean _hasPendingScroll = false;
	private Boolean passEvent = true;
	private Boolean waitForMove = true;
	private Boolean eatEvents = false;
	private Boolean imitActionUp = false;
	private Boolean _ignoreHorizontalMove = false;
	private Matrix _eventTranslation = new Matrix();
	/**
	 * Fires with the UP event of a short, nearly still tap, built only from events that the
	 * content did not take.
	 */
	public Signal<Message<MotionEvent>> onUnhandledClick = new Signal<Message<MotionEvent>>();
	
	/**
	 * Pairs a stored DOWN with the next UP. The UP counts as a click only within 600 ms and 20 px
	 * of the DOWN and while the view is enabled; either way the stored DOWN is dropped, so each
	 * DOWN yields at most one click.
	 */
	protected class ClickDetector {
		private float ON_TAP_TIME_LIMIT = 600;
		private float ON_TAP_MOVE_LIMIT = 20;
		private MotionEvent _downEvent;
		
		public void onTouchEvent(MotionEvent event) {
			if (_downEvent != null && event.getAction() == MotionEvent.ACTION_UP) {
				MotionEvent temp = _downEvent;
				_downEvent = null;
				if (!isEnabled() || (event.getEventTime() - temp.getEventTime()) > ON_TAP_TIME_LIMIT)
					return;
				float deltaX = temp.getX() - event.getX();
				float deltaY = temp.getY() - event.getY();
				// Example: DOWN at (100,100) and UP at (112,109) give deltas -12 and -9 and a
				// distance of 15, under the limit of 20, so the click is dispatched.
				if (deltaX > ON_TAP_MOVE_LIMIT || deltaY > ON_TAP_MOVE_LIMIT || (Math.sqrt(deltaX * deltaX + deltaY * deltaY)) > ON_TAP_MOVE_LIMIT)
					return;
				Message<MotionEvent> message = new Message<MotionEvent>(event, VerticalScrollView.this);
				VerticalScrollView.this.onUnhandledClick.dispatch(message);
			}
			// The DOWN is copied because the framework reuses event objects after dispatch; the
			// copy keeps its time and position for the UP check.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				_downEvent = MotionEvent.obtainNoHistory(event);
		}
				
	}
	
	/**
	 * Fed only while waitForMove is set, so onScroll classifies the first move of a gesture. A
	 * mostly vertical move sets eatEvents, so onTouchEvent keeps consuming. A horizontal or equal
	 * move with ignoring on sets imitActionUp, and dispatchTouchEvent then drops the rest of the
	 * gesture.
	 */
	private GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceY) > Math.abs(distanceX))
				eatEvents = true;
			else {
				if (_ignoreHorizontalMove)
					imitActionUp = true;
			}
			waitForMove = false;
			return true;
		}
	});
	
	private ClickDetector unhandledClickDetector = new ClickDetector();
	
	public VerticalScrollView(Context context) {
		super(context);
		init();
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// Only one child is accepted, and it must be a ViewGroup; it becomes _container, whose
		// height defines the pages. A second child or a non-ViewGroup throws.
		if (_container == null && child instanceof ViewGroup) {
			super.addView(child, index, params);
			_container = (ViewGroup) child;
		}
		else
			throw new UnsupportedOperationException();
	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		if (_container == null && child instanceof ViewGroup) {
			super.addView(child, params);
			_container = (ViewGroup) child;
		}
		else
			throw new UnsupportedOperationException();
	}

	@Override
	public void addView(View child, int index) {
		if (_container == null && child instanceof ViewGroup) {
			super.addView(child, index);
			_container = (ViewGroup) child;
		}
		else
			throw new UnsupportedOperationException();
	}

	@Override
	public void addView(View child) {
		if (_container == null && child instanceof ViewGroup) {
			super.addView(child);
			_container = (ViewGroup) child;
		}
		else
			throw new UnsupportedOperationException();
	}
	
	protected void init() {
	}
	
	/**
	 * Replaces the present child with container; passing the current container does nothing.
	 */
	public void setContainer(ViewGroup container, FrameLayout.LayoutParams params) {
		if (_container != container) {
			if (_container != null) {
				removeView(_container);
				_container = null;
			}
			super.addView(container, params);
		}
	}
	
	public ViewGroup getContainer() {
		if (_container == null) {
			FrameLayout layout = new FrameLayout(getContext());
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setContainer(layout, params);
		}
		return _container;
	}
	
	public void setPaging(Boolean value) {
		_paging = value;
	}
	
	public Boolean getPaging() {
		return _paging;
	}
	
	public void setIgnoreOnHorizontalMove(Boolean value) {
		_ignoreHorizontalMove = value;
	}
	
	public Boolean getIgnoreOnHorizontalMove() {
		return _ignoreHorizontalMove;
	}
	
	@Override
	public void fling(int velocityY) {
		if (_paging) {
			// minimum velocity that flips to the neighbouring page
			float minValue = (float)(fling_trigger * 0.39 * 160 * DisplayUtils.getRealDensity(getContext()));
			// Example: with fling_trigger 25 and density 2 the threshold is 25 × 0.39 × 160 × 2 =
			// 3120 px/s. A velocity of -4000 goes to the page above basePageIndex, while one of
			// 2000 only clears the flag, so the release snaps back instead.
			if (Math.abs(velocityY) > minValue) {
				if (velocityY < 0)
					smoothScrollToPage(basePageIndex - 1);
				else
					smoothScrollToPage(basePageIndex + 1);
				// Tells dispatchTouchEvent, which resets this flag at the start of every event,
				// not to snap back over this page change.
				_flingInProgress = true;
			}
			else
				_flingInProgress = false;
		}
		else {
			_flingInProgress = true;
			super.fling(velocityY);
		}
	}
	
	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		if (_paging) {
			int measuredHeight = getMeasuredHeight();
			// currentPageIndex follows the scroll as it moves, so the snap on release targets the
			// page nearest where the content stopped. targetPageIndex is cleared once the scroll
			// lands exactly on its page's offset.
			currentPageIndex = getNearestPage();
			if (top == targetPageIndex * measuredHeight)
				targetPageIndex = -1;
		}
		super.onScrollChanged(left, top, oldLeft, oldTop);
	}
	
	public void scrollToPage(int index) {
		scrollToPage(index, false);
	}
	
	public void smoothScrollToPage(int index) {
		scrollToPage(index, true);
	}
	
	protected void scrollToPage(int index, final boolean smooth) {
		int measuredHeight = getMeasuredHeight();
		int containerHeight = _container != null ? _container.getMeasuredHeight() : 0;
		final int pageIndex = index;
		if (measuredHeight == 0 || containerHeight == 0) {
			// not measured yet, retry after layout
			_hasPendingScroll = true;
			// The runnable calls back into this method, so it keeps reposting itself until both
			// heights are nonzero.
			post(new Runnable() {
				
				@Override
				public void run() {
					scrollToPage(pageIndex, smooth);
				}
			});
		}
		else {
			_hasPendingScroll = false;
			int pagesCount = getPagesCount();
			// Example: a view 800 px tall with a 2000 px container has 3 pages, so index 5 is
			// clamped to 2 and the scroll goes to 1600, and a negative index goes to page 0.
			if (index < 0)
				index = 0;
			if (index >= pagesCount)
				index = pagesCount - 1;
			targetPageIndex = index;
			int positionToScrollTo = index * measuredHeight;
			// Already there: nothing scrolls, so onScrollChanged will not update currentPageIndex
			// and it is set here.
			if (positionToScrollTo == getScrollY())
				currentPageIndex = targetPageIndex;
			else {
				if (smooth)
					smoothScrollTo(0, positionToScrollTo);
				else
					scrollTo(0, positionToScrollTo);
			}
		}
	}
	
	@Override
	public void scrollTo(final int x, final int y) {
		int measuredHeight = getMeasuredHeight();
		int containerHeight = _container != null ? _container.getMeasuredHeight() : 0;
		// Same deferral as scrollToPage: a scroll asked for before both this view and the
		// container are measured is reposted until they are.
		if (measuredHeight == 0 || containerHeight == 0) {
			_hasPendingScroll = true;
			post(new Runnable() {
				
				@Override
				public void run() {
					Log.i("", "POST SCROLL");
					scrollTo(x, y);
				}
			});
		}
		else {
			_hasPendingScroll = false;
			super.scrollTo(x, y);
		}
	}
	
	protected boolean hasPendingScroll() {
		return _hasPendingScroll;
	}
	
	public int getNearestPage() {
		int measuredHeight = getMeasuredHeight();
		// Rounds to the closest page, e.g. scrollY 1300 over height 800 is 1.625, giving page 2.
		// Before measuring, the division gives NaN or infinity, and the clamp below, with
		// getPagesCount returning 1, brings it to 0.
		int page = Math.round((float)getScrollY() / measuredHeight);
		if (page < 0)
			page = 0;
		if (page >= getPagesCount())
			page = getPagesCount() - 1;
		return page;
	}
	
	public int getPagePosition(int pageIndex) {
		int measuredHeight = getMeasuredHeight();
		return measuredHeight * pageIndex;
	}
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
	public int getPagesCount() {
		int measuredHeight = getMeasuredHeight();
		int containerHeight = _container != null ? _container.getMeasuredHeight() : 0;
		// A partial last page counts as a page: 2000 over 800 gives 3. Returns 1 while either
		// height is still 0.
		return containerHeight > 0 && measuredHeight > 0 ? (int)Math.ceil((float)containerHeight / measuredHeight) : 1;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Cleared for every event; a fling triggered while this event is handled sets it again
		// before the snap check below.
		_flingInProgress = false;
		// After an ignored horizontal move, every event up to the next DOWN is returned unhandled.
		if (imitActionUp) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				imitActionUp = false;
			else
				return false;
		}
		boolean result = false;
		if (passEvent && _container != null && _container.getChildCount() > 0) {
			// offer the event to the content first, in content coordinates, as a copy so the
			// caller's event keeps its own
			MotionEvent copy = MotionEvent.obtain(event);
			_eventTranslation.reset();
			_eventTranslation.preTranslate(getScrollX(), getScrollY());
			copy.transform(_eventTranslation);
			result = _container.dispatchTouchEvent(copy);
			copy.recycle();
		}
		// Content declined. If it took earlier events of this gesture, the event is rewritten as a
		// DOWN so the scroll logic starts a fresh gesture here. From now on passEvent is false,
		// and the content is skipped until the gesture ends.
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				unhandledClickDetector.onTouchEvent(event);
			if (passEvent && event.getAction() != MotionEvent.ACTION_DOWN) {
				event = MotionEvent.obtainNoHistory(event);
				event.setAction(MotionEvent.ACTION_DOWN);
			}
			passEvent = false;
			// The page at touch-down is the base from which fling counts one page up or down.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				basePageIndex = getNearestPage();
			result = onTouchEvent(event);
		}
		// A handled gesture that is still running keeps its routing. An UP, an unhandled event or
		// an ignored horizontal move resets it, so the next event is offered to the content again.
		if (result && !imitActionUp && event.getAction() != MotionEvent.ACTION_UP)
			result = true;
		else {
			passEvent = true;
			waitForMove = true;
			eatEvents = false;
		}
		// A release without a page-turning fling eases to the page nearest the current scroll.
		if (_paging && !_flingInProgress && (imitActionUp || event.getAction() == MotionEvent.ACTION_UP))
			smoothScrollToPage(currentPageIndex);
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Acts only after dispatchTouchEvent has cleared passEvent; otherwise the event is left
		// unhandled.
		if (!passEvent) {
			if (waitForMove)
				detector.onTouchEvent(event);
			if (!imitActionUp) {
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					unhandledClickDetector.onTouchEvent(event);
				super.onTouchEvent(event);
				// Consumes events until the first move is classified, then only for vertical
				// moves. A horizontal move returns false, which resets routing in
				// dispatchTouchEvent.
				if (waitForMove)
					result = true;
				else if (eatEvents)
					result = true;
			}
		}
		return result;
	}
	
}
