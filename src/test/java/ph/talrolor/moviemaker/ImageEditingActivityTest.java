/*
 * Drives the image editor activity end to end under Robolectric. Each test writes a grey 200×200
 * JPEG as the only slide in the static AdUtils list, opens the editor on it, then clicks buttons
 * and dispatches raw touch events the way a user would. Tests that save go through saveAndRead,
 * which waits for the activity to finish and decodes what it wrote back over the slide's own path,
 * so assertions check real pixels. Native graphics mode makes Bitmap and Canvas draw for real, and
 * the GPUImage shadow lets filtering run without a GL context. Every helper reads the shared
 * activity field, so openEditor must have run first.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import drawing.StickerView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import model.SlideEntry;
import ph.talrolor.moviemaker.utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageEditingActivityTest.NoGlGPUImage.class)
public class ImageEditingActivityTest {

    // Robolectric has no EGL: the filtered bitmap is the input itself.
    @Implements(GPUImage.class)
    public static class NoGlGPUImage {
        /**
         * Handing back the same instance makes the filtered result identical to its input pixel
         * for pixel, and the recycle flag has no effect.
         */
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            return bitmap;
        }
    }

    /**
     * The slide's file on disk; a save overwrites it, so tests read their results from this path.
     */
    private File slide;
    private ImageEditingActivity activity;

    @Before
    public void openEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports OpenGL ES 2.0 (major version in the high 16 bits) through the shadowed
        // ActivityManager before the activity is built, so any GL support check made at creation
        // passes.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        slide = new File(context.getFilesDir(), "slide.jpg");
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A uniform grey of 136 in each channel gives the pixel assertions a known baseline, and
        // quality 100 keeps JPEG drift small.
        photo.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(slide)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The editor takes its input from these static fields, so they are reset before each
        // build; index 0 selects the single entry.
        AdUtils.slideEntries = new ArrayList<>();
        AdUtils.slideEntries.add(new SlideEntry(1, slide.getPath()));
        AdUtils.editImageIndex = 0;
        activity = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        // The test does not continue until the filter recycler and its adapter exist, so tests
        // that touch filters start from a populated list.
        waitFor(() -> activity.filterRecycler != null && activity.filterRecycler.getAdapter() != null);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for about 5 s (250 rounds of idling plus a 20 ms sleep) so background work can
        // post back to the main looper. The final idle and assert run even when the loop runs out,
        // which turns a timeout into a failure.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes straight to the view
        // without hit testing by its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Opens the draw panel and strokes horizontally from x=20 to x=300 at the given y, so a test
     * that samples (160, y) lands on the line.
     */
    private void drawLine(float y) {
        activity.drawButton.performClick();
        touch(activity.drawView, MotionEvent.ACTION_DOWN, 20, y);
        touch(activity.drawView, MotionEvent.ACTION_MOVE, 300, y);
        touch(activity.drawView, MotionEvent.ACTION_UP, 300, y);
    }

    private void slide(float fraction) {
        View bar = activity.adjustmentSeekBar;
        // Touches at the given fraction of the bar's width and at half its height. On a 1000 px
        // bar, for example, 0.9 taps x=900, and the bar sets its progress from that point.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f);
    }

    private void addText(String text) {
        activity.addTextButton.performClick();
        // Idling between steps lets the dialog show and the text change take effect before Save is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.stickerEditText.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        activity.textDialog.findViewById(R.id.btnSaveText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap saveAndRead() throws Exception {
        activity.saveButton.performClick();
        // A save counts as done only once the activity finishes. RESULT_OK, and editedImage
        // pointing at the same entry object, tell a real save apart from backing out.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(AdUtils.slideEntries.get(0), AdUtils.editedImage);
        return BitmapFactory.decodeFile(slide.getPath());
    }

    /** Picks the adjustment in the adjust panel, slides it to 90%, commits it and saves the slide. */
    private Bitmap saveAdjusted(View adjustment) throws Exception {
        // Idling after the pick lets the chosen adjustment set up the seek bar before slide()
        // reads its size.
        activity.adjustmentButton.performClick();
        adjustment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slide(0.9f);
        // This commits the adjustment in the panel; saveAndRead then saves the whole image.
        activity.saveEditButton.performClick();
        return saveAndRead();
    }

    @Test
    public void savedBrightnessBrightensTheWrittenSlide() throws Exception {
        Bitmap saved = saveAdjusted(activity.brightnessButton);
        // The written slide is a square as wide as the screen, whatever the 200×200 source size.
        int side = AdUtils.getScreenWidth(activity);
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
        // Grey's red channel is 136, so the centre must read above 176 after brightening.
        assertTrue(Color.red(saved.getPixel(side / 2, side / 2)) > Color.red(Color.GRAY) + 40);
    }

    @Test
    public void savedContrastKeepsGreyGrey() throws Exception {
        int side = AdUtils.getScreenWidth(activity);
        int pixel = saveAdjusted(activity.contrastButton).getPixel(side / 2, side / 2);
        // Contrast must not tint grey: at the centre, red and blue may differ by at most 8.
        assertEquals(Color.red(pixel), Color.blue(pixel), 8);
    }

    @Test
    public void adjustmentPanelReopensOnTheChosenValueAndBackDropsTheLiveOne() {
        // Saving saturation without moving the bar stores the midpoint, so the 0–512 bar reopens
        // on 256. Moving it to 90% and then closing must leave the stored 256 unchanged.
        activity.adjustmentButton.performClick();
        activity.saturationButton.performClick();
        activity.saveEditButton.performClick();
        activity.adjustmentButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(512, activity.adjustmentSeekBar.getMax());
        assertEquals(256, activity.adjustmentSeekBar.getProgress());

        slide(0.9f);
        activity.closeEditButton.performClick();
        assertEquals(256, activity.saturation);
    }

    @Test
    public void aFailedSaveKeepsTheEditorOpen() throws Exception {
        // A regular file named "blocked" becomes the parent of the save path, so the output cannot
        // be created and the save fails.
        File blocked = new File(slide.getParent(), "blocked");
        blocked.createNewFile();
        AdUtils.slideEntries.set(0, new SlideEntry(1, blocked + "/slide.jpg"));
        activity.saveButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        // A failed save shows a toast and leaves the editor open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paintAfterTheEraserDrawsInColourAgain() throws Exception {
        // The eraser is chosen and then a colour, so the stroke must be painted in colour rather
        // than erase.
        activity.drawButton.performClick();
        activity.eraserButton.performClick();
        activity.colorButton.performClick();
        drawLine(160);
        activity.saveEditButton.performClick();

        int pixel = saveAndRead().getPixel(160, 160);
        // Red above 200 with blue below 80 cannot come from the grey background, so the sampled
        // pixel lies on the painted stroke.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 80);
    }

    @Test
    public void savedStrokeIsInTheWrittenSlide() throws Exception {
        drawLine(160);
        activity.saveEditButton.performClick();

        int pixel = saveAndRead().getPixel(160, 160);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 80);
    }

    @Test
    public void closingTheDrawPanelRestoresTheSavedStrokes() {
        // Only the first stroke is committed; closing the panel after drawing the second must roll
        // back to one path.
        drawLine(100);
        activity.saveEditButton.performClick();
        drawLine(200);
        activity.closeEditButton.performClick();

        assertEquals(1, activity.drawView.getPathArr().size());
    }

    @Test
    public void backLeavesTheSlideUntouched() throws Exception {
        // The bytes are captured before editing so the test can show that backing out never
        // rewrites the file.
        byte[] before = Files.readAllBytes(slide.toPath());
        drawLine(160);
        activity.saveEditButton.performClick();
        activity.backButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(slide.toPath()));
    }

    @Test
    public void textStickerIsAddedAndDeleted() throws Exception {
        addText("Hello");

        // The new sticker is taken to be the container's last child.
        View sticker = activity.imageEditContainer.getChildAt(activity.imageEditContainer.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        // Maps the sticker's local origin through its private transformation matrix into view
        // coordinates, where its delete control sits. Touching there must remove the view, so
        // indexOfChild returns −1.
        float[] deleteIcon = {0, 0};
        ((Matrix) ReflectionHelpers.getField(sticker, "matrix")).mapPoints(deleteIcon);
        touch(sticker, MotionEvent.ACTION_DOWN, deleteIcon[0], deleteIcon[1]);

        assertEquals(-1, activity.imageEditContainer.indexOfChild(sticker));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textStickerIsDrawnAtTheTypedSize() {
        addText("Hello");
        Bitmap sticker = activity.stickerBitmap;
        // Under xhdpi, counts the rows that hold at least one dark pixel (red below 80), stopping
        // at the first hit in each row. That ink height must be positive and no taller than the
        // input's text size in pixels.
        int inkRows = 0;
        for (int y = 0; y < sticker.getHeight(); y++) {
            for (int x = 0; x < sticker.getWidth(); x++) {
                if (Color.red(sticker.getPixel(x, y)) < 80) {
                    inkRows++;
                    break;
                }
            }
        }
        assertTrue(inkRows + " rows", inkRows > 0 && inkRows <= activity.stickerEditText.getTextSize());
    }

    @Test
    public void filterTapHandsThatFilterAndThePhotoToGPUImage() throws Exception {
        // After the tap, the helper's private fields must hold the exact filter object at the
        // tapped adapter position and the editor's source bitmap.
        activity.addFilterButton.performClick();
        waitFor(() -> activity.filterRecycler.getChildCount() > 0);
        View item = activity.filterRecycler.getChildAt(0);
        item.performClick();

        int position = activity.filterRecycler.getChildAdapterPosition(item);
        assertSame(activity.filters.get(position), ReflectionHelpers.getField(activity.photoFilterHelper, "filter"));
        assertSame(activity.sourceBitmap, ReflectionHelpers.getField(activity.photoFilterHelper, "currentBitmap"));
    }
}
