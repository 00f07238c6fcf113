/*
 * Exercises the storage and bitmap helpers. AppStorage's constructor must create the music folders
 * and write both watermark files, and clearing a temp subfolder must leave it empty. BitmapUtils
 * must fit and centre an image without distortion. A URI with no local path must map to no file.
 */
package ph.talrolor.moviemaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStorageTest {
    @Test
    public void makesFoldersAndWritesTheWatermarks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new AppStorage(context);
        assertTrue(AppStorage.musicDir.isDirectory());
        assertTrue(AppStorage.tempMusicDir.isDirectory());
        // A length above zero proves the watermark files were written with content, not merely
        // created.
        assertTrue(new File(AdUtils.filesDirPath, "no_watermark.png").length() > 0);
        assertTrue(new File(AdUtils.filesDirPath, "moviemaker_watermark.gif").length() > 0);

        File folder = AppStorage.getTempSubDir("slides");
        assertTrue(new File(folder, "a.jpg").createNewFile());
        AppStorage.clearFolder("slides");
        // Either outcome passes: clearFolder may delete the folder or only empty it.
        assertEquals(0, folder.exists() ? folder.list().length : 0);
    }

    @Test
    public void scaleToFitKeepsAspectAndCenterOnCanvasCentres() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // A 200x100 image fitted into 100x100 must keep its 2:1 ratio within 0.05, for example as
        // 100x50.
        Bitmap fitted = BitmapUtils.scaleToFit(wide, 100, 100);
        assertEquals(2.0, fitted.getWidth() / (double) fitted.getHeight(), 0.05);

        // If fitted is 100x50, centring puts it in rows 25 to 74. Pixel (50, 50) is then red, and
        // row 2 lies in the transparent band above the image.
        Bitmap centred = BitmapUtils.centerOnCanvas(fitted, 100, 100);
        assertEquals(Color.RED, centred.getPixel(50, 50));
        assertEquals(0, Color.alpha(centred.getPixel(50, 2)));
    }

    @Test
    public void fileFromUriIsNullWhenTheUriNamesNoPath() {
        assertNull(AppStorage.getFileFromUri(RuntimeEnvironment.getApplication(), Uri.parse("https://example.com/song.mp3")));
    }
}
