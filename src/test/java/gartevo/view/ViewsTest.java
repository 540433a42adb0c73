/*
 * Drives the library's InteractiveViewAnimator, VerticalScrollView and VideoView inside a
 * Robolectric activity and records their signals as strings in events. Time moves through the main
 * looper, one frame at a time with a draw of the window, so view animations advance as on a
 * device; touches are built MotionEvents with explicit times, so the times decide how fast a tap
 * or swipe is.
 */
package gartevo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gartevo.signals.Message;
import gartevo.signals.Signal;
import gartevo.signals.SignalListener;
import gartevo.widget.VerticalScrollView;
import gartevo.widget.VideoView;

/** The library's views: the view animator, the paged scroll view and the video view. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    final List<String> events = new ArrayList<String>();
    /**
     * A set-up activity gives the views a window to attach to, measure and draw in.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    <T> void record(Signal<T> signal, final String name) {
        signal.add(new SignalListener<T>() {
            @Override
            public void onSignal(T message) {
                // Integer messages are recorded with their value, such as "view 2"; other messages
                // record only the name.
                events.add(message instanceof Integer ? name + message : name);
            }
        });
    }

    /** Lets time pass, drawing the window each frame as the phone does. */
    void frames(int count) {
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            // Each step moves the looper clock by 16 ms, about one frame at 60 Hz.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // View animations advance while the view is drawn, so without this draw the clock
            // would move but no animation frame would be computed.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    void touch(View view, int action, float x, float y, long time) {
        // The down time and event time are both the given time, with no meta keys pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void theAnimatorShowsOneViewAtATimeByCallTapAndSwipeWithItsAnimations() {
        InteractiveViewAnimator animator = new InteractiveViewAnimator(activity);
        activity.setContentView(animator);
        final List<String> cleared = new ArrayList<String>();
        record(animator.onCurrentViewChanged, "view ");
        animator.setAdapter(new InteractiveViewAnimator.ViewAdapter() {
            public int getCount() {
                return 3;
            }

            public View getView(int index, View convertView) {
                TextView view = convertView == null ? new TextView(activity) : (TextView) convertView;
                view.setText("page " + index);
                return view;
            }

            public void clearView(View target, int index) {
                cleared.add("page " + index);
            }
        });
        // With no transition running, only the current page is a child.
        assertEquals(1, animator.getChildCount());
        // Going back from index 0 wraps to 2 and going forward from 2 wraps to 0; each page left
        // is passed to clearView, giving "page 0" and then "page 2".
        animator.showPrevious();
        assertEquals(2, animator.getCurrentViewIndex());
        animator.showNext();
        assertEquals(0, animator.getCurrentViewIndex());
        assertEquals(List.of("page 0", "page 2"), cleared);

        long now = SystemClock.uptimeMillis();
        touch(animator, MotionEvent.ACTION_DOWN, 100, 100, now);
        // Down and up at one point 50 ms apart make a tap, which moves forward from 0 to 1.
        touch(animator, MotionEvent.ACTION_UP, 100, 100, now + 50);
        assertEquals(1, animator.getCurrentViewIndex());
        touch(animator, MotionEvent.ACTION_DOWN, 300, 100, now + 1000);
        touch(animator, MotionEvent.ACTION_MOVE, 200, 100, now + 1500);
        touch(animator, MotionEvent.ACTION_MOVE, 100, 100, now + 2000);
        // A 200-pixel drag to the left over 1.5 s moves forward, from 1 to 2.
        touch(animator, MotionEvent.ACTION_UP, 100, 100, now + 2500);
        assertEquals(2, animator.getCurrentViewIndex());
        touch(animator, MotionEvent.ACTION_DOWN, 300, 100, now + 3000);
        touch(animator, MotionEvent.ACTION_MOVE, 200, 100, now + 3040);
        touch(animator, MotionEvent.ACTION_MOVE, 100, 100, now + 3080);
        // The same drag in 80 ms also moves forward, wrapping from 2 to 0.
        touch(animator, MotionEvent.ACTION_UP, 100, 100, now + 3080);
        assertEquals(0, animator.getCurrentViewIndex());
        // One change per move: two by call, one by tap and two by swipe.
        assertEquals(List.of("view 2", "view 0", "view 1", "view 2", "view 0"), events);

        events.clear();
        record(animator.onTransitionStart, "start");
        record(animator.onTransitionEnd, "end");
        AlphaAnimation in = new AlphaAnimation(0, 1);
        in.setDuration(100);
        AlphaAnimation out = new AlphaAnimation(1, 0);
        out.setDuration(100);
        animator.setInAnimation(in);
        animator.setOutAnimation(out);
        animator.showNext();
        assertTrue(animator.isAnimating());
        // While the transition runs, the outgoing and incoming pages are both children.
        assertEquals(2, animator.getChildCount());
        // A call during a transition is ignored: the index stays 1 and no second change is
        // signalled.
        animator.showNext();
        assertEquals(1, animator.getCurrentViewIndex());
        // Twenty frames of 16 ms, 320 ms in all, outlast the 100 ms animations, so the transition
        // ends and the outgoing page is removed.
        frames(20);
        assertFalse(animator.isAnimating());
        assertEquals(1, animator.getChildCount());
        // One start before the change and one end after it.
        assertEquals(List.of("start", "view 1", "end"), events);

        // An animation set back to null no longer runs, and a faded view comes back visible.
        animator.setInAnimation(null);
        animator.showNext();
        frames(20);
        assertFalse(animator.isAnimating());
        animator.showNext();
        frames(20);
        assertEquals(1f, animator.getChildAt(0).getAlpha(), 0f);
        animator.setOutAnimation(null);
        animator.showNext();
        // With both animations null the change is immediate and no transition runs.
        assertFalse(animator.isAnimating());
    }

    @Test
    public void theScrollViewPagesAndReportsTapsThatNothingHandled() {
        VerticalScrollView scroll = new VerticalScrollView(activity);
        activity.setContentView(scroll);
        LinearLayout pages = new LinearLayout(activity);
        pages.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            // Three pages of 470 pixels stacked in the scrolled content.
            pages.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 470));
        }
        scroll.addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Two frames let layout run, so the scroll view has its height.
        frames(2);
        int page = scroll.getHeight();
        // The page count is the content height over the view height, rounded up: with a 400-pixel
        // view, 1410 pixels give 3 whole pages and a part, so 4.
        assertEquals(3 * 470 / page + (3 * 470 % page > 0 ? 1 : 0), scroll.getPagesCount());
        scroll.scrollToPage(1);
        // One page scrolls by exactly the view's height.
        assertEquals(page, scroll.getScrollY());
        assertEquals(1, scroll.getCurrentPageIndex());
        // An index past the end is clamped to the last page.
        scroll.scrollToPage(9);
        assertEquals(scroll.getPagesCount() - 1, scroll.getCurrentPageIndex());

        final List<Message<MotionEvent>> taps = new ArrayList<Message<MotionEvent>>();
        scroll.onUnhandledClick.add(new SignalListener<Message<MotionEvent>>() {
            @Override
            public void onSignal(Message<MotionEvent> message) {
                taps.add(message);
            }
        });
        long now = SystemClock.uptimeMillis();
        touch(scroll, MotionEvent.ACTION_DOWN, 50, 50, now);
        // A move of 2 by 1 pixels over 100 ms still counts as a tap; no child handles it, so the
        // scroll view signals it once, with itself as sender and the up event as data.
        touch(scroll, MotionEvent.ACTION_UP, 52, 51, now + 100);
        assertEquals(1, taps.size());
        assertSame(scroll, taps.get(0).sender);
        assertEquals(MotionEvent.ACTION_UP, taps.get(0).data.getAction());
    }

    @Test
    public void theVideoViewSignalsItsPlaybackStates() {
        VideoView video = new VideoView(activity);
        activity.setContentView(video);
        record(video.onBufferingStarted, "bufferingStarted");
        record(video.onBufferingEnded, "bufferingEnded");
        record(video.onPlaybackStarted, "started");
        record(video.onPlaybackPaused, "paused");
        record(video.onPlaybackResumed, "resumed");
        record(video.onPlaybackStopped, "stopped");
        record(video.onPlaybackEnded, "ended");
        record(video.onPlaybackError, "error");
        video.setVideoPath("http://localhost/film.mp4");
        // Started before it is prepared, the view reports started and then buffering started;
        // buffering ends when the prepared callback runs.
        video.start();
        ShadowVideoView shadow = shadowOf(video);
        // Calling the shadow's prepared listener stands for the media player becoming ready.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.pause();
        video.resume();
        // Completion reports ended, and the next start reports started without buffering.
        shadow.getOnCompletionListener().onCompletion(null);
        video.start();
        // After stopPlayback reports stopped, the next start buffers again before the error is
        // reported.
        video.stopPlayback();
        video.start();
        shadow.getOnErrorListener().onError(null, 1, 0);
        assertEquals(List.of("started", "bufferingStarted", "bufferingEnded", "paused", "resumed", "ended",
                "started", "stopped", "started", "bufferingStarted", "error"), events);

        // Paused while it was still preparing, it stays paused once prepared.
        VideoView paused = new VideoView(activity);
        paused.setVideoPath("http://localhost/film.mp4");
        paused.start();
        paused.pause();
        shadowOf(paused).getOnPreparedListener().onPrepared(new MediaPlayer());
        // The view was left paused by the prepared callback instead of being started.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(paused).getCurrentVideoState());
    }
}
