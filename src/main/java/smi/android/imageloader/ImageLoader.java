/*
 * Caches bitmaps in memory under the URL after Utils.urlWithoutSpecialCharacters, and reloads
 * optional app-private PNG copies at construction and after clearCache. On a cache hit,
 * downloadBitmap finishes at once; otherwise a DownloadImageTask runs the callback's download off
 * the main thread and its finish on it. finish saves the bitmap if asked, registers the ImageView
 * under the key, marks the key removable, posts the bitmap to the view and calls the callback
 * hook. Construction needs SuperExpressActivity.getInstance() to exist already.
 */
package smi.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import smi.android.se.SuperExpressActivity;
import smi.android.se.utils.Utils;

public class ImageLoader {

	/**
	 * Connect timeout in milliseconds; it does not limit the time spent reading the response.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;

	private static ImageLoader mInstance = new ImageLoader();
	// Written by the download threads and read on the main thread, so every access is synchronized.
	private Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Holds, per key, every ImageView that was handed that bitmap, so removing the bitmap can
	 * blank each of them.
	 */
	private HashMap<String, Stack<ImageView>> mImageViewsContainer = new HashMap<String, Stack<ImageView>>();
	/**
	 * clearCache recycles only keys mapped to true; finish sets true for bitmaps that were shown
	 * in a view.
	 */
	private HashMap<String, Boolean> mShouldRemove = new HashMap<String, Boolean>();

	private ImageLoader() {
		readSavedBitmaps();
	}

