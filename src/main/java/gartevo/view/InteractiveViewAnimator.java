package gartevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import gartevo.signals.Signal;
import gartevo.signals.SignalListener;
import gartevo.utils.DisplayUtils;
import gartevo.view.animation.Animation;

/**
 * 
 * This allows you to animate view swicthing.
 * In normal state only one View is vissible, but while user swicth between views
 * or auto transition occurs it will have 2 views animating at the same time.
 * You can set "in" and "out" animations to have trending effects.
 * 
 * For better performance and memory management, views are recycled using ViewAdapter.
 *
 */
public class InteractiveViewAnimator extends FrameLayout
{
	// ===========================================================
    // interface
    // ===========================================================
    
	public static interface ViewAdapter
	{
		public int getCount();
		public View getView(int index, View convertView);
		public void clearView(View target, int index);
	}
	
	
	// ===========================================================
    // Fields
    // ===========================================================
    
	private Animation _inAnimation;
	private Animation _outAnimation;
	
	/**
	 * Allows you to enable looping | disabling transitions after some point. 
	 */
	public boolean loop = true;
	/**
	 * Allows you to enable | disable user interaction like clicking | swiping on the view.
	 * Disabled state does not cancel transitions that are in progress.
	 */
	public boolean interactive = true;
	
	
	/**
	 * Number of in/out animations still running. showView, showNext and showPrevious do nothing
	 * while it is above zero, and onTransitionEnd fires when it drops back to zero.
	 */
	private int _animationsCounter = 0;

	private Item _currentItem = new Item(-1);
	private Item _previousItem = new Item(-1);
	private boolean _animateFirstItem = false;
	private ViewAdapter _adapter = null;
	
	public Signal<InteractiveViewAnimator> onTransitionStart = new Signal<InteractiveViewAnimator>();
	public Signal<InteractiveViewAnimator> onTransitionEnd = new Signal<InteractiveViewAnimator>();
	public Signal<Integer> onCurrentViewChanged = new Signal<Integer>();
	
	
	
	protected GestureDetector _gestureDetector;
	private GestureDetector.SimpleOnGestureListener _gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		private float SCROLL_TRIGGER = 150;
		private float ON_TAP_MOVE_LIMIT = 20;
		private float FLING_TRIGGER = 400;
		
