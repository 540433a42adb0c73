/*
 * Tests RequestManager, through which the app's UTF8StringRequest objects run, against the server
 * replacement and a local JDK HttpServer, and the Loger switch that gates writes to the Android
 * log. Requests are added with a tag and answered on the main looper, which AppHost.await runs;
 * cancellAll keeps a pending request from being answered. Another test has each path refused once
 * and then served, so every request must be answered after its own retry.
 */
package smi.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import smi.android.logger.Loger;
import smi.android.se.R;
import smi.android.se.host.AppHost;

/** The Volley queue wrapper and the log switch. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void requestsAreAnsweredUnlessCancelled() throws Exception {
        // Started for its content only; the gfk_url setting is expected to answer from it.
        AppHost.server();
        RequestManager.init(RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<String>();
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }
        };
        String url = RuntimeEnvironment.getApplication().getString(R.string.gfk_url);
        RequestManager.addRequest(new UTF8StringRequest(Request.Method.GET, url, listener, null), "first");
        AppHost.await("the answer", () -> answers.size() == 1);
        assertTrue(answers.get(0).contains("<mediaID>se-android</mediaID>"));

        RequestManager.addRequest(new UTF8StringRequest(Request.Method.GET, url, listener, null), "second");
        // Cancelled before the main looper runs, so the second answer is never delivered even if
        // it was fetched.
        RequestManager.cancellAll();
        // Half a second for the network thread, then the looper is drained so that any delivery
        // would have run by the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void eachRequestHasThreeTriesOfItsOwn() throws Exception {
        Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Set.add is true only for a path's first request, so each path gets one 403 and then
            // a 200; the two-byte body matches the length announced.
            exchange.sendResponseHeaders(refused.add(exchange.getRequestURI().getPath()) ? 403 : 200, 2);
            exchange.getResponseBody().write("no".getBytes());
            exchange.close();
        });
        server.start();
        RequestManager.init(RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            // A distinct path per request, so each starts with a refusal of its own.
            String url = "http://localhost:" + server.getAddress().getPort() + "/" + i;
            RequestManager.addRequest(new UTF8StringRequest(Request.Method.GET, url,
                    response -> answers.add("answered"), error -> answers.add("refused")), "retried");
            // The count is copied into an effectively final local for the lambda; each pass waits
            // for its own answer before adding the next request.
            int count = i + 1;
            AppHost.await("the answer", () -> answers.size() == count);
        }
        server.stop(0);
        // No refused answer shows that each request's retry reached the 200.
        assertEquals(List.of("answered", "answered", "answered"), answers);
    }

    @Test
    public void logsAreWrittenOnlyWhileSwitchedOn() {
        // Only the e call made while the switch is on reaches the T tag; the d and w calls around
        // it write nothing.
        Loger.d("T", "hidden");
        Loger.changeLogVisibility(true);
        Loger.e("T", "shown");
        Loger.changeLogVisibility(false);
        Loger.w("T", "hidden");
        assertEquals(1, ShadowLog.getLogsForTag("T").size());
        assertEquals("shown", ShadowLog.getLogsForTag("T").get(0).msg);
    }
}
