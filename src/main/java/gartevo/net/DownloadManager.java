/*
 * Queues URL downloads into files and runs at most a set number of them at a time. Each download
 * call builds or reuses a DownloadRequest in _downloadRequests, and updatePoll then starts a
 * Downloader task for the best waiting requests and records each one in _downloaders. When a task
 * finishes, onDownloadEnded drops its request from both collections and polls again, so the queue
 * drains one finish at a time. Cancelling removes the request, stops its task and deletes its
 * output file. Once destroy has run the request list is null, so destroy must be the last call.
 */
package gartevo.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import gartevo.crypto.Hash;

public class DownloadManager {
	@SuppressWarnings("unused")
	private Context _context;
	/**
	 * Holds the requests that are waiting or running. List order breaks ties between equal
	 * priorities, and index 0 is the entry getHighestPriority reads.
	 */
	private ArrayList<DownloadRequest> _downloadRequests;
	private int _maxSimultaneousDownloads = 1;
	private File _defaultDownloadDirectory;
	/**
	 * Holds the running tasks, keyed by request; its size is what updatePoll compares with the
	 * limit.
	 */
	private HashMap<DownloadRequest, Downloader> _downloaders = new HashMap<DownloadRequest, Downloader>();
	
	public DownloadManager(Context context) {
		_downloadRequests = new ArrayList<DownloadRequest>();
		_context = context;
	}
	
	public File getDefaultDownloadDirectory() {
		return _defaultDownloadDirectory;
	}
	
	public void setDefaultDownloadDirectory(File directory) {
		_defaultDownloadDirectory = directory;
	}
	
	public void setMaxSimultaneousDownloads(int value) {
		this.setMaxSimultaneousDownloads(value, true);
	}
	
	/**
	 * Only stores the limit; running tasks are untouched, and the new value takes effect at the
	 * next updatePoll.
	 */
	public void setMaxSimultaneousDownloads(int value, boolean killOngoingDownloads) {
		_maxSimultaneousDownloads = value;
	}
	
	public int getMaxSimultaneousDownloads() {
		return _maxSimultaneousDownloads;
	}
	
	public DownloadRequest download(URL source) {
		return this.download(source, false);
	}
	
	/**
	 * Prioritizing copies the first request's priority rather than going above it. The new request
	 * ties with it and, being appended last, starts after it while both wait.
	 */
	public DownloadRequest download(URL source, boolean prioritize) {
		int priority = 0;
		if (prioritize) {
			priority = this.getHighestPriority();
		}
		return this.download(source, priority);
	}
	
	public DownloadRequest download(URL source, int priority) {
		// The file name comes from the URL path. When that is empty, the SHA-256 of the whole URL
		// string is used, so the same URL always maps to the same name.
		String filename = URLUtil.getFilename(source.getPath());
		if (filename == null || filename.equals("")) {
			filename = Hash.getSHA256UTF8(source.toString());
		}
		// _defaultDownloadDirectory must be set before this call, or getAbsolutePath throws a
		// NullPointerException.
		File output = new File(_defaultDownloadDirectory.getAbsolutePath() + "/" + filename);
		return this.download(source, output, priority);
	}
	
	public DownloadRequest download(URL source, File output) {
		return this.download(source, output, 0);
	}
	
	public DownloadRequest download(URL source, File output, boolean prioritize) {
		int priority = 0;
		if (prioritize) {
			priority = this.getHighestPriority();
		}
		return this.download(source, output, priority);
	}
	
	/**
	 * Requests are unique by URL. A second call with a known URL returns the existing request and
	 * only updates its priority; its output argument is ignored.
	 */
	public synchronized DownloadRequest download(URL source, File output, int priority) {
		// Add the download to the queue if it doesn't already exist
		Iterator<DownloadRequest> iter = _downloadRequests.iterator();
		while (iter.hasNext()) {
			DownloadRequest request = iter.next();
			if (request.getURL().equals(source)) {
				if (!request.getPriority().getValue().equals(priority)) {
					this.setDownloadPriority(request, priority);
				}
				return request;
			}
		}
		
		// Create the request
		int id = UUID.randomUUID().hashCode();
		DownloadRequest request = new DownloadRequest(id, source, output, priority, this);
		_downloadRequests.add(request);
		// Polling here may start the new request at once if a slot is free.
		this.updatePoll();
		
		// Return
		return request;
	}
	
	public void setDownloadPriority(DownloadRequest request, int value) {
		if (request == null || _downloadRequests.indexOf(request) == -1) {
			return;
		}
		request.getPriority().setValue(value, this);
		this.updatePoll();
	}
	
	public void setDownloadPriority(int id, int value) {
		DownloadRequest request = this.getDownloadRequest(id);
		this.setDownloadPriority(request, value);
	}
	
