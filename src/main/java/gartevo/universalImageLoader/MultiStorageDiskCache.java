/*
 * Tracks the size of a disk cache that can live in any of several ordered locations and evicts its
 * least recently used files. The first location whose directory exists is the current one, and
 * getCacheLocation makes that choice again on every call, so a vanished directory hands over to
 * the next. Each location keeps its own byte count and a file-to-last-use map. Both are filled
 * once by a background thread started in the constructor and then updated by put and eviction. put
 * receives files already in place; this class counts, stamps and deletes them.
 */
package gartevo.universalImageLoader;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import gartevo.io.FileLocation;
import gartevo.io.FileUtils;

public class MultiStorageDiskCache {
	/**
	 * Both markers are negative, so put can tell them apart from the byte counts that removeNext
	 * frees.
	 */
	private static final int INVALID_SIZE = -1;
	private static final int UNAVAILABLE = -2;
	
	private FileNameGenerator _fileNameGenerator;	
	private ArrayList<CacheLocation> _cacheLocations;
	private Context _context;
	
	public static class CacheLocation {
		public FileLocation cacheDirLocation;
		/**
		 * Resolved lazily from cacheDirLocation; it stays null until the first lookup, or while
		 * its storage is missing.
		 */
		public File directory;
		public int maxCacheSize;
        /**
         * Shared between the startup thread and callers of put, hence atomic; the usage map is
         * synchronized for the same reason.
         */
        private AtomicInteger _cacheSize = new AtomicInteger();
        private final Map<File, Long> _lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());
        
