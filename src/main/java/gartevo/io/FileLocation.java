package gartevo.io;

/**
 * A path relative to one of the app's storages, or, without a storage, a path taken as it is.
 */
public class FileLocation {

	private final FileUtils.Storage _storage;
	private final String _relativePath;

	public FileLocation(FileUtils.Storage storage, String relativePath) {
		_storage = storage;
		_relativePath = relativePath;
	}

	public FileUtils.Storage getStorage() {
		return _storage;
	}

	public String getRelativePath() {
		return _relativePath;
	}
}
