/*
 * Runs a task that doubles its parameter and records each callback with a flag telling whether it
 * ran on the test thread. A latch holds the background work, so the test can check the running
 * state and cancel before the work goes on; AppHost.await then waits until the task stops running.
 */
package gartevo.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import smi.android.se.host.AppHost;

/** The library's AsyncTask: work on its own thread, results on the thread that made it. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The thread that creates the tasks; each recorded event ends with true when its callback ran
     * here.
     */
    final Thread main = Thread.currentThread();

    class Task extends AsyncTask<Integer, Integer, Integer> {
        final CountDownLatch go = new CountDownLatch(1);
        Thread worker;

        @Override
        protected Integer doInBackground(Integer param) {
            worker = Thread.currentThread();
            try {
                // Blocks the worker until the test calls go.countDown, so checks of running and
                // cancelling happen while the work is known to be unfinished.
                go.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            publishProgress(param);
            return param * 2;
        }

        @Override
        protected void onPreExecute(Integer param) {
            events.add("pre " + param + (Thread.currentThread() == main));
        }

        @Override
        protected void onProgressUpdate(Integer progress) {
            events.add("progress " + progress + (Thread.currentThread() == main));
        }

        @Override
        protected void onPostExecute(Integer result) {
            events.add("post " + result + (Thread.currentThread() == main));
        }

        @Override
        protected void onCancelled() {
            events.add("cancelled" + (Thread.currentThread() == main));
        }
    }

    @Test
    public void workRunsOnItsThreadAndResultsComeBackOnTheCreatingOne() {
        Task task = new Task();
        task.execute(21);
        assertTrue(task.isRunning());
        task.go.countDown();
        AppHost.await("the result", () -> !task.isRunning());
        assertNotSame(main, task.worker);
        // The result is 21 * 2 = 42, and all three callbacks end with true, so progress and result
        // were delivered back on the creating thread.
        assertEquals(List.of("pre 21true", "progress 21true", "post 42true"), events);
    }

    @Test
    public void aCancelledTaskReportsCancellationInsteadOfItsResult() {
        Task task = new Task();
        task.execute(1);
        // Cancelled while the worker still waits on the latch; once released, only onCancelled
        // follows, with no progress or post-execute event.
        task.cancel();
        task.go.countDown();
        AppHost.await("the cancellation", () -> !task.isRunning());
        assertTrue(task.isCancelled());
        assertEquals(List.of("pre 1true", "cancelledtrue"), events);
    }
}
