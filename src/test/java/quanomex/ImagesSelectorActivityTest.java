/*
 * Drives the photo picker against a Robolectric media store that the tests fill themselves. Each
 * test inserts PNG files as MediaStore rows, launches ImagesSelectorActivity and waits for its
 * asynchronous load to fill the static ImageSelection.images list. It then taps grid cells, the
 * folder popup, Next or Back. Selection state lives in two static collections,
 * ImageSelection.paths and AdUtils.selectedImages, which the tests both read and fill directly.
 * Next turns the selection into slide files listed in AdUtils.slideEntries and opens
 * ArrangeImageScreen.
 */
package quanomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import mediastore.MediaStoreProvider;
import model.SlideEntry;
import models.ImageSelection;
import ph.talrolor.moviemaker.ArrangeImageScreen;
import ph.talrolor.moviemaker.ExApplication;
import ph.talrolor.moviemaker.HomeScreen;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;
import selector.SelectorConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesSelectorActivityTest {
    /**
     * Absolute paths of the two seeded photos, set by seedTwoFolders and compared with the paths
     * the activity lists and selects.
     */
    private String red;
    private String blue;

    /**
     * Runs before each test. It routes MediaStore inserts and queries to MediaStoreProvider, and
     * it resets the static minimum image size to 0 so the tiny seeded PNGs pass any size filter.
     */
    @Before
    public void seed() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        new AppStorage(RuntimeEnvironment.getApplication());
        SelectorConfig.minImageSize = 0;
    }

    /**
     * Camera gets the later DATE_ADDED (200 against 100), and listsAllPhotosThenOneFolder expects
     * it first, so the list runs newest first.
     */
    private void seedTwoFolders() throws Exception {
        red = photo("Camera", Color.RED, 200);
        blue = photo("Trips", Color.BLUE, 100);
    }

    /**
     * Writes a 40x30 PNG to files/DCIM/<folder>/<folder>.png and inserts a matching row; the popup
     * later labels the folder by that directory name, as "Trips (1)" shows. SIZE is the real file
     * length, which callerSeedsTheSelectionAndBoundsTheFileSize overwrites for one row.
     */
    private String photo(String folder, int color, long date) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, folder + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.DATE_ADDED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /**
     * Runs up to 200 rounds of main-looper idle plus a 20 ms sleep, about four seconds, and stops
     * early once done is true. The closing idle runs callbacks posted during the last round. It
     * never fails on a timeout; callers assert afterwards.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImagesSelectorActivity launch(int photos) throws InterruptedException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ImagesSelectorActivity.class), photos);
    }

    /**
     * setup() runs the lifecycle but the photo load finishes later, so the helper waits for the
     * static list to reach photos entries and then requires exactly that many. With photos 0 the
     * wait ends at once.
     */
    private ImagesSelectorActivity launch(Intent intent, int photos) throws InterruptedException {
        ImagesSelectorActivity activity = Robolectric.buildActivity(ImagesSelectorActivity.class, intent).setup().get();
        idleUntil(() -> ImageSelection.images.size() >= photos);
        assertEquals(photos, ImageSelection.images.size());
        return activity;
    }

    /**
     * The grid is measured and laid out at 480x800 by hand so that view holders exist for the
     * tapped positions. findViewHolderForAdapterPosition gives null for a position with no
     * laid-out holder, and the click would then throw NullPointerException.
     */
    private static void tap(ImagesSelectorActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.image_recycerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Text of the selection counter, for example "Selected (1)".
     */
    private static String count(ImagesSelectorActivity activity) {
        return ((TextView) activity.findViewById(R.id.selText)).getText().toString();
    }

    @Test
    public void listsAllPhotosThenOneFolder() throws Exception {
        seedTwoFolders();
        ImagesSelectorActivity activity = launch(2);
        assertEquals(red, ImageSelection.images.get(0).path);
        assertEquals(blue, ImageSelection.images.get(1).path);
        Button folderButton = activity.findViewById(R.id.selector_image_folder_button);
        assertEquals("All Images", folderButton.getText().toString());

        // Position 2 in the popup is the Trips entry with its photo count. Picking it filters the
        // list to that folder, renames the button and dismisses the popup.
        folderButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals("Trips (1)", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        list.performItemClick(null, 2, 2);

        assertEquals("Trips", folderButton.getText().toString());
        assertEquals(1, ImageSelection.images.size());
        assertEquals(blue, ImageSelection.images.get(0).path);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.image_recycerview)).getAdapter().getItemCount());
        assertFalse(popup.isShowing());
    }

    @Test
    public void selectionCountsAndStopsAtTheMaximum() throws Exception {
        seedTwoFolders();
        ImagesSelectorActivity activity = launch(2);
        // Selecting a photo stores a SlideEntry that carries the media row's id and the file path.
        tap(activity, 0);
        assertEquals("Selected (1)", count(activity));
        assertEquals(red, AdUtils.selectedImages.get(0).path);
        assertEquals(ImageSelection.images.get(0).id, AdUtils.selectedImages.get(0).id);

        // Adds 79 fake entries to both static collections, so together with red the selection
        // holds 80, the maximum.
        for (int i = 1; i < 80; i++) {
            ImageSelection.paths.add("/x/" + i);
            AdUtils.selectedImages.add(new SlideEntry(1000 + i, "/x/" + i));
        }
        // The refused tap shows the toast and still refreshes the counter, which now counts the 80
        // hand-added entries. Blue is not added.
        tap(activity, 1);
        assertEquals("You can select up to 80 images", ShadowToast.getTextOfLatestToast());
        assertEquals("Selected (80)", count(activity));
        assertFalse(ImageSelection.paths.contains(blue));

        // Tapping a selected photo deselects it and removes it from both collections, so 80
        // becomes 79.
        tap(activity, 0);
        assertEquals("Selected (79)", count(activity));
        assertEquals(79, AdUtils.selectedImages.size());
        assertFalse(ImageSelection.paths.contains(red));
    }

    @Test
    public void callerSeedsTheSelectionAndBoundsTheFileSize() throws Exception {
        seedTwoFolders();
        // Blue's row gets SIZE 5000 while red keeps its real, much smaller length. With a minimum
        // of 1000 from the intent only blue is listed, and the initial-selection extra marks it as
        // selected.
        ContentValues big = new ContentValues();
        big.put(MediaStore.Images.Media.SIZE, 5000);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, big, MediaStore.Images.Media.DATA + "=?", new String[]{blue});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesSelectorActivity.class)
                .putExtra("selector_min_image_size", 1000)
                .putStringArrayListExtra("selector_initial_selected_list", new ArrayList<>(Arrays.asList(blue)));
        ImagesSelectorActivity activity = launch(intent, 1);

        assertEquals(blue, ImageSelection.images.get(0).path);
        assertEquals("Selected (1)", count(activity));
    }

    @Test
    public void nextExportsOneSlidePerPhotoAndOpensArrange() throws Exception {
        seedTwoFolders();
        ImagesSelectorActivity activity = launch(2);
        tap(activity, 0);
        tap(activity, 1);
        activity.findViewById(R.id.btnNext).performClick();
        // Next shows a dialog while the slides are written, and the activity finishes once they
        // are done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArrangeImageScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(2, AdUtils.slideEntries.size());
        // Slides follow selection order, red then blue. Each must be a screen-sized image in
        // tempMusicDir whose centre matches the source colour within 8 per channel, which allows
        // for resampling and encoding loss.
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            File slide = new File(AdUtils.slideEntries.get(i).path);
            assertEquals(AppStorage.tempMusicDir, slide.getParentFile());
            Bitmap bitmap = BitmapFactory.decodeFile(slide.getPath());
            assertEquals(ExApplication.screenWidth, bitmap.getWidth());
            assertEquals(ExApplication.screenHeight, bitmap.getHeight());
            int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            assertTrue(Math.abs(Color.red(centre) - Color.red(colors[i])) < 8);
            assertTrue(Math.abs(Color.blue(centre) - Color.blue(colors[i])) < 8);
        }
    }

    @Test
    public void aPhotoThatCannotBeReadIsDroppedAndTheNextOneIsStillExported() throws Exception {
        seedTwoFolders();
        // Three bytes replace red's PNG so it cannot be decoded. Its media row stays, so it is
        // still listed and selectable.
        Files.write(new File(red).toPath(), new byte[]{1, 2, 3});
        ImagesSelectorActivity activity = launch(2);
        tap(activity, 0);
        tap(activity, 1);
        activity.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> activity.isFinishing());

        // The unreadable photo is dropped from the selection and gives no slide, while blue is
        // still exported.
        assertEquals(1, AdUtils.selectedImages.size());
        assertEquals(blue, AdUtils.selectedImages.get(0).path);
        assertEquals(1, AdUtils.slideEntries.size());
    }

    @Test
    public void nextWithNothingSelectedShowsTheToast() throws Exception {
        // No photos are seeded, so nothing can be selected before Next.
        ImagesSelectorActivity activity = launch(0);
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select at least one or more images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backReturnsHome() throws Exception {
        ImagesSelectorActivity activity = launch(0);
        activity.findViewById(R.id.selector_button_back).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