	public static ImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * Write failures are swallowed and leave no saved copy; MODE_PRIVATE replaces any existing
	 * file of the same name.
	 */
	private void saveBitmap(Bitmap b, String url) {
		try {
			Context context = SuperExpressActivity.getInstance()
					.getApplicationContext();
			String fileName = Utils.fileNameForImage(url);
			FileOutputStream out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			b.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.flush();
			out.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Each file's cache key is its name minus the image prefix; a file that cannot be opened is
	 * skipped.
	 */
	private void readSavedBitmaps() {
		Context context = SuperExpressActivity.getInstance()
				.getApplicationContext();
		ArrayList<String> list = Utils.savedImagesFileNames();
		for (String fileName : list) {
			try {
				FileInputStream fi = context.openFileInput(fileName);
				Bitmap b = BitmapFactory.decodeStream(fi);
				String url = fileName
						.substring(Utils.fileNamePrefixForImages().length());
				mMemoryCache.put(url, b);
				fi.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * On a hit, finish runs synchronously on the caller's thread instead of after a background
	 * task.
	 */
	public void downloadBitmap(ImageLoaderCallback downloader) {
		String goodName = Utils.urlWithoutSpecialCharacters(downloader.getURL());
		if (!mMemoryCache.containsKey(goodName)) {
			new DownloadImageTask(downloader).execute();
		} else {
			downloader.finish();
		}
	}

	/**
	 * Takes an already normalized key; unlike the methods around it, it does not normalize its
	 * argument.
	 */
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	public void setBitmapRemovable(String url, boolean removable) {
		url = Utils.urlWithoutSpecialCharacters(url);
		mShouldRemove.put(url, removable);
	}

	public void removeFromCache(String url) {
		url = Utils.urlWithoutSpecialCharacters(url);
		Bitmap b = mMemoryCache.remove(url);
		if (b != null) {
			b.recycle();
		}
		removeFromAllImageViews(url);
	}

	/**
	 * Expects a normalized key; each view is cleared later on the UI thread, but the list is
	 * dropped at once, so the next finish starts a fresh one.
	 */
	public void removeFromAllImageViews(String url) {
		Stack<ImageView> images = mImageViewsContainer.get(url);
		if (images != null) {
			for (final ImageView imageView : images) {
				SuperExpressActivity.getInstance().runOnUiThread(
						new Thread() {
							@Override
							public void run() {
								imageView.setImageBitmap(null);
							}
						});
			}
		}
		mImageViewsContainer.remove(url);
	}

	public void clearCache() {
		ArrayList<String> urlsList = new ArrayList<String>();
		synchronized (mMemoryCache) {
			for (String url : mMemoryCache.keySet()) {
				if (mShouldRemove.get(url) != null && mShouldRemove.get(url)) {
					urlsList.add(url);
				}
			}
		}
		for (String url : urlsList) {
			removeFromAllImageViews(url);
			mMemoryCache.get(url).recycle();
		}
		// Unflagged bitmaps are dropped here without recycle, and saved files are then decoded
		// again so persisted images stay cached.
		mMemoryCache.clear();
		mShouldRemove.clear();
		readSavedBitmaps();
	}

	/**
	 * Non-static inner class, so it writes straight into this loader's maps; subclasses override
	 * callback to receive the result.
	 */
	public class ImageLoaderCallback {

		private String mURL;

		private boolean mShouldSaveOnDisk;

		private ImageView mImageView;

		private boolean mRetriedAfterClearing;

		/**
		 * A URL-only callback is saved to disk; one with a view is not, unless the three-argument
		 * form says so.
		 */
		public ImageLoaderCallback(String url) {
			this(url, null, true);
		}

		public ImageLoaderCallback(String url, ImageView imageView) {
			this(url, imageView, false);
		}

		public ImageLoaderCallback(String url, ImageView imageView,
				boolean shouldSaveOnDisk) {
			mURL = url;
			mImageView = imageView;
			mShouldSaveOnDisk = shouldSaveOnDisk;
		}

		public String getURL() {
			return mURL;
		}

		/**
		 * Runs on the task's background thread; on any exception nothing is cached, so finish
		 * later sees null.
		 */
		public void download() {
			try {
				URL aURL = new URL(mURL);
				URLConnection conn = aURL.openConnection();
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				FlushedInputStream fis = new FlushedInputStream(
						conn.getInputStream());
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				mMemoryCache.put(Utils.urlWithoutSpecialCharacters(mURL), bitmap);
				fis.close();
			} catch (final OutOfMemoryError ex) {
				// Frees flagged bitmaps and retries once; a second OutOfMemoryError gives up.
				if (!mRetriedAfterClearing) {
					mRetriedAfterClearing = true;
					clearCache();
					download();
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Runs on the main thread after a download, or on the caller's thread after a cache hit.
		 */
		public void finish() {
			final Bitmap bitmap = getBitmap(Utils.urlWithoutSpecialCharacters(mURL));
			// A failed download leaves no file, so it is downloaded again after a restart.
			if (mShouldSaveOnDisk && bitmap != null) {
				saveBitmap(bitmap, mURL);
			}
			if (mImageView != null && bitmap != null) {
				mShouldRemove.put(Utils.urlWithoutSpecialCharacters(mURL), true);
				Stack<ImageView> images = mImageViewsContainer
						.get(Utils.urlWithoutSpecialCharacters(mURL));
				if (images == null) {
					images = new Stack<ImageView>();
					mImageViewsContainer.put(
							Utils.urlWithoutSpecialCharacters(mURL), images);
				}
				images.add(mImageView);
				// The Thread is used only as a Runnable for runOnUiThread and is never started.
				SuperExpressActivity.getInstance().runOnUiThread(
						new Thread() {
							@Override
							public void run() {
								mImageView.setImageBitmap(bitmap);
							}
						});
			}
			// Receives null when the download failed.
			callback(bitmap);
		}

		public void callback(Bitmap bitmap) {}

		/**
		 * skip loops until n bytes are skipped or the stream ends; when the wrapped skip returns
		 * 0, one read tells a stall from the end. E.g. n=100: skip gives 60, then 0, read gets a
		 * byte, the total is 61, and 39 more are asked for.
		 */
		private class FlushedInputStream extends FilterInputStream {

			public FlushedInputStream(InputStream inputStream) {
				super(inputStream);
			}

			@Override
			public long skip(long n) throws IOException {
				long totalBytesSkipped = 0;
				while (totalBytesSkipped < n) {
					long bytesSkipped = in.skip(n - totalBytesSkipped);
					if (bytesSkipped == 0L) {
						int b = read();
						if (b < 0) {
							break;
						} else {
							bytesSkipped = 1;
						}
					}
					totalBytesSkipped += bytesSkipped;
				}
				return totalBytesSkipped;
			}
		}
	}

	private class DownloadImageTask extends AsyncTask<Void, Void, Void> {

		ImageLoaderCallback mCallback;

		public DownloadImageTask(ImageLoaderCallback downloader) {
			mCallback = downloader;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mCallback.download();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCallback.finish();
		}
	}
}
