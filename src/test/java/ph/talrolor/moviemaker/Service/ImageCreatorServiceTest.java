/*
 * Checks that the image-creation service, started with the "Mix" theme for two solid-colour
 * slides, writes one folder of transition frames and then stops itself. The test seeds the static
 * AdUtils.slideEntries list and starts the service through Robolectric. It then alternates idling
 * the main looper and sleeping until the service reports stopSelf. Finally it inspects the frame
 * files under AppStorage.tempDir.
 */
package ph.talrolor.moviemaker.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import model.SlideEntry;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCreatorServiceTest {
    /**
     * Writes a 40x30 image filled with one colour into the app's files directory as a quality-100
     * JPEG and returns its path. JPEG is lossy, so the pixel checks below compare channels with
     * margins rather than exact colours.
     */
    private static String slide(Context context, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void writesTheMixFramesOfTwoSlides() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The instance is constructed and discarded, so only its constructor's work counts here;
        // the assertions later read the static AppStorage.tempDir.
        new AppStorage(context);
        // The slide list is static and outlives a single test, so it is emptied before the two
        // slides are added.
        AdUtils.slideEntries.clear();
        AdUtils.slideEntries.add(new SlideEntry(1, slide(context, "s1.jpg", Color.RED)));
        AdUtils.slideEntries.add(new SlideEntry(2, slide(context, "s2.jpg", Color.BLUE)));

        Intent intent = new Intent(context, ImageCreatorService.class).putExtra("selected_theme", "Mix");
        // create() followed by startCommand with flags 0 and start id 1 delivers the intent to the
        // service's onStartCommand.
        ImageCreatorService service = Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1).get();
        // At most 100 rounds of idle plus a 50 ms sleep, about five seconds, before the assertion
        // below fails; the sleep lets work off the main thread advance between idles.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Two slides make one transition, so only the folder IMG_000 may exist and IMG_001 must
        // not.
        File dir = new File(AppStorage.tempDir, "Mix/IMG_000");
        String[] frames = dir.list();
        // Names are sorted so that frames[0] and the last entry are the two ends of the name
        // order, which the colour checks treat as the start and end of the blend.
        Arrays.sort(frames);
        assertEquals(ImageCreatorService.FRAME_COUNT, frames.length);
        assertFalse(new File(AppStorage.tempDir, "Mix/IMG_001").exists());
        // (20, 15) is the centre of the 40x30 slides. The first frame must still be mostly red but
        // already hold some blue, and the last frame must be close to pure blue.
        int first = BitmapFactory.decodeFile(new File(dir, frames[0]).getPath()).getPixel(20, 15);
        int last = BitmapFactory.decodeFile(new File(dir, frames[frames.length - 1]).getPath()).getPixel(20, 15);
        assertTrue(Color.red(first) > Color.blue(first) && Color.blue(first) > 0);
        assertTrue(Color.blue(last) > 200 && Color.red(last) < 50);
    }
}
