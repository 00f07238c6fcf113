/*
 * Drives PhotoMovieMakerActivity through its editing panels: music, frames, filters, transitions,
 * durations, text and drawable stickers, and the back button. Five slide entries point at files
 * that are never written, and the activity is built through setup and kept in a controller so
 * tests can pause and resume it. The main looper is idled after each click so posted work runs
 * before assertions. Private fields such as moviePlayer, movieSource and renderer are read by
 * reflection to check what the activity built. The static idle, waitFor and row helpers are shared
 * with MovieExportTest. Music tests set up a MediaStore provider and MediaPlayer shadow data
 * before opening the music panel, because the panel reads them when it loads.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.ui.media.MusicPickerFragment;
import app.ui.media.SongAdapter;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import filter.GrayFilter;
import mediastore.MediaStoreProvider;
import model.SlideEntry;
import movie.MoviePlayer;
import movie.MovieSource;
import ph.talrolor.moviemaker.stickerView.StickerView;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class PhotoMovieMakerActivityTest {
    /**
     * Kept so tests can pause and resume the same activity.
     */
    private ActivityController<PhotoMovieMakerActivity> controller;
    private PhotoMovieMakerActivity activity;

    @Before
    public void launch() {
        new AppStorage(RuntimeEnvironment.getApplication());
        AdUtils.slideEntries.clear();
        for (int i = 0; i < 5; i++) {
            // The five entries drive the movie length assertions; the files themselves are never
            // created.
            AdUtils.slideEntries.add(new SlideEntry(i + 1, AppStorage.tempDir + "/slide" + i + ".jpg"));
        }
        AdUtils.musicPath = null;
        controller = Robolectric.buildActivity(PhotoMovieMakerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles for up to about 4 s (200 × 20 ms). Unlike the editor test's helper, there is no
        // final idle before the assert.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on type itself, so callers must pass the
        // declaring class, for example GLSurfaceMovieRenderer for movieFilter.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MoviePlayer player() throws Exception {
        return (MoviePlayer) field(PhotoMovieMakerActivity.class, activity, "moviePlayer");
    }

    private void click(int id) {
        // Idling after every click lets handlers posted by the click run before the test inspects
        // the views.
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int listId, int position) {
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1200×1200 makes the RecyclerView bind holders for
        // the rows that fit. findViewHolderForAdapterPosition returns null for a position that was
        // not laid out, so a row beyond that area would throw here.
        int spec = View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 1200, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void opensPlayingAndTogglesPlaybackAndPausesWithTheActivity() throws Exception {
        // The movie plays as soon as it opens, and the play/pause icon stays hidden until its
        // layout is tapped.
        assertTrue(player().isPlaying());
        ImageView icon = activity.findViewById(R.id.imgPlayPause);
        assertEquals(View.GONE, icon.getVisibility());
        click(R.id.rLayout_playPause);
        assertEquals(View.VISIBLE, icon.getVisibility());

        click(R.id.imgPlayPause);
        assertFalse(player().isPlaying());
        // While paused, the icon shows the play drawable, and the same icon toggles playback back
        // on.
        assertEquals(R.drawable.icon_play_music, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.imgPlayPause);
        assertTrue(player().isPlaying());

        // Lifecycle pause stops playback, and resume restarts it.
        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void transitionTapRebuildsTheMovieAtTheOneSecondPreset() throws Exception {
        click(R.id.btn_transfer);
        row(R.id.rcVw_transfer, 2).performClick(); // Gradient
        idle();
        assertEquals(400, ((MovieSource) field(PhotoMovieMakerActivity.class, activity, "movieSource")).getSlideDuration());
        // Gradient must set a slide duration of 400 on the source, while the length label reads 5
        // sec for the five slides.
        assertEquals("Movie Length : 5 sec.", text(R.id.txtMovieLength));
        assertTrue(player().isPlaying());
    }

    @Test
    public void frameTapSetsTheOverlayAndWritesItAndTheFirstClearsIt() throws Exception {
        click(R.id.btn_frame);
        final RecyclerView frames = activity.findViewById(R.id.rcVw_frames);
        waitFor(() -> frames.getAdapter() != null);
        // Deleting any old frames.png first makes the length check wait for a fresh write caused
        // by this tap.
        File written = new File(AppStorage.tempMusicDir, "frames.png");
        written.delete();
        row(R.id.rcVw_frames, 1).findViewById(R.id.flGridRowCell).performClick();
        waitFor(() -> written.length() > 0);
        ImageView frame = activity.findViewById(R.id.imgFrame);
        assertNotNull(((BitmapDrawable) frame.getDrawable()).getBitmap());

        // Row 0 removes the frame: the image view keeps a BitmapDrawable, but its bitmap is null.
        row(R.id.rcVw_frames, 0).findViewById(R.id.flGridRowCell).performClick();
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void filterTapSetsTheRendererFilterAndRestarts() throws Exception {
        click(R.id.btn_filter);
        // Playback is paused first so the assertion below shows that the filter tap restarts it.
        click(R.id.imgPlayPause);
        row(R.id.rcVw_filter, 1).performClick(); // BlackWhite
        idle();
        // movieFilter is declared on GLSurfaceMovieRenderer, so the lookup goes in two steps
        // through the activity's renderer field.
        assertTrue(field(GLSurfaceMovieRenderer.class, field(PhotoMovieMakerActivity.class, activity, "renderer"), "movieFilter") instanceof GrayFilter);
        assertTrue(player().isPlaying());
    }

    @Test
    public void durationButtonsSetTheSlideTimeAndThawHasItsOwnPanel() throws Exception {
        click(R.id.btn_duration);
        // The "three" button sets slides to 2000 ms, shows the threep drawable and the 13 sec
        // length, and keeps the movie playing.
        click(R.id.three);
        assertEquals(2000, AdUtils.slideDuration);
        assertEquals("Movie Length : 13 sec.", text(R.id.txtMovieLength));
        assertEquals(R.drawable.threep, shadowOf(((ImageView) activity.findViewById(R.id.three)).getDrawable()).getCreatedFromResId());
        assertTrue(player().isPlaying());

        click(R.id.btn_transfer);
        // After Thaw is chosen, the duration button opens the child panel and hides the parent
        // one.
        row(R.id.rcVw_transfer, 4).performClick(); // Thaw
        click(R.id.btn_duration);
        assertEquals(View.GONE, visibility(R.id.parentDuration));
        assertEquals(View.VISIBLE, visibility(R.id.childDuration));
    }

    @Test
    public void textDialogAddsATextStickerAndTheFontStripChangesIt() {
        click(R.id.btn_textSticker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding with empty text only shows the toast.
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter some text message for video", ShadowToast.getTextOfLatestToast());

        EditText input = dialog.findViewById(R.id.edt_textMsg);
        input.setText("Hello");
        dialog.findViewById(R.id.btn_add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ((StickerView) activity.findViewById(R.id.stickerView)).getStickerCount());

        // Row 1 of the font strip must change the typeface of the dialog's input field.
        Typeface before = input.getTypeface();
        row(R.id.rcVw_fonts, 1).performClick();
        assertNotEquals(before, input.getTypeface());
    }

    @Test
    public void touchesSelectAndDragAStickerAndEmptySpaceUnselects() {
        click(R.id.btn_textSticker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_textMsg)).setText("Hi");
        dialog.findViewById(R.id.btn_add).performClick();
        StickerView stickers = activity.findViewById(R.id.stickerView);
        // The sticker view's centre is captured first; back then hides the text panel.
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.layout_textStickers));

        // Dragging 100 px to the right moves the sticker, so a later tap at the old centre hits
        // empty space and leaves the panel hidden. A tap at the new position selects the sticker
        // and reopens the panel.
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(stickers, MotionEvent.ACTION_UP, x + 100, y);
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.GONE, visibility(R.id.layout_textStickers));

        touch(stickers, MotionEvent.ACTION_DOWN, x + 100, y);
        touch(stickers, MotionEvent.ACTION_UP, x + 100, y);
        assertEquals(View.VISIBLE, visibility(R.id.layout_textStickers));
    }

    @Test
    public void stickerTapAddsADrawableSticker() {
        click(R.id.btn_stickers);
        // Row 0 adds one drawable sticker and closes the sticker panel.
        row(R.id.rcVw_stickers, 0).performClick();
        assertEquals(1, ((StickerView) activity.findViewById(R.id.stickerView)).getStickerCount());
        assertEquals(View.GONE, visibility(R.id.layout_stickers));
    }

    @Test
    public void backClosesAPanelFirstThenAsksBeforeGoingHome() {
        click(R.id.btn_transfer);
        // The first back only closes the open panel and shows no dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.layout_transfer));
        assertNull(ShadowDialog.getLatestDialog());

        // The second back shows the exit dialog; cancelling dismisses it and keeps the activity
        // open.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_cancelExit).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The third back must show the same dialog object again, because its exit button is
        // clicked through the earlier reference. Exiting starts HomeScreen and finishes the
        // activity.
        activity.onBackPressed();
        exit.findViewById(R.id.btn_exit).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapAboveTheMusicPanelHidesIt() {
        click(R.id.btn_music);
        click(R.id.btnAddMusic);
        assertEquals(View.VISIBLE, visibility(R.id.layout_musicPanelWindow));
        click(R.id.musicTap);
        // Advances the looper clock by one second so delayed hiding work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(R.id.layout_musicPanelWindow));
    }

    @Test
    public void musicPanelListsSearchesPreviewsAndAppliesTheSongThenRemovesIt() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A three-byte file inserted with a 60 s duration, plus an empty alpha.mp3 in the music
        // folder with 20 s metadata, give the list two songs.
        File song = new File(AppStorage.appDir, "beat.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        ContentValues values = new ContentValues();
        values.put("_data", song.getPath());
        values.put("duration", 60000);
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File folderSong = new File(AppStorage.musicDir, "alpha.mp3");
        folderSong.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(folderSong.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // The preview opens the song through a URI built from its path, so shadow data must be
        // registered for exactly that source.
        DataSource source = DataSource.toDataSource(activity, Uri.parse(song.getPath()));
        ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(60000, 0));
        // The preview reads getDuration before setDataSource: Android gives 0, the shadow throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.doSetDataSource(source);
            shadow.setState(ShadowMediaPlayer.State.IDLE);
        });
        // Applying a song copies it to this path, and registering 30 s for the copy lets the test
        // check the player bar's max.
        File copy = new File(AppStorage.tempMusicDir, "mymusic.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new MediaInfo(30000, 0));

        click(R.id.btn_music);
        click(R.id.btnAddMusic);
        assertEquals(View.VISIBLE, visibility(R.id.layout_musicPanelWindow));
        View panel = activity.findViewById(R.id.musicPager);
        panel.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 320, 400); // the pager adds its fragment on layout
        // The list is read through the fragment's static instance once layout has added the
        // fragment.
        final RecyclerView list = MusicPickerFragment.instance.getView().findViewById(R.id.rcMusicList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        ((SearchView) MusicPickerFragment.instance.getView().findViewById(R.id.searchbar)).setQuery("BE", true);
        // Only beat.mp3 remains after "BE" is submitted, so the search ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("beat.mp3", ((TextView) preview.findViewById(R.id.musicTitle)).getText().toString());
        assertTrue(SongAdapter.player.isPlaying());
        // The preview's control pauses SongAdapter's shared player. Back then closes the dialog,
        // and no message 0 may stay queued on the adapter's handler.
        preview.findViewById(R.id.playpuse).performClick();
        assertFalse(SongAdapter.player.isPlaying());
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(preview.isShowing());
        assertFalse(((Handler) field(SongAdapter.class, list.getAdapter(), "handler")).hasMessages(0));

        row(list, 0).performClick();
        // Adding from the preview copies the three bytes to mymusic.mp3, sets the name and path,
        // and shows the player bar with the copy's 30 s as its max.
        preview.findViewById(R.id.addMusic).performClick();
        waitFor(() -> visibility(R.id.llMusicPlayerLayout) == View.VISIBLE);
        assertEquals("beat.mp3", AdUtils.musicName);
        assertEquals(copy.getPath(), AdUtils.musicPath);
        assertEquals(3, copy.length());
        assertEquals("beat.mp3", text(R.id.txtMName));
        assertEquals(30000, ((SeekBar) activity.findViewById(R.id.sldMpPlayer)).getMax());

        // Removing the music clears the path and hides the bar. The row's own add button then
        // applies the song again without opening a preview.
        click(R.id.llremoveMusic);
        assertNull(AdUtils.musicPath);
        assertEquals(View.GONE, visibility(R.id.llMusicPlayerLayout));
        row(list, 0).findViewById(R.id.btnAMusic).performClick();
        waitFor(() -> visibility(R.id.llMusicPlayerLayout) == View.VISIBLE);
    }

    @Test
    public void musicPanelAddsSongsOnTheMainThreadAndSkipsOnesItCannotRead() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // gone.mp3 is never written and its source throws when loaded, while untagged.mp3 has no
        // duration metadata.
        File gone = new File(AppStorage.appDir, "gone.mp3");
        ContentValues values = new ContentValues();
        values.put("_data", gone.getPath());
        values.put("duration", 60000);
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(gone.getPath())), new IOException("unreadable"));
        // Every new player starts on a 1 s source, so getDuration has an answer before
        // setDataSource is called.
        DataSource any = DataSource.toDataSource("any");
        ShadowMediaPlayer.addMediaInfo(any, new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.doSetDataSource(any); // so getDuration before setDataSource gives a value
            shadow.setState(ShadowMediaPlayer.State.IDLE);
        });
        new File(AppStorage.musicDir, "untagged.mp3").createNewFile(); // no duration metadata
        // The paused executor holds AsyncTask background work until runAll, so the test can step
        // between background and main-thread work.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        click(R.id.btn_music);
        click(R.id.btnAddMusic);
        View panel = activity.findViewById(R.id.musicPager);
        panel.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 320, 400);
        RecyclerView list = MusicPickerFragment.instance.getView().findViewById(R.id.rcMusicList);
        // Two rounds of background work run with one idle between them. One song is listed before
        // the last idle and two after it, so songs are added through the main looper.
        background.runAll();
        idle();
        background.runAll();
        assertEquals(1, list.getAdapter().getItemCount());
        idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the second row opens no preview dialog at all.
        row(list, 1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
