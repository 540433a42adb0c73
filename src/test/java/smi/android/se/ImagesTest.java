/*
 * Exercises ImageLoader, the app's shared image cache, from start to end. A file written
 * beforehand under the SE_image_ prefix is found in the cache after start, and a list thumbnail is
 * fetched from the stub server. onLowMemory then recycles and drops fetched bitmaps but keeps the
 * saved one, and a failed download leaves no file. Cache keys are the URLs with their punctuation
 * removed, as the expected file names show.
 */
package smi.android.se;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import smi.android.imageloader.ImageLoader;
import smi.android.se.host.AppHost;

/** The image loader: pictures fetched in the background, cached, and saved ones read back. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Key of the pre-saved image. Its file name is SE_image_ followed by this key.
     */
    static final String SAVED = "httpexampleorgsavedpng";

    @Test
    public void savedImagesAreReadBackAtStartAndAfterLowMemory() throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("SE_image_" + SAVED, Context.MODE_PRIVATE)) {
            // Copies a stub PNG into app storage before start, so that startup has a saved image
            // to read back.
            out.write(Files.readAllBytes(Paths.get("stubs/sample/se/img/naga.png")));
        }
        ListView list = AppHost.start();
        assertNotNull(ImageLoader.getInstance().getBitmap(SAVED));

        // Getting the view for row 4 starts the thumbnail load. The wait ends when the drawable
        // holds a bitmap 100 pixels wide.
        ImageView thumbnail = list.getAdapter().getView(4, null, list).findViewById(R.id.row_image);
        AppHost.await("the thumbnail", () -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 100);
        Bitmap shown = ImageLoader.getInstance().getBitmap("httplocalhost18089seimgt3png");

        // After onLowMemory, the view's drawable holds no bitmap and the fetched bitmap is
        // recycled and evicted, while the saved image stays cached.
        SuperExpressActivity.getInstance().onLowMemory();
        AppHost.await("the cleared view", () -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null);
        assertTrue(shown.isRecycled());
        assertNull(ImageLoader.getInstance().getBitmap("httplocalhost18089seimgt3png"));
        assertNotNull(ImageLoader.getInstance().getBitmap(SAVED));

        // A picture that could not be downloaded leaves no file to be read back at the next start.
        AtomicBoolean done = new AtomicBoolean();
        // ImageLoaderCallback is an inner class, so it is created through the loader instance. The
        // test waits for callback even though the download fails.
        ImageLoader.getInstance().downloadBitmap(ImageLoader.getInstance().new ImageLoaderCallback(
                "http://localhost:18089/se/img/missing.png") {
            @Override
            public void callback(Bitmap bitmap) {
                done.set(true);
            }
        });
        AppHost.await("the failed download", done::get);
        assertFalse(Arrays.asList(RuntimeEnvironment.getApplication().fileList()).contains("SE_image_httplocalhost18089seimgmissingpng"));
    }
}