        public CacheLocation(FileLocation cacheDirLocation, int maxCacheSize) {
        	this.cacheDirLocation = cacheDirLocation;
        	this.maxCacheSize = maxCacheSize;
        	this.directory = null;
        }
	}
	
	public MultiStorageDiskCache(ArrayList<CacheLocation> cacheDirs, Context context) {
		this(cacheDirs, DefaultConfigurationFactory.createFileNameGenerator(), context);
	}
	
	public MultiStorageDiskCache(ArrayList<CacheLocation> cacheLocations, FileNameGenerator fileNameGenerator, Context context) {
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator parameter must be not null!");
		}
		
		_context = context;
		_fileNameGenerator = fileNameGenerator;
		_cacheLocations = cacheLocations;
		
		for (CacheLocation cacheLocation : _cacheLocations) {
			this.calculateCacheSizeAndFillUsageMap(cacheLocation);
		}
	}
	
	private void calculateCacheSizeAndFillUsageMap(final CacheLocation cacheLocation) {
		// Construction returns without waiting for the scan. Until the scan ends, the size reads 0
		// and the usage map may be partial.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				if (cacheLocation.directory == null) {
					cacheLocation.directory = resolveCacheLocationDirectory(cacheLocation);
				}
				
				if(cacheLocation.directory != null) {
					
					int cacheSize = 0;
					File[] cachedFiles = cacheLocation.directory.listFiles();
					
					if(cachedFiles != null) {
						for(File cachedFile : cachedFiles) {
							// Starting usage times come from each file's last-modified date, which
							// put later sets to the time of use.
							cacheSize += getSize(cachedFile);
							cacheLocation._lastUsageDates.put(cachedFile, cachedFile.lastModified());
						}
						cacheLocation._cacheSize.set(cacheSize);
					}
				}
			}
		}).start();
	}

	/**
	 * Accounts for a file already placed in the cache directory by evicting the oldest files until
	 * it fits. With max 10,000, size 9,000 and a 3,000-byte file, eviction runs until the size is
	 * 7,000 or less. When nothing is left to evict, the file is counted anyway. With no location
	 * that exists, it is not counted.
	 */
	public void put(String key, File file) {
		CacheLocation cacheLocation = getCacheLocation();
		if (cacheLocation == null) {
			return;
		}
		
		int fileSize = getSize(file);
		
		int curCacheSize = cacheLocation._cacheSize.get();
		
		while(curCacheSize + fileSize > cacheLocation.maxCacheSize) {
			int freedSize = removeNext(cacheLocation);
			
			// INVALID_SIZE means no entries remain. UNAVAILABLE means the directory vanished, so
			// put restarts and picks the next existing location.
			if(freedSize == INVALID_SIZE) {
				break;
			} else if(freedSize == UNAVAILABLE) {
				this.put(key, file);
				return;
			}
			
			// addAndGet returns the new total, so the loop test sees each eviction at once.
			curCacheSize = cacheLocation._cacheSize.addAndGet(-freedSize);
		}
		cacheLocation._cacheSize.addAndGet(fileSize);
		
		Long currentTime = System.currentTimeMillis();
		// The modified time is stamped too, so the next startup scan sees the same order of use.
		file.setLastModified(currentTime);
		cacheLocation._lastUsageDates.put(file, currentTime);
	}

	/**
	 * Returns the bytes freed by deleting the file with the oldest usage time, INVALID_SIZE when
	 * the map is empty, or UNAVAILABLE when the directory is gone. With times 100, 50 and 200, it
	 * deletes the file stamped 50. A file already missing is just dropped from the map and frees
	 * 0, so put calls again.
	 */
	private int removeNext(CacheLocation cacheLocation) {
		if(cacheLocation == null || cacheLocation.directory == null || cacheLocation.directory.exists() == false) {
			return UNAVAILABLE;
		}
		
		if(cacheLocation._lastUsageDates.isEmpty()) {
			return INVALID_SIZE;
		}
		
		int size = 0;
        Long oldestUsage = null;
        File mostLongUsedFile = null;
        Set<Map.Entry<File, Long>> entries = cacheLocation._lastUsageDates.entrySet();
        // Iterating a synchronized map's entry set needs a lock on the map itself; otherwise the
        // startup thread or another put could change it mid-scan.
        synchronized (cacheLocation._lastUsageDates) {
            for (Map.Entry<File, Long> entry : entries) {
                if (mostLongUsedFile == null) {
                	mostLongUsedFile = entry.getKey();
                    oldestUsage = entry.getValue();
                } else {
                    Long lastValueUsage = entry.getValue();
                    if (lastValueUsage < oldestUsage) {
                        oldestUsage = lastValueUsage;
                        mostLongUsedFile = entry.getKey();
                    }
                }
            }
        }

        if (mostLongUsedFile != null) {
            if (mostLongUsedFile.exists()) {
                size = getSize(mostLongUsedFile);
                // A file that can't be deleted frees nothing, and is not picked again.
                if (!mostLongUsedFile.delete()) {
                	size = 0;
                }
                cacheLocation._lastUsageDates.remove(mostLongUsedFile);
            } else {
            	cacheLocation._lastUsageDates.remove(mostLongUsedFile);
            }
        }
        
		return size;
	}

	protected int getSize(File file) {
		return (int)file.length();
	}
	
	public void clear() {
		this.clear(true);
	}
	
	/**
	 * Passing false keeps the current location and empties all the others.
	 */
	public void clear(boolean includeCurrentCache) {
		
		CacheLocation currentCacheLocation = getCacheLocation();
		for (CacheLocation cacheLocation : _cacheLocations) {
			if (!includeCurrentCache && cacheLocation == currentCacheLocation) {
				continue;
			}
			
			this.clearCache(cacheLocation);
		}
	}
	
	public void clearCache(CacheLocation cacheLocation) {
		// Resolving here lets a location that was never used still be emptied.
		if (cacheLocation.directory == null) {
			cacheLocation.directory = resolveCacheLocationDirectory(cacheLocation);
		}
		
		if (cacheLocation.directory != null) {
			// The count and map are reset before deleting. Subdirectories that are not empty
			// remain, since File.delete cannot remove them.
			cacheLocation._lastUsageDates.clear();
			cacheLocation._cacheSize.set(0);
 
			File[] files = cacheLocation.directory.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	public CacheLocation getCacheLocation() {
		
		// The list order is the order of preference. Each call resolves any unresolved directory
		// and checks that it still exists.
		for (CacheLocation cacheLocation : _cacheLocations) {
			if (cacheLocation.directory == null) {
				cacheLocation.directory = resolveCacheLocationDirectory(cacheLocation);
			}
			
			if (cacheLocation.directory != null && cacheLocation.directory.exists()) {
				return cacheLocation;
			}
		}
		
		return null;
	}
	
	protected File resolveCacheLocationDirectory(CacheLocation cacheLocation) {
		File dir = null;
		if (cacheLocation.directory == null) {
			// Check if on storage
			if (cacheLocation.cacheDirLocation.getStorage() != null) {
				// A storage-based location resolves to null when its storage can't be found, and
				// the next lookup tries again because directory stays null.
				File storageDir = FileUtils.getStorage(cacheLocation.cacheDirLocation.getStorage(), _context);
				if (storageDir != null && storageDir.exists()) {
					dir = new File(storageDir, cacheLocation.cacheDirLocation.getRelativePath());
				} else {
					dir = null;
				}
			} else {
				// With no storage, the relative path is used as given, so it resolves against the
				// process working directory.
				dir = new File(cacheLocation.cacheDirLocation.getRelativePath());
			}
			
			// Check cache dir exists
			if(dir != null && !dir.exists()){
				try
				{
					// If mkdirs fails, dir is still returned but does not exist, so
					// getCacheLocation passes it over.
					dir.mkdirs();
				}
				catch(Exception e){}
			}
		} else {
			dir = cacheLocation.directory;
		}
		return dir;
	}

}
