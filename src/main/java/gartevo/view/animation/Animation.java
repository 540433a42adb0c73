/*
 * Wraps an Android animation so the framework drives this object while every frame comes from the
 * wrapped one, and turns the wrapped animation's start and end callbacks into two Signals.
 * Duration and fill-after are copied so the framework times this wrapper like the inner animation,
 * and initialize, setStartTime, reset and cancel are forwarded so both share one clock and one
 * state.
 */
package gartevo.view.animation;

import android.view.animation.Transformation;

import gartevo.signals.Signal;

/**
 * Plays another animation, given to the constructor, and dispatches its start and end as signals.
 * A view started with this wrapper draws the frames of the wrapped animation.
 */
public class Animation extends android.view.animation.Animation {

	public Signal<android.view.animation.Animation> onAnimationStart = new Signal<android.view.animation.Animation>();
	public Signal<android.view.animation.Animation> onAnimationEnd = new Signal<android.view.animation.Animation>();

	private final android.view.animation.Animation _animation;

	public Animation(final android.view.animation.Animation animation) {
		_animation = animation;
		setDuration(animation.getDuration());
		setFillAfter(animation.getFillAfter());
		// Replaces any listener already set on the wrapped animation, and each signal carries the
		// wrapped animation, not this wrapper.
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation a) {
				Animation.this.onAnimationStart.dispatch(a);
			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation a) {
				Animation.this.onAnimationEnd.dispatch(a);
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation a) {
			}
		});
	}

	public android.view.animation.Animation getAnimation() {
		return _animation;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		_animation.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public void setStartTime(long startTimeMillis) {
		super.setStartTime(startTimeMillis);
		_animation.setStartTime(startTimeMillis);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		// The inner animation computes each frame and fires its own start and end callbacks from
		// here, which feed the signals.
		return _animation.getTransformation(currentTime, outTransformation);
	}

	@Override
	public void reset() {
		super.reset();
		_animation.reset();
	}

	@Override
	public void cancel() {
		super.cancel();
		_animation.cancel();
	}
}
