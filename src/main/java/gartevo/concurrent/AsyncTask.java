/*
 * Background task running on its own Thread that hands results back through a Handler: execute
 * stores the parameter, runs onPreExecute on the calling thread and starts the thread, whose run
 * computes doInBackground and posts onPostExecute, or onCancelled if cancel was called. The
 * Handler is created in every constructor, so the task must be built on a thread with a Looper,
 * and callbacks run on that thread. Because the task is a Thread, execute can start it only once.
 */
package gartevo.concurrent;

import android.os.Handler;

public abstract class AsyncTask<Param, Progress, Result> extends Thread {

	private Handler _handler;
	private boolean _cancelled = false;
	private boolean _running = false;
	private Param _param;

	public AsyncTask() {
		super();
		init();
	}

	public AsyncTask(Runnable runnable, String threadName) {
		super(runnable, threadName);
		init();
	}

	public AsyncTask(Runnable runnable) {
		super(runnable);
		init();
	}

	public AsyncTask(String threadName) {
		super(threadName);
		init();
	}

	public AsyncTask(ThreadGroup group, Runnable runnable,
			String threadName, long stackSize) {
		super(group, runnable, threadName, stackSize);
		init();
	}

	public AsyncTask(ThreadGroup group, Runnable runnable, String threadName) {
		super(group, runnable, threadName);
		init();
	}

	public AsyncTask(ThreadGroup group, Runnable runnable) {
		super(group, runnable);
		init();
	}

	public AsyncTask(ThreadGroup group, String threadName) {
		super(group, threadName);
		init();
	}

	private void init() {
		_handler = new Handler();
	}

	public synchronized void execute(final Param param) {
		_param = param;
		_running = true;
		onPreExecute(param);
		start();
	}

	@Override
	public void run() {
		final Result result = doInBackground(_param);
		// Cancellation is checked here and again inside the posted runnable, so a cancel that
		// arrives after the result is computed but before it is delivered still yields onCancelled
		// instead of onPostExecute.
		if (isCancelled()) {
			publishCancellation();
		} else {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (isCancelled()) {
						publishCancellation();
					} else {
						_running = false;
						onPostExecute(result);
					}
				}
			});
		}
	}

	protected abstract Result doInBackground(Param param);

	/**
	 * Meant to be called from doInBackground; an update is dropped if the task is cancelled either
	 * before it is posted or before it runs on the Handler thread.
	 */
	protected void publishProgress(final Progress progress) {
		if (!isCancelled()) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (!isCancelled()) {
						onProgressUpdate(progress);
					}
				}
			});
		}
	}

	private void publishCancellation() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_running = false;
				onCancelled();
			}
		});
	}

	protected void onPreExecute(Param param) {
	}

	protected void onProgressUpdate(Progress progress) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public boolean isRunning() {
		return _running;
	}

	public synchronized boolean isCancelled() {
		return _cancelled;
	}

	public synchronized void cancel() {
		_cancelled = true;
	}

}