		private int horizontalRoad = 0;
		private MotionEvent downEvent;
		private boolean ignoreScrollMotion = false;
		
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (!ignoreScrollMotion)
			{
				// Distance builds up only while the scroll keeps one direction; a reversal starts
				// it again from zero. A positive distanceX means the content is dragged left,
				// which shows the next view.
				if (horizontalRoad == 0 || horizontalRoad > 0 && distanceX > 0 || horizontalRoad < 0 && distanceX < 0)
				{
					horizontalRoad += distanceX;
				}
				else
				{
					horizontalRoad = 0;
				}
			
				// Threshold in density-independent units, e.g. 150 at density 2 is 300 px.
				if (Math.abs(horizontalRoad) > SCROLL_TRIGGER * DisplayUtils.getRealDensity(getContext()))
				{
					// At most one switch per gesture until the next onDown.
					ignoreScrollMotion = true;
					if (horizontalRoad > 0)
					{
						showNext();
					}
					else
					{
						showPrevious();
					}
				}
			}
			return true;
		}

		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A negative velocityX is a leftward fling, which shows the next view. A gesture whose
			// scroll already switched switches no more.
			if (!ignoreScrollMotion && Math.abs(velocityX) > FLING_TRIGGER * DisplayUtils.getRealDensity(getContext()))
			{
				// swipe left | right
				if (velocityX < 0)
				{
					showNext();
				}
				else
				{
					showPrevious();
				}
				ignoreScrollMotion = true;
			}
			
			return true;
		}
		
		public boolean onDown(MotionEvent event)
		{
			ignoreScrollMotion = false;
			horizontalRoad = 0;
			// The framework recycles the event it passes, so a copy is kept.
			if (downEvent != null)
			{
				downEvent.recycle();
			}
			downEvent = MotionEvent.obtain(event);
			return false;
		}
		
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Only positive dx and dy are checked singly, but the distance check catches movement
			// in any direction. The 20 px limit is not scaled by density.
			float dx = downEvent.getX() - e.getX();
			float dy = downEvent.getY() - e.getY();
			
			boolean isMoveDetected = false;
			if (!isMoveDetected && dx > ON_TAP_MOVE_LIMIT)
			{
				isMoveDetected = true;
			}
			if (!isMoveDetected && dy > ON_TAP_MOVE_LIMIT)
			{
				isMoveDetected = true;
			}
			if (!isMoveDetected && Math.sqrt(dx * dx + dy * dy) > ON_TAP_MOVE_LIMIT)
			{
				isMoveDetected = true;
			}
			if (!isMoveDetected)
			{
				// A tap advances the view and then calls the listener stored by
				// setOnClickListener, which is never registered with the base View.
				showNext();
				if (_onClickListener != null)
				{
					_onClickListener.onClick(InteractiveViewAnimator.this);
				}
				return true;
			}
			return false;
		}
	};
	
	
	// ===========================================================
    // Construction
    // ===========================================================
	
	public InteractiveViewAnimator(Context context)
	{
		super(context);
		init();
	}
	
	public InteractiveViewAnimator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	protected OnClickListener _onClickListener;
	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		_onClickListener = listener;
	}
	
	protected void init()
	{
		_gestureDetector = new GestureDetector(getContext(), _gestureListener);
	}
	
	public android.view.animation.Animation getInAnimation()
	{
		return _inAnimation == null ? null:_inAnimation.getAnimation();
	}
	
	public android.view.animation.Animation getOutAnimation()
	{
		return _outAnimation == null ? null:_outAnimation.getAnimation();
	}
	
	public void setInAnimation(Context context, int resourceID)
	{
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}
	
	/**
	 * In animation is one that brings new view into screen space.
	 */
	public void setInAnimation(android.view.animation.Animation inAnimation)
	{
		if (getInAnimation() == inAnimation)
		{
			return;
		}
		
		if (_inAnimation != null)
		{
			_inAnimation.cancel();
			_inAnimation.onAnimationStart.removeAll(this);
			_inAnimation.onAnimationEnd.removeAll(this);
		}
		
		if (inAnimation == null)
		{
			_inAnimation = null;
			return;
		}
		
		_inAnimation = new Animation(inAnimation);
		_inAnimation.onAnimationStart.add(new SignalListener<android.view.animation.Animation>(this)
		{
			public void onSignal(android.view.animation.Animation data)
			{
			}
		});
		_inAnimation.onAnimationEnd.add(new SignalListener<android.view.animation.Animation>(this)
		{
			public void onSignal(android.view.animation.Animation data)
			{
				if (_currentItem.view != null)
				{
					_currentItem.view.clearAnimation();
					// Cancel and reset so the same Animation can be started again on the next
					// incoming view.
					_inAnimation.cancel();
					_inAnimation.reset();
				}
				onTransitionEndHandler(_inAnimation.getAnimation());
			}
		});
	}
	
	public void setOutAnimation(Context context, int resourceID)
	{
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}
	
	/**
	 * Out animation is the animation that is responsible for moving the view out of the screen space.
	 */
	public void setOutAnimation(android.view.animation.Animation outAnimation)
	{
		if (getOutAnimation() == outAnimation)
		{
			return;
		}
		
		if (_outAnimation != null)
		{
			_outAnimation.cancel();
			_outAnimation.onAnimationStart.removeAll(this);
			_outAnimation.onAnimationEnd.removeAll(this);
		}
		
		if (outAnimation == null)
		{
			_outAnimation = null;
			return;
		}
		
		_outAnimation = new Animation(outAnimation);
		_outAnimation.onAnimationEnd.add(new SignalListener<android.view.animation.Animation>(this)
		{
			public void onSignal(android.view.animation.Animation data)
			{
				_previousItem.view.clearAnimation();
				_outAnimation.cancel();
				_outAnimation.reset();
				// hide the outgoing view until it is removed
				_previousItem.view.setAlpha(0f);

				// Removal is posted instead of done in the end callback. The counter drops only
				// afterwards, so isAnimating stays true until the outgoing view is gone.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						clearItem(_previousItem, false);
						onTransitionEndHandler(_outAnimation.getAnimation());
					}
				});
			}
		});
	}
	
	protected void onTransitionEndHandler(android.view.animation.Animation animation)
	{
		_animationsCounter--;
		if (_animationsCounter == 0)
		{
			onTransitionEnd.dispatch(this);
		}
	}
	
	/**
	 * True if view is showing and performing tranistion.
	 */
	public boolean isAnimating()
	{
		return _animationsCounter > 0;
	}
	
	/**
	 * Displays view with specified index.
	 */
	public void showView(int index)
	{
		
		if (isAnimating() || index == getCurrentViewIndex())
			return;
		

		// The two Item objects swap roles. The outgoing item keeps its view reference, so the
		// incoming one can pass its old view to the adapter as convertView.
		Item tempItem = _previousItem;
		_previousItem = _currentItem;
		_currentItem = tempItem;
		_currentItem.index = index;
		
		if (isEnabled())
		{
			manageCurrentItemLoading();
			
			// With no loaded outgoing view, as on the first showView(0), nothing animates unless
			// _animateFirstItem is set. This return also skips onCurrentViewChanged.
			if (!_animateFirstItem && (_previousItem.view == null || !_previousItem.loaded))
				return;
			
			if (_outAnimation == null || _outAnimation.getAnimation() == null)
			{
				// Without an out animation, the outgoing view is removed at once and does not
				// count as running.
				clearItem(_previousItem, false);
			}
			else if (_previousItem.view != null)
			{
				_outAnimation.reset();
				_previousItem.view.startAnimation(_outAnimation);
				_animationsCounter++;
			}
			
			if (_inAnimation != null && _inAnimation.getAnimation() != null)
			{
				if (_currentItem.view != null)
				{
					_inAnimation.reset();
					_currentItem.view.startAnimation(_inAnimation);
					_animationsCounter++;
				}
			}
			
			if (_animationsCounter > 0)
			{
				onTransitionStart.dispatch(this);
			}

		}
		else
		{
			// While disabled, the incoming view is not loaded, so only the outgoing one is
			// removed.
			clearItem(_previousItem, false);
		}
		onCurrentViewChanged.dispatch(_currentItem.index);
	
	}
	
	
	/**
	 * Shows next view. It checks whether transition is currently happening, so you are safe to all this in fast execution.
	 * If loop is set to true, after showing last view, it shows the first one.
	 */
	public void showNext()
	{
		if (isAnimating() || _adapter == null)
		{
			return;
		}
		
		// Starting from index -1 this shows view 0.
		if (_currentItem.index + 1 < _adapter.getCount())
		{
			showView(_currentItem.index + 1);
		}	
		else if (loop)
		{
			showView(0);
		}
	}
	
	
	/**
	 * Shows previous view. It checks whether transition is currently happening, so you are safe to all this in fast execution.
	 * If index is below 0, it's changed to last view in adapter if loop is set to true.
	 */
	public void showPrevious()
	{
		if (isAnimating() || _adapter == null)
		{
			return;
		}
		
		if (_currentItem.index - 1 >= 0)
		{
			showView(_currentItem.index - 1);
		}	
		else if (loop)
		{
			showView(_adapter.getCount() - 1);
		}
	}
	
	/**
	 *  Sets adapter. Views of a previously set adapter are cleared first; a non-null adapter starts at view 0.
	 */
	public void setAdapter(ViewAdapter adapter)
	{
		if (_adapter != adapter)
		{
			if (_adapter != null)
			{
				// Views are dropped, not kept, so the new adapter never receives the old adapter's
				// views as convertView.
				clear();
				// Reset to -1 so showView(0) is not rejected as already current.
				_previousItem.index = -1;
				_currentItem.index = -1;
				_adapter = null;
			}
			
			_adapter = adapter;
			if (_adapter != null)
			{
				showView(0);
			}
		}
	}
	
	/**
	 * Returns current adapter.
	 */
	public ViewAdapter getAdapter()
	{
		return _adapter;
	}
	
	/**
	 * Gets index of view displayed now using adapter.
	 */
	public int getCurrentViewIndex()
	{
		return _currentItem.index;
	}
	
	
	@Override
	public void setEnabled(boolean enabled)
	{
		if (isEnabled() != enabled)
		{
			super.setEnabled(enabled);
			if (enabled)
			{
				manageCurrentItemLoading();
			}
		}
	}
	
	/**
	 * Refreshes current view (if not loaded)
	 */
	protected void manageCurrentItemLoading()
	{
		// The loaded flag stops the same view from being added twice. While disabled nothing
		// loads; setEnabled(true) loads later.
		if (!isEnabled() || _adapter == null || _currentItem.loaded)
			return;
		
		_currentItem.view = _adapter.getView(_currentItem.index, _currentItem.view);
		if (_currentItem.view != null)
		{
			// A recycled view may still have alpha 0 from the end of an earlier out animation.
			_currentItem.view.setAlpha(1f);
			// keep the view's own layout params if they carry margins, otherwise fill the parent
			if (_currentItem.view.getLayoutParams() != null
					&& _currentItem.view.getLayoutParams() instanceof MarginLayoutParams)
				addView(_currentItem.view, _currentItem.view.getLayoutParams());
			else
				addView(_currentItem.view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_currentItem.loaded = true;
		}
		

	}
	
	/**
	 * Removes both views and drops the references to them.
	 */
	public void clear()
	{
		clearItem(_previousItem, true);
		clearItem(_currentItem, true);
	}
	
	/**
	 * Removes the item's view from this layout and hands it back to the adapter.
	 * @param item
	 * @param clearViewReference if true, the item's view property is set to null
	 */
	protected void clearItem(Item item, boolean clearViewReference)
	{
		if (item.view != null)
		{
			android.view.animation.Animation itemAnimation = item.view.getAnimation();
			if (itemAnimation != null)
			{
				item.view.clearAnimation();
				itemAnimation.cancel();
			}
			
			if (item.view.getParent() != null)
				removeView(item.view);
			
			// clearView is only called for views the adapter actually supplied and that were added
			// here.
			if (item.loaded && _adapter != null)
			{
				_adapter.clearView(item.view, item.index);
			}
			
			if (clearViewReference)
				item.view = null;			
		}
		// Reset even when there is no view, so the next load fetches a view again.
		item.loaded = false;
		
	}

	// ===========================================================
    // class
    // ===========================================================
	
    
	private static class Item
	{
		/**
		 * -1 means no view is shown.
		 */
		int index;
		View view;
		boolean loaded;
		
		public Item(int index)
		{
			this.index = index;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!interactive)
		{
			return false;
		}
		
		// Returning true keeps the rest of the gesture coming to this view, so the detector sees
		// the whole sequence.
		super.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		return true;
	}
}
