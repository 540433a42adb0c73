/*
 * Runs Downloader and DownloadManager against a JDK HttpServer on a free local port, whose one
 * handler picks its behaviour from the request path: "/big" and "/broken" serve a fixed 2.5 MB
 * random body, "/slow" and the first "/once" request wait on the release latch, "/flaky" answers
 * 500 while failures lasts, and the first "/broken" request breaks midway. Every requested path is
 * logged in hits, so tests check retries, order and concurrency by reading that list.
 */
package gartevo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import smi.android.se.host.AppHost;

/** Downloader and DownloadManager against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    HttpServer server;
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Larger than one megabyte, so the download has to arrive in more than one part.
     */
    final byte[] big = new byte[2_500_000];
    int failures;

    @Before
    public void serve() throws Exception {
        // A fixed seed gives the same body on every run.
        new Random(7).nextBytes(big);
        // Port 0 lets the system choose a free port; url() reads the actual one back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A cached pool lets a request held on the latch wait without blocking the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            byte[] body = path.startsWith("/big") || path.startsWith("/broken") ? big : path.getBytes();
            try {
                // && binds before ||, so every /slow request waits, while a /once request waits
                // only on its first hit, when indexOf and lastIndexOf find the single entry just
                // added.
                if (path.startsWith("/slow") || path.startsWith("/once") && hits.indexOf(path) == hits.lastIndexOf(path)) {
                    release.await();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Requests run on pool threads and each one decrements failures, so the check is
            // synchronized; with failures at 2, the first two answers are 500 and the third
            // succeeds.
            synchronized (this) {
                if (path.startsWith("/flaky") && failures-- > 0) {
                    body = new byte[0];
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
            }
            // Only the first /broken request gets here: a length of 0 starts a chunked body, 1.5
            // MB of it is sent, and the throw ends the body early.
            if (path.startsWith("/broken") && hits.indexOf(path) == hits.lastIndexOf(path)) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(big, 0, 1_500_000);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Releases held handlers before stopping, so no pool thread stays blocked.
        release.countDown();
        server.stop(0);
    }

    String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns the Boolean passed to onPostExecute; the reference stays null until then, which is
     * what the await waits on.
     */
    Boolean download(String path, ByteArrayOutputStream output) {
        AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        new Downloader(url(path), output) {
            @Override
            protected void onPostExecute(Boolean success) {
                result.set(success);
            }
        }.execute();
        AppHost.await("the download", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void aDownloadTriesThreeTimes() {
        failures = 2;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        assertEquals(true, download("/flaky", output));
        assertEquals("/flaky", output.toString());
        // Two 500 answers and then the body: three requests in all.
        assertEquals(3, hits.size());

        failures = 3;
        hits.clear();
        output.reset();
        // With three failures every attempt fails, so nothing is written and the requests stop at
        // three.
        assertEquals(false, download("/flaky", output));
        assertEquals(0, output.size());
        assertEquals(3, hits.size());
    }

    @Test
    public void aBodyOverOneMegabyteArrivesWholeInParts() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        assertEquals(true, download("/big", output));
        assertArrayEquals(big, output.toByteArray());

        // Once a part is written, a broken body fails the download instead of being written again.
        output.reset();
        assertEquals(false, download("/broken", output));
        // A single hit shows that no attempt was made after part of the body had been written.
        assertEquals(1, hits.stream().filter("/broken"::equals).count());
    }

    @Test
    public void theManagerQueuesOneRequestPerUrlRunsAtMostItsLimitInOrderAndCancels() throws Exception {
        File directory = Files.createTempDirectory("downloads").toFile();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        manager.setDefaultDownloadDirectory(directory);
        DownloadRequest slow = manager.download(new URL(url("/slow/1.bin")));
        // A second request for a URL already queued gives back the same request.
        assertSame(slow, manager.download(new URL(url("/slow/1.bin"))));
        DownloadRequest first = manager.download(new URL(url("/a.txt")));
        DownloadRequest second = manager.download(new URL(url("/b.txt")));
        manager.prioritizeDownload(second);
        manager.download(new URL(url("/c.txt")), 9);
        AppHost.await("the first download", () -> hits.size() == 1);
        // The pause shows that no other request starts while /slow holds the only download
        // allowed.
        Thread.sleep(200);
        assertEquals(List.of("/slow/1.bin"), hits);

        manager.cancelDownload(slow);
        assertNull(manager.getDownloadRequest(slow.getId()));
        AppHost.await("the queued downloads", () -> manager.getDownloadRequest(first.getId()) == null);
        // The queue ran c.txt with priority 9 first, then the prioritized b.txt, then a.txt
        // although it was queued first.
        assertEquals(List.of("/slow/1.bin", "/c.txt", "/b.txt", "/a.txt"), hits);
        assertEquals("/a.txt", new String(Files.readAllBytes(new File(directory, "a.txt").toPath())));
        // Releasing the held /slow handler lets the cancelled download end, after which its
        // partial file must be deleted.
        release.countDown();
        AppHost.await("the cancelled file gone", () -> !new File(directory, "1.bin").exists());

        manager.setMaxSimultaneousDownloads(2);
        DownloadRequest third = manager.download(new URL(url("/slow/3.bin")));
        manager.download(new URL(url("/slow/4.bin")));
        // Three finished files plus one each for 3.bin and 4.bin, which both run under the limit
        // of two.
        assertEquals(5, directory.list().length);
        manager.cancelAllDownloads();
        assertNull(manager.getDownloadRequest(third.getId()));
        // Cancelling all must leave only the three finished files.
        AppHost.await("the cancelled files gone", () -> directory.list().length == 3);
    }

    @Test
    public void aCancelledDownloadKeepsTheFileOfALaterRequestForItsUrl() throws Exception {
        File directory = Files.createTempDirectory("downloads").toFile();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        manager.setDefaultDownloadDirectory(directory);
        URL once = new URL(url("/once.txt"));
        DownloadRequest cancelled = manager.download(once);
        // The first request is held at the server and is cancelled while its handler waits.
        AppHost.await("the first request", () -> hits.size() == 1);
        manager.cancelDownload(cancelled);
        DownloadRequest again = manager.download(once);
        // The later request for the same URL finishes while the cancelled one is still held.
        AppHost.await("the later download", () -> manager.getDownloadRequest(again.getId()) == null);
        release.countDown();
        Thread.sleep(500);
        // Runs the main-looper tasks that the cancelled download posted once released, so its
        // clean-up happens before the file is read; that clean-up must not delete the later
        // request's once.txt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/once.txt", new String(Files.readAllBytes(new File(directory, "once.txt").toPath())));
    }
}
