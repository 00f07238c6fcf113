/*
 * Exercises movie export in PhotoMovieMakerActivity with real ffmpeg and ffprobe processes on the
 * host. Setup renders three 64×64 solid-colour JPEG slides and registers a MediaStore provider.
 * Each test sets the free space Robolectric reports, taps Save, fills in the name dialog, and
 * polls until a preview activity starts or the preparing dialog closes. export() then checks the
 * resulting media row and probes its streams, keeping the file path in video for frame-level
 * checks. AdUtils static fields carry slides and music between the test and the activity, which is
 * why setup resets them.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;

import mediastore.MediaStoreProvider;
import model.SlideEntry;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieExportTest {
    private PhotoMovieMakerActivity activity;
    /**
     * Path of the exported file, taken from its media row by export().
     */
    private String video;

    @Before
    public void slides() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The instance itself is discarded; the code below reads only AppStorage's static
        // directory fields.
        new AppStorage(RuntimeEnvironment.getApplication());
        AdUtils.slideEntries.clear();
        String[] colours = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            File slide = new File(AppStorage.tempDir, "slide" + i + ".jpg");
            // The lavfi color source renders one frame of flat colour, so the slides are red,
            // green and blue in entry order.
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + colours[i] + ":s=64x64",
                    "-frames:v", "1", slide.getPath());
            AdUtils.slideEntries.add(new SlideEntry(i + 1, slide.getPath()));
        }
        // There is no music unless a test sets it.
        AdUtils.musicPath = null;
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout and read fully before waitFor, so the child cannot block on
        // a full pipe. A non-zero exit fails the test with the captured output as its message.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the movie maker with the given free MiB on the data partition. */
    private void open(int freeMiB) {
        // Robolectric's StatFs uses 4096-byte blocks, so 256 blocks make one MiB. For example, 101
        // MiB registers 25,856 free and available blocks out of 1,048,576.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, freeMiB * 256, freeMiB * 256);
        activity = Robolectric.buildActivity(PhotoMovieMakerActivity.class).setup().get();
        idle();
    }

    /** Opens the movie maker with the given free MiB on the data partition and taps Save. */
    private void save(int freeMiB) {
        open(freeMiB);
        activity.findViewById(R.id.btnSave).performClick();
        idle();
    }

    /** Names the movie in dialog 2 and waits for the preview; returns the ffprobe stream types and sizes of the entry. */
    private String export() throws Exception {
        // Pressing OK with an empty name only turns the hint red. After "trip" is typed, the
        // counter reads 4 of a 30-character limit.
        Dialog input = ShadowDialog.getLatestDialog();
        EditText name = input.findViewById(R.id.edtInput);
        input.findViewById(R.id.btnOk).performClick();
        assertEquals(Color.RED, name.getCurrentHintTextColor());
        name.setText("trip");
        assertEquals("04/30", ((TextView) input.findViewById(R.id.txtCharCount)).getText().toString());
        input.findViewById(R.id.btnOk).performClick();
        // The second OK leaves a progress dialog showing, with its percentage text.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.perTxt));
        Intent preview = null;
        // Polls for up to about 60 s (600 × 100 ms), idling the looper each round, until the
        // encode starts the preview.
        for (int i = 0; i < 600 && preview == null; i++) {
            idle();
            Thread.sleep(100);
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(AdUtils.mediaUri.toString(), preview.getStringExtra("videopath"));
        assertTrue(activity.isFinishing());
        // The preview receives the media URI, and its row must be published (is_pending 0) as
        // trip.mp4 under DCIM/Movie Maker.
        Cursor row = activity.getContentResolver().query(AdUtils.mediaUri,
                new String[]{"_data", "is_pending", "_display_name", "relative_path"}, null, null, null);
        assertTrue(row.moveToFirst());
        String data = video = row.getString(0);
        assertEquals(0, row.getInt(1));
        assertEquals("trip.mp4", row.getString(2));
        assertEquals("DCIM/Movie Maker", row.getString(3));
        row.close();
        // Neither the copy in the export directory nor the overlay image may be left behind.
        assertFalse(new File(AdUtils.exportDirPath, "trip.mp4").exists());
        assertFalse(new File(AppStorage.appDir, "overlay.png").exists());
        // Prints one CSV line per stream as codec_type,width,height, for example "video,320,320".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", data);
    }

    /** Names the movie "trip" and waits for the preparing dialog to close; returns the activity started then, if any. */
    private Intent nameAndWait() throws Exception {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edtInput)).setText("trip");
        input.findViewById(R.id.btnOk).performClick();
        Dialog preparing = ShadowDialog.getLatestDialog();
        // Waits up to about 60 s for the preparing dialog to close, then returns whatever activity
        // was started, or null if none was.
        for (int i = 0; i < 600 && preparing.isShowing(); i++) {
            idle();
            Thread.sleep(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFailedEncodingClosesThePreparingDialogAndSaysSo() throws Exception {
        // The file is never written, but the media player shadow reports it as 10 s long, so it is
        // taken as music. The run must then end with no activity started and with the failure
        // toast.
        File gone = new File(AppStorage.tempMusicDir, "gone.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gone.getPath()), new MediaInfo(10000, 0));
        AdUtils.musicPath = gone.getPath();
        AdUtils.musicDuration = 10000;
        save(500);
        assertNull(nameAndWait());
        assertEquals("The video could not be made", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCopyIntoTheGalleryKeepsTheVideo() throws Exception {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "media").createNewFile(); // the media store cannot make the entry's file
        save(101);
        // Even when the copy fails, the preview still starts and the encoded video stays in the
        // export directory with content.
        assertNotNull(nameAndWait());
        assertTrue(new File(AdUtils.exportDirPath, "trip.mp4").length() > 0);
    }

    @Test
    public void savesThreeSlidesAsPlayableVideoInTheMediaStore() throws Exception {
        // 101 MiB passes the space check that 100 MiB fails.
        save(101);
        String streams = export();
        assertTrue(streams, streams.contains("video"));
        assertFalse(streams, streams.contains("audio"));
    }

    @Test
    public void savesTheMusicIntoTheVideo() throws Exception {
        File mp3 = new File(AppStorage.tempMusicDir, "song.mp3");
        // A 10 s, 440 Hz tone is encoded to MP3, and the shadow is given its duration so the
        // player reports it.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", mp3.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new MediaInfo(10000, 0));
        AdUtils.musicPath = mp3.getPath();
        AdUtils.musicDuration = 10000;
        save(500);
        String streams = export();
        assertTrue(streams, streams.contains("video"));
        assertTrue(streams, streams.contains("audio"));
        // Music is cleared from AdUtils once the export finishes.
        assertNull(AdUtils.musicPath);
    }

    @Test
    public void savesASquareVideoWithThePhotosInsideTheChosenFrameAndOneWatermark() throws Exception {
        open(500);
        activity.findViewById(R.id.btn_frame).performClick();
        RecyclerView frames = activity.findViewById(R.id.rcVw_frames);
        PhotoMovieMakerActivityTest.waitFor(() -> frames.getAdapter() != null);
        PhotoMovieMakerActivityTest.row(frames, 2).findViewById(R.id.flGridRowCell).performClick(); // f3, green
        // Waiting until the frame image has a drawable makes sure the chosen frame is applied
        // before Save.
        PhotoMovieMakerActivityTest.waitFor(() -> ((ImageView) activity.findViewById(R.id.imgFrame)).getDrawable() != null);
        activity.findViewById(R.id.btnSave).performClick();
        idle();
        String streams = export();
        // The frame makes the video stream square at 320×320.
        assertTrue(streams, streams.contains("video,320,320"));

        File still = new File(AppStorage.tempDir, "still.png");
        // Grabs one frame at half a second in; inside the frame at (160, 200), the red first slide
        // must show.
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", "0.5", "-i", video, "-frames:v", "1", still.getPath());
        Bitmap picture = BitmapFactory.decodeFile(still.getPath());
        int photo = picture.getPixel(160, 200);
        assertTrue(Integer.toHexString(photo), Color.red(photo) > 200 && Color.green(photo) < 80);
        // The frame's border, where the preview shows its watermark: ffmpeg's alone starts at 40:40.
        int border = picture.getPixel(40, 20);
        assertTrue(Integer.toHexString(border), Color.green(border) > 150 && Color.red(border) < 100 && Color.blue(border) < 100);
    }

    @Test
    public void tooLittleSpaceShowsTheStorageDialogAndRecordsNothing() throws Exception {
        // 100 MiB is too little: a storage dialog with a Cancel button shows, and neither
        // input.mp4 nor any video row is created.
        save(100);
        AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(storage.isShowing());
        assertEquals(activity.getString(R.string.cancel), storage.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/DCIM/Movie Maker/input.mp4").exists());
        Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
