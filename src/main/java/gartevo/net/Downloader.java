/*
 * Fetches one URL into a caller-owned output stream as a background task and reports whether all
 * bytes were written. The URL and stream come from the constructor or from execute(String,
 * OutputStream), and execute checks both before handing over to the AsyncTask base. doInBackground
 * makes up to three attempts. It buffers the body in memory and, once the body grows past 1 MiB,
 * writes it out in parts of about that size. Only attempts that fail before the first part is
 * written are retried.
 */
package gartevo.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import gartevo.concurrent.AsyncTask;

public class Downloader extends AsyncTask<Void, Void, Boolean> {
	private String _url;
	private OutputStream _output;
	
	public Downloader() {}
	
	public Downloader(String url, OutputStream output) {
		_url = url;
		_output = output;
	}
	
	public void execute() {
		this.execute(null);
	}
	
	public void execute(String url, OutputStream output) {
		_url = url;
		_output = output;
		this.execute(null);
	}
	
	@Override
	public synchronized void execute(Void param) {
		if (_url == null) {
			throw new NullPointerException("URL not set. Use " +
				"execute(String url, OutputStream output) " +
				"or Downloader(String url, OutputStream output).");
		}
		if (_output == null) {
			throw new NullPointerException("Output stream not set. Use " +
				"execute(String url, OutputStream output) " +
				"or Downloader(String url, OutputStream output).");
		}
		super.execute(param);
	}
	
	public String getURL() {
		return _url;
	}
	
	public OutputStream getOutputStream() {
		return _output;
	}
	
	@Override
	protected Boolean doInBackground(Void param) {
		// Each attempt opens a new connection, and a cancelled task stops before connecting.
		for (int i = 0; i < 3; i++) {
			if (this.isCancelled()) {
				return false;
			}
			
			Boolean success = false;
			Boolean doParts = false;
			Boolean toDisk = false;
			byte[] buffer = null;
			byte[] byteChunk = null;
			InputStream input = null;
			
			try {
				URL url = new URL(_url);
				URLConnection connection = url.openConnection();
				connection.setDefaultUseCaches(false);
				// Connecting and each read give up after 10 seconds; the exception that follows
				// ends the attempt.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.connect();
				input = connection.getInputStream();
				
				ByteArrayOutputStream buffOutStream = new ByteArrayOutputStream();
				
				byte[] byteBuffer = new byte[2048];
				while (true) {
					int numBytesRead = input.read(byteBuffer);
					if (numBytesRead > 0) {
						buffOutStream.write(byteBuffer, 0, numBytesRead);
						byteBuffer = new byte[2048];
						// Once 1 MiB or more is buffered, it is flushed as one part. With full
						// 2048-byte reads, a 2.5 MiB body gives two 1 MiB parts during the loop
						// and the last half MiB after it.
						if(buffOutStream.size()>=1024*1024) {
							byteChunk = buffOutStream.toByteArray();
							buffOutStream = new ByteArrayOutputStream();
							if(doParts) {
								toDisk = true;
								try {
									_output.write(byteChunk);
								} catch (Exception e) {
									toDisk = false;
								}
							} else {
								doParts = true;
								toDisk = true;
								try {
									_output.write(byteChunk);
								} catch (Exception e) {
									toDisk = false;
								}
							}
							// A failed part write stops reading. Success is then false, and
							// because parts were written, no retry follows.
							if(!toDisk) {
								break;
							}
						}
						if(isCancelled()) {
							break;
						}
					} else {
						break;
					}
				}
				if(!isCancelled()){
					buffer = buffOutStream.toByteArray();
					input.close();
					if(doParts) {
						// The leftover bytes under 1 MiB are written as the final part, and an
						// empty leftover is skipped.
						if(toDisk && buffer!=null && buffer.length > 0) {
							toDisk = true;
							try {
								_output.write(buffer);
							} catch (Exception e) {
								toDisk = false;
							}
						}
						success = toDisk;
					} else {
						// A body under 1 MiB stays whole in buffer and is written below, after the
						// cancel check.
						success = true;
					}
					
				} else {
			        input.close();
			    }
				
			} catch (Exception e) {
		        success = false;
		        try {
		        	if (input != null) {
		        		input.close();
		        	}
		        } catch (Exception closeError) {
		        }
		    }
			
			// A cancel at any point makes the task report false, even when every byte was read.
			if(isCancelled()) {
				return false;
		    }
			
			if(success) {
				if(doParts) {
					return true;
				} else {
					success = true;
					try {
						_output.write(buffer);
					} catch (Exception e) {
						success = false;
					}
				}
				return success;
			} else if(doParts) {
				// Parts already written can't be taken back, so a failure after them is final.
				return false;
			}
	    }
		
		// Reached only when all three attempts fail before any part is written.
		Log.i("", "File loading error: " + _url);
		return false;
	}
}
