/*
 * Robolectric tests of the song picker screen against a fake media store. Before each test the
 * store is seeded with four audio rows, and the fake media player is told how to play one of them.
 * The tests cover which rows are listed and in what order, prefix filtering with a clear button,
 * filtering typed before loading ends, and the player dialog's play, pause and seek. They also
 * cover timer cleanup, a song that fails to prepare, and passing the chosen song to an open movie
 * maker. Results are read from AdUtils static fields shared with the app.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mediastore.MediaStoreProvider;
import model.SlideEntry;
import ph.talrolor.moviemaker.utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class AddMusicActivityTest {
    /**
     * Row URIs kept to check the paths the screen stores and to give the fake player per-song
     * behavior.
     */
    Uri beach;
    Uri bells;

    @Before
    public void seedSongs() {
        // Serves the "media" authority, so resolver inserts and queries on MediaStore URIs reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Added dates are 100, 300, 200 and 400. The .wav row has the newest date, yet only the
        // three mp3 rows are expected, ordered Beach (300), Bells (200), Angels (100).
        song("Angels.mp3", 100, 65000);
        beach = song("Beach.mp3", 300, 185000);
        bells = song("Bells.mp3", 200, 9000);
        song("Birds.wav", 400, 1000);
        // The fake player can prepare only data sources it was given info for. Beach gets a
        // duration of 185000 and no preparation delay, which is why the play test uses row 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beach.toString()),
                new ShadowMediaPlayer.MediaInfo(185000, 0));
    }

    /**
     * Inserts one audio row with path, added date and duration, and returns the new row's URI.
     */
    Uri song(String name, long added, long duration) {
        ContentValues v = new ContentValues();
        v.put("_data", "/sdcard/Music/" + name);
        v.put("date_added", added);
        v.put("duration", duration);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Songs load off the main thread, so this polls up to 100 times with 20 ms sleeps, about 2 s,
     * idling the main looper until an adapter is set. The explicit measure and layout create the
     * view holders that findViewHolderForAdapterPosition needs.
     */
    static RecyclerView loadedList(AddMusicActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rcMusicList);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The row must already be laid out, or the view holder lookup returns null.
     */
    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void listsMp3SongsNewestFirstAndBackFinishesWithResultZero() throws Exception {
        AddMusicActivity activity = Robolectric.setupActivity(AddMusicActivity.class);
        RecyclerView list = loadedList(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Beach.mp3", rowText(list, 0, R.id.txtMname));
        // 185000 ms is 185 s, which is 3 minutes 5 seconds, shown as "00:03:05".
        assertEquals("00:03:05", rowText(list, 0, R.id.txtMdurattion));
        assertEquals("Bells.mp3", rowText(list, 1, R.id.txtMname));
        assertEquals("Angels.mp3", rowText(list, 2, R.id.txtMname));

        activity.onBackPressed();
        // A result code of 0 is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingFiltersByPrefixAndClearShowsAllAgain() throws Exception {
        AddMusicActivity activity = Robolectric.setupActivity(AddMusicActivity.class);
        RecyclerView list = loadedList(activity);
        EditText name = activity.findViewById(R.id.edtMname);
        ImageView clear = activity.findViewById(R.id.btnClear);

        // The prefix "Be" keeps Beach and Bells and drops Angels, and the search icon turns into
        // the close icon.
        name.setText("Be");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.close_ic, shadowOf(clear.getDrawable()).getCreatedFromResId());

        // Clearing empties the field, restores all three rows and puts the search icon back.
        clear.performClick();
        assertEquals("", name.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(R.drawable.search, shadowOf(clear.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textTypedWhileSongsLoadFiltersThemOnceLoaded() throws Exception {
        // The paused executor holds AsyncTask background work, so the text is typed before loading
        // finishes. runAll then finishes the load, and a count of 2 shows the pending filter was
        // applied to the loaded rows.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AddMusicActivity activity = Robolectric.setupActivity(AddMusicActivity.class);
        ((EditText) activity.findViewById(R.id.edtMname)).setText("Be");
        background.runAll();
        assertEquals(2, loadedList(activity).getAdapter().getItemCount());
    }

    @Test
    public void playButtonPlaysPausesAndSeeksTheSongInThePlayerDialog() throws Exception {
        // The controller is kept so the lifecycle can be driven to destroy at the end.
        ActivityController<AddMusicActivity> controller = Robolectric.buildActivity(AddMusicActivity.class).setup();
        AddMusicActivity activity = controller.get();
        RecyclerView list = loadedList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMPlay).performClick();

        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals("Beach.mp3", ((TextView) player.findViewById(R.id.musicTitle)).getText().toString());
        // Tapping play stores the tapped row's URI in AdUtils.songPath.
        assertEquals(beach.toString(), AdUtils.songPath);
        SeekBar seek = player.findViewById(R.id.sldFMpPlayer);
        // The seek bar's maximum equals the registered duration of 185000.
        assertEquals(185000, seek.getMax());

        // 2050 ms of looper time; the extra 50 ms lets the update due at 2 s run, so the clock
        // reads "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals("00:02", ((TextView) player.findViewById(R.id.curr_time)).getText().toString());

        ImageView playPause = player.findViewById(R.id.playpuse);
        // After this tap three more seconds pass with the clock still at "00:02", which shows
        // playback paused.
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("00:02", ((TextView) player.findViewById(R.id.curr_time)).getText().toString());
        assertEquals(R.drawable.icon_pause_song, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Calls the seek listener directly as a user change to 60000 ms; the next tap resumes, and
        // 150 ms later the clock reads "01:00".
        activity.onProgressChanged(seek, 60000, true);
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("01:00", ((TextView) player.findViewById(R.id.curr_time)).getText().toString());

        controller.pause().stop().destroy();
        // After destroy no time update is still queued on the handler.
        assertFalse(activity.mHandler.hasCallbacks(activity.mUpdateTimeTask));
    }

    @Test
    public void aSongThatCannotBePreparedIsNotPlayed() throws Exception {
        // An IOException registered for Bells makes its preparation fail; Bells is row 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bells.toString()), new IOException("unreadable"));
        AddMusicActivity activity = Robolectric.setupActivity(AddMusicActivity.class);
        RecyclerView list = loadedList(activity);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnMPlay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Needs the real PhotoMovieMakerActivity.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addHandsTheSongToTheOpenMovieMaker() throws Exception {
        // AdUtils.slideEntries is static and outlives tests, so it is cleared and refilled with
        // two real 64×64 JPEGs that PhotoMovieMakerActivity can load.
        AdUtils.slideEntries.clear();
        for (int i = 0; i < 2; i++) {
            File slide = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slide" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(slide)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            AdUtils.slideEntries.add(new SlideEntry(i, slide.getPath()));
        }
        // The maker is started first so it is already open when a song is added.
        PhotoMovieMakerActivity maker = Robolectric.setupActivity(PhotoMovieMakerActivity.class);
        AddMusicActivity activity = Robolectric.setupActivity(AddMusicActivity.class);
        RecyclerView list = loadedList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAMusic).performClick();

        assertEquals("Beach.mp3", AdUtils.musicName);
        assertEquals(beach.toString(), AdUtils.musicPath);
        // The maker's own label changes, so the add button reaches the open maker instance, not
        // only the static fields.
        assertEquals("Beach.mp3", maker.musicNameText.getText().toString());
    }
}
