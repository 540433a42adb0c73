package smi.android.se.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.com.brileza.gcm.RegistrationIntentService;
import publisher.ContentServer;
import smi.android.se.R;
import smi.android.se.SuperExpressActivity;

/**
 * The host's part, shared by the tests and the start: the server replacement on the sample issue,
 * and the app started as a phone starts it, with the services it asks for run.
 */
public final class AppHost {

    private static ContentServer server;

    private AppHost() {
    }

    /** Starts the server replacement once, at the address and with the logins of the app's settings. */
    public static synchronized ContentServer server() {
        if (server == null) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                server = new ContentServer(Paths.get("stubs/sample"),
                        Uri.parse(app.getString(R.string.serverDomain)).getPort(),
                        app.getString(R.string.login), app.getString(R.string.password),
                        app.getString(R.string.push_server_login), app.getString(R.string.push_server_passord));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.start();
        }
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * The launcher activity that the manifest names, started as the launcher starts it (with the
     * extras given, as a notification does), and the services it started run.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<SuperExpressActivity> launch(Bundle extras) throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<SuperExpressActivity> controller =
                (ActivityController<SuperExpressActivity>) Robolectric.buildActivity(launcher, intent).setup();
        runStartedServices();
        return controller;
    }

    /** The Start tab shows the list. */
    public static boolean startLoaded() {
        ListView list = find(R.id.list_view);
        return list != null && list.getAdapter() != null ;
    }

    /** Runs each service that the app started, as the system would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper until the condition holds, letting background work go on. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            render();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Draws the app's window once, as the phone's renderer does each frame: a view's scrolling
     * and animations move on while it is drawn.
     */
    public static void render() {
        SuperExpressActivity activity = SuperExpressActivity.getInstance();
        View window = activity == null ? null : activity.getWindow().getDecorView();
        if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The screen on top of the current tab: the decor view that the tab's group shows. */
    public static View top() {
        ViewGroup content = SuperExpressActivity.getInstance().getCurrentActivity().findViewById(android.R.id.content);
        return content == null ? null : content.getChildAt(0);
    }

    /** The activity whose screen is on top of the current tab. */
    public static Activity topActivity() {
        View top = top();
        return top == null ? null : (Activity) top.findViewById(android.R.id.content).getContext();
    }

    /** Waits until the current tab shows a screen of that class, and returns it. */
    public static <T extends Activity> T awaitTop(Class<T> screen) {
        await(screen.getSimpleName() + " on top", () -> screen.isInstance(topActivity()));
        return screen.cast(topActivity());
    }

    /** Launches the app and waits for the Start tab's list. */
    public static ListView start() throws Exception {
        launch(null);
        await("the Start tab", AppHost::startLoaded);
        return find(R.id.list_view);
    }

    /** Taps a row of the list on top, as a finger does. */
    public static void tapRow(int position) {
        ListView list = find(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches a view down and up, as a finger does. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Takes the device off the network. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The text of a TextView on top of the current tab. */
    public static String text(int id) {
        TextView view = find(id);
        return view.getText().toString();
    }

    /** A view of the screen on top of the current tab. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) {
        View top = top();
        return top == null ? null : (T) top.findViewById(id);
    }
}
