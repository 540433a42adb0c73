/*
 * Covers push messages through the listener service, and the registration done at launch. receive
 * builds the intent GCM would deliver and runs MyGcmListenerService through Robolectric. The tests
 * then read the posted notification and its content intent, which carries the article id as
 * gcm_data back into SuperExpressActivity. Registration is observed through the
 * registrationComplete local broadcast and the sentTokenToServer preference, and the stub
 * ContentServer records the tokens it accepts.
 */
package smi.android.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.iid.InstanceID;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import pl.com.brileza.gcm.MyGcmListenerService;
import publisher.ContentServer;
import smi.android.se.host.AppHost;

/** Push messages and the registration for them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** GCM hands the message to the listener service. */
    static void receive(Bundle data) {
        // from is set to the app's own push sender id, as a message for this app would carry.
        Intent message = new Intent(app(), MyGcmListenerService.class).putExtras(data)
                .putExtra("from", app().getString(R.string.push_sender_id));
        // The service is created, then given the message as a start command with start id 1.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }

    /**
     * Expects an even number of arguments, alternating keys and values.
     */
    static Bundle data(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void aMessagePostsANotificationWhoseTapOpensTheArticle() throws Exception {
        ActivityController<SuperExpressActivity> running = AppHost.launch(null);
        AppHost.await("the Start tab", AppHost::startLoaded);
        // Article id 4002 is the article whose title the test expects after the tap.
        receive(data("alert", "Derby bez zwycięzcy", "article_id", "4002"));

        // Notification 0 is the one posted for this message. Its title is the fixed notification
        // string, its text is the alert, and its small icon is the app icon.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals(app().getString(R.string.notificationTitle),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Derby bez zwycięzcy", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // The content intent targets SuperExpressActivity and carries the article_id value under
        // gcm_data.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SuperExpressActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4002", tap.getStringExtra("gcm_data"));

        // Delivering the intent to the running activity through newIntent opens the article.
        running.newIntent(tap);
        ArticleTest.awaitArticle(null);
        assertEquals("Derby zakończone remisem", AppHost.text(R.id.article_title));
    }

    @Test
    public void aNotificationTappedAtAFreshStartOpensTheArticle() throws Exception {
        // Here the id comes in the launch extras instead, and the article opens once the app has
        // started.
        AppHost.launch(data("gcm_data", "3001"));
        ArticleTest.awaitArticle(null);
        assertEquals("Gwiazda serialu wzięła ślub", AppHost.text(R.id.article_title));
    }

    @Test
    public void anArticleIdThatIsNoNumberLeavesTheList() throws Exception {
        // An id that does not parse as a number opens nothing, so the Start list stays on top.
        AppHost.launch(data("gcm_data", "jutro"));
        AppHost.await("the Start tab", AppHost::startLoaded);
        assertTrue(AppHost.topActivity() instanceof StartListActivity);
    }

    @Test
    public void aMessageWithoutAlertPostsNothing() {
        // Without an alert no notification is posted, even when an article id is present.
        receive(data("article_id", "4002"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    static AtomicInteger registrationBroadcasts() {
        AtomicInteger count = new AtomicInteger();
        // The receiver counts registrationComplete broadcasts. The tests register it before launch
        // so that no broadcast is missed.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter("registrationComplete"));
        return count;
    }

    /**
     * Reads the flag that registration stores. It is false when the flag was never written.
     */
    static boolean sentToken() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("sentTokenToServer", false);
    }

    @Test
    public void registrationSendsTheTokenAndTellsTheApp() throws Exception {
        AtomicInteger broadcasts = registrationBroadcasts();
        AppHost.launch(null);
        // Exactly one broadcast is expected. After it, the flag is set and the server lists this
        // device's token.
        AppHost.await("the registration broadcast", () -> broadcasts.get() == 1);
        assertTrue(sentToken());
        assertTrue(AppHost.server().tokens().contains(
                InstanceID.getInstance(app()).getToken(app().getString(R.string.push_sender_id), "GCM", null)));
    }

    @Test
    public void aRefusedRegistrationIsStoredAsNotSent() throws Exception {
        // Replaces the shared stub server, on the same port, with one built from different
        // constructor arguments under which it refuses the registration.
        AppHost.stopServer();
        ContentServer refusing = new ContentServer(Paths.get("stubs/sample"), 18089, "x", "x", "push", "other");
        refusing.start();
        try {
            AtomicInteger broadcasts = registrationBroadcasts();
            // The flag is set to true first, so a false afterwards shows that the refused attempt
            // wrote it back.
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("sentTokenToServer", true).commit();
            // setup runs the activity's lifecycle, and runStartedServices then runs the
            // registration service it started.
            Robolectric.buildActivity(SuperExpressActivity.class).setup();
            AppHost.runStartedServices();
            AppHost.await("the registration broadcast", () -> broadcasts.get() == 1);
            assertFalse(sentToken());
            assertTrue(refusing.tokens().isEmpty());
        } finally {
            // The refusing server is stopped here even when an assertion fails.
            refusing.stop();
        }
    }
}
