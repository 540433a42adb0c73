package smi.android.se.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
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
    public static synchronized ContentServer server() throws IOException {
        if (server == null) {
            Application app = RuntimeEnvironment.getApplication();
            server = new ContentServer(Paths.get("stubs/sample"),
                    Uri.parse(app.getString(R.string.serverDomain)).getPort(),
                    app.getString(R.string.login), app.getString(R.string.password),
                    app.getString(R.string.push_server_login), app.getString(R.string.push_server_passord));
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

    /** The screen on top of the current tab: the decor view that the tab's group shows. */
    public static View top() {
        ViewGroup content = SuperExpressActivity.getInstance().getCurrentActivity().findViewById(android.R.id.content);
        return content == null ? null : content.getChildAt(0);
    }

    /** A view of the screen on top of the current tab. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) {
        View top = top();
        return top == null ? null : (T) top.findViewById(id);
    }
}
