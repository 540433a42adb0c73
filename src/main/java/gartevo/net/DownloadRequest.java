package gartevo.net;

import java.io.File;
import java.net.URL;

import gartevo.data.ValueObject;

/**
 * One queued download of a DownloadManager. Its priority is owned by that manager, so only the
 * manager changes it.
 */
public class DownloadRequest {
	private final int _id;
	private final URL _url;
	private final File _output;
	private final ValueObject<Integer> _priority;

	public DownloadRequest(int id, URL url, File output, int priority, DownloadManager manager) {
		_id = id;
		_url = url;
		_output = output;
		_priority = new ValueObject<Integer>(priority, manager);
	}

	public int getId() {
		return _id;
	}

	public URL getURL() {
		return _url;
	}

	public File getOutput() {
		return _output;
	}

	public ValueObject<Integer> getPriority() {
		return _priority;
	}
}