	public void prioritizeDownload(DownloadRequest request) {
		// Check we have the request
		if (request == null || _downloadRequests.indexOf(request) == -1) {
			return;
		}
		// Check we don't already have the highest priority
		if (_downloadRequests.indexOf(request) != 0) {
			// Bump priority to the highest priority
			request.getPriority().setValue(this.getHighestPriority(), this);
			// Put at top of list
			_downloadRequests.remove(request);
			// Moving the request to the front makes getHighestPriority report its value from now
			// on. It also puts it first among equal priorities in updatePoll's stable sort.
			_downloadRequests.add(0, request);
			this.updatePoll();
		}
	}
	
	public void prioritizeDownload(int id) {
		DownloadRequest request = this.getDownloadRequest(id);
		this.prioritizeDownload(request);
	}
	
	/**
	 * Returns the priority of the first request, not a maximum over the list. Returns 0 when the
	 * list is empty, after destroy, or when the first request has no priority value.
	 */
	public int getHighestPriority() {
		if (_downloadRequests != null && _downloadRequests.size() > 0) {
			Integer value = _downloadRequests.get(0).getPriority().getValue();
			if (value != null) {
				return value;
			}
		}
		return 0;
	}
	
	public DownloadRequest getDownloadRequest(int id) {
		Iterator<DownloadRequest> iter = _downloadRequests.iterator();
		while (iter.hasNext()) {
			DownloadRequest request = iter.next();
			if (request.getId() == id) {
				return request;
			}
		}
		return null;
	}
	
	public synchronized void cancelDownload(DownloadRequest request) {
		// A request that is not in the queue, including null or one already finished, is ignored.
		if (!_downloadRequests.remove(request)) {
			return;
		}
		Downloader downloader = _downloaders.remove(request);
		if (downloader != null) {
			downloader.cancel();
			// Only a request with a running task gets its file deleted, since a waiting one has
			// not opened its output yet.
			request.getOutput().delete();
		}
		// Polling fills the freed slot with the next waiting request.
		this.updatePoll();
	}
	
	public void cancelDownload(int id) {
		DownloadRequest request = this.getDownloadRequest(id);
		this.cancelDownload(request);
	}
	
	/**
	 * Running tasks are cancelled and their files deleted, while waiting requests are just
	 * dropped. No poll follows, so nothing starts afterwards.
	 */
	public synchronized void cancelAllDownloads() {
		for (Map.Entry<DownloadRequest, Downloader> download : _downloaders.entrySet()) {
			download.getValue().cancel();
			download.getKey().getOutput().delete();
		}
		_downloaders.clear();
		_downloadRequests.clear();
	}
	
	/**
	 * Starts the queued requests, highest priority first and in list order among equals, while
	 * fewer than getMaxSimultaneousDownloads() run. A request whose output file can't be opened is
	 * dropped.
	 */
	private synchronized void updatePoll() {
		// The sort works on a copy so that a failed open can remove the request from
		// _downloadRequests while the loop runs.
		ArrayList<DownloadRequest> waiting = new ArrayList<DownloadRequest>(_downloadRequests);
		Collections.sort(waiting, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest a, DownloadRequest b) {
				// The arguments are swapped to sort in descending order. With priorities 0, 5, 5
				// in list order, the tasks run as the first 5, then the second 5, then the 0.
				return b.getPriority().getValue().compareTo(a.getPriority().getValue());
			}
		});
		for (final DownloadRequest request : waiting) {
			// With a limit of 1 and one task already running, this returns at once and nothing new
			// starts.
			if (_downloaders.size() >= _maxSimultaneousDownloads) {
				return;
			}
			// Requests that already have a task keep their slot and are skipped.
			if (_downloaders.containsKey(request)) {
				continue;
			}
			final FileOutputStream output;
			try {
				// Opening the stream creates or truncates the output file before any byte arrives.
				output = new FileOutputStream(request.getOutput());
			} catch (IOException e) {
				_downloadRequests.remove(request);
				continue;
			}
			Downloader downloader = new Downloader(request.getURL().toString(), output) {
				@Override
				protected void onPostExecute(Boolean success) {
					// A successful download keeps the file, and a failure deletes it in close; the
					// slot is then freed and polling continues.
					close(output, request, success);
					onDownloadEnded(request);
				}

				@Override
				protected void onCancelled() {
					// The cancel deleted the partial file; its path may hold a later request's by now.
					close(output, request, true);
				}
			};
			_downloaders.put(request, downloader);
			downloader.execute();
		}
	}
	
	/**
	 * A failed download leaves no partial file behind; a cancelled one's is deleted on cancel.
	 */
	private void close(FileOutputStream output, DownloadRequest request, boolean keep) {
		try {
			output.close();
		} catch (IOException e) {
		}
		if (!keep) {
			request.getOutput().delete();
		}
	}
	
	/**
	 * Runs when a task finishes and is synchronized with the other edits to the queue.
	 */
	private synchronized void onDownloadEnded(DownloadRequest request) {
		_downloaders.remove(request);
		_downloadRequests.remove(request);
		this.updatePoll();
	}
	
	public void destroy() {
		// Cancelling first deletes the partial files while the request list still exists.
		this.cancelAllDownloads();
		_context = null;
		_downloadRequests = null;
	}
}
