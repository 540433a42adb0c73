package gartevo.io;

import android.content.Context;

import java.io.File;

public class FileUtils {

	public enum Storage {
		INTERNAL,
		CACHE,
		EXTERNAL
	}

	/**
	 * The directory of a storage, or null when that storage is not mounted.
	 */
	public static File getStorage(Storage storage, Context context) {
		switch (storage) {
			case INTERNAL:
				return context.getFilesDir();
			case CACHE:
				return context.getCacheDir();
			default:
				return context.getExternalFilesDir(null);
		}
	}
}
