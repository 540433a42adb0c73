/*
 * Checks under Robolectric that the library's Application tracks the activity in front, calling
 * onStart when the first activity starts and onStop when the last one stops, counted through a
 * subclass.
 */
package gartevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The library's Application and Activity: the current activity, and the app's start and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationTest.CountingApplication.class)
public class ApplicationTest {

    public static class CountingApplication extends Application {
        int starts;
        int stops;

        @Override
        protected void onStart() {
            starts++;
        }

        @Override
        protected void onStop() {
            stops++;
        }
    }

    @Test
    public void theAppStartsWithItsFirstActivityAndStopsWithTheCurrentOne() {
        CountingApplication app = (CountingApplication) RuntimeEnvironment.getApplication();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, app.starts);
        assertSame(first.get(), app.getCurrentActivity());

        // The second activity is set up before the first stops, as when one screen opens another,
        // so no stop of the app may be counted between them.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertSame(second.get(), app.getCurrentActivity());
        assertEquals(0, app.stops);

        second.pause().stop();
        assertNull(app.getCurrentActivity());
        assertEquals(1, app.stops);
        // Starting again after a full stop is a new start of the app: starts goes from 1 to 2.
        second.start();
        assertEquals(2, app.starts);
    }
}
