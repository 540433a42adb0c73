/*
 * Builds a cache over two locations, the first a path below a plain file so its directory can
 * never exist, and checks that the cache settles on the second, deletes the oldest file once the
 * size limit is passed, and empties on clear.
 */
package gartevo.universalImageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gartevo.io.FileLocation;
import gartevo.io.FileUtils;

/** The disk cache spread over several locations, oldest out. */
@RunWith(RobolectricTestRunner.class)
public class MultiStorageDiskCacheTest {

    /**
     * Writes size zero bytes under the name, so each put adds a known size.
     */
    static File file(File directory, String name, int size) throws Exception {
        File file = new File(directory, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void filesGoToTheFirstLocationThatExistsAndTheOldestLeaveWhenItIsFull() throws Exception {
        File notADirectory = File.createTempFile("plain", ".file");
        ArrayList<MultiStorageDiskCache.CacheLocation> locations = new ArrayList<MultiStorageDiskCache.CacheLocation>(List.of(
                new MultiStorageDiskCache.CacheLocation(new FileLocation(null, notADirectory.getPath() + "/cache"), 10_000),
                new MultiStorageDiskCache.CacheLocation(new FileLocation(FileUtils.Storage.CACHE, "images"), 1000)));
        MultiStorageDiskCache cache = new MultiStorageDiskCache(locations, RuntimeEnvironment.getApplication());
        Thread.sleep(200);
        MultiStorageDiskCache.CacheLocation location = cache.getCacheLocation();
        assertSame(locations.get(1), location);
        // A location with a storage resolves against that storage's directory, here the app cache
        // directory plus "images".
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), location.directory);

        File first = file(location.directory, "1", 400);
        cache.put("1", first);
        // The short pauses give the files distinct times, so "1" is known to be the oldest.
        Thread.sleep(10);
        File second = file(location.directory, "2", 400);
        cache.put("2", second);
        Thread.sleep(10);
        File third = file(location.directory, "3", 400);
        cache.put("3", third);
        // Three files of 400 make 1200 bytes, over the limit of 1000, so the oldest, "1", is
        // deleted and 800 bytes remain.
        assertFalse(first.exists());
        assertTrue(second.exists() && third.exists());

        cache.clear();
        assertEquals(0, location.directory.list().length);

        // With no location that exists, a file is not counted anywhere.
        MultiStorageDiskCache nowhere = new MultiStorageDiskCache(new ArrayList<MultiStorageDiskCache.CacheLocation>(
                List.of(locations.get(0))), RuntimeEnvironment.getApplication());
        // Nothing is asserted: the call only has to return without throwing.
        nowhere.put("3", third);
    }
}
