/*
 * Runs the photo-slideshow editor: it turns the image paths in AdUtils.slideEntries into a looping
 * GL preview, lets the user change transition, slide duration, filter, frame, stickers, text and
 * music, and then exports a video. Most editor choices live in static AdUtils fields
 * (slideDuration, musicPath, musicStart, outputPath, overlayPath), which the preview, the recorder
 * and the ffmpeg step all read. Every edit that changes timing or look stops moviePlayer, rebuilds
 * movieSource from the same photo source and restarts playback once prepared. Export runs in a
 * fixed order: VideoRecorder renders a temporary MP4, the frame and sticker layers are saved as
 * one PNG overlay, ffmpeg merges video, overlay, watermark and music into AdUtils.outputPath, and
 * ExportVideoTask publishes the result and opens VideoPreviewActivity.
 */
package ph.talrolor.moviemaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hw.photomovie.render.GLTextureView;

import slideup.SlideUp;
import slideup.SlideUpBuilder;

import app.adapter.FrameAdapter;
import colorbuilder.ColorPickerClickListener;
import colorbuilder.ColorPickerDialogBuilder;
import colorpicker.ColorPickerView;
import app.ui.media.ChangeObserver;
import app.ui.media.FilterAdapter;
import app.ui.media.FilterItem;
import app.ui.media.FilterType;
import app.ui.media.FontAdapter;
import app.ui.media.FragmentListPagerAdapter;
import media.MovieFactory;
import app.ui.media.MusicPickerFragment;
import app.ui.media.OnFilterSelectedListener;
import app.ui.media.ResultCallback;
import app.ui.media.StickerAdapter;
import app.ui.media.TransferAdapter;
import app.ui.media.TransferItem;
import movie.MoviePlayer;
import movie.MovieSource;
import photo.ImageSource;
import photo.PhotoData;
import photo.SimplePhotoData;
import recorder.VideoRecorder;
import timer.MovieTimer;
import util.AppLog;
import util.AppResources;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import sticker.DeleteIconEvent;
import sticker.DrawableSticker;
import sticker.FlipIconEvent;
import sticker.StickerIcon;
import sticker.StickerItem;
import sticker.TextSticker;

import ph.talrolor.moviemaker.stickerView.StickerView;
import ph.talrolor.moviemaker.stickerView.ZoomIconEvent;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;
import ph.talrolor.moviemaker.utils.BitmapUtils;
import ph.talrolor.moviemaker.utils.WrapContentLinearLayoutManager;

public class PhotoMovieMakerActivity extends AppCompatActivity implements View.OnClickListener, MovieTimer.ExportStateListener, OnFilterSelectedListener, ChangeObserver, SeekBar.OnSeekBarChangeListener {

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set to this instance in onCreate; a later onCreate of another instance overwrites it.
     */
    public static PhotoMovieMakerActivity activeInstance;

    GLTextureView glTextureView;
    /**
     * exitDialog and textDialog are built once in onCreate; currentDialog holds whichever dialog
     * onCreateDialog built last; preparingDialog stays up for the whole export and is dismissed by
     * the ffmpeg error and cancel callbacks or at the end of ExportVideoTask.
     */
    Dialog exitDialog, textDialog, currentDialog, preparingDialog;
    ImageView frameImage, watermarkImage, playPauseImage,backButton,transferButton, framesButton, filterButton,
            textStickerButton,stickerButton,musicButton,durationButton,colorButton,one,two,three,four;
    TextView movieLengthText,slideDurationText, progressText,musicNameText,startDurationText;
    FrameLayout frameContainer;
    RelativeLayout playPauseLayout;
    EditText nameEditText, textEditText;
    StickerView stickerView;
    LinearLayout bottomMenuLayout, transferLayout, framesLayout, filterLayout, textStickersLayout, stickersLayout,durationLayout,musicLayout,addMusicLayout,musicPlayerLayout,removeMusicLayout,childDurationLayout,parentDurationLayout,musicPanelLayout,musicTap;
    RecyclerView transferRecycler, framesRecycler,filterRecycler,fontsRecycler,stickersRecycler;
    SeekBar musicSeekBar;
    Button addMusicButton,saveButton;
    ViewPager musicPager;

    SlideUp musicPanel;

    FilterAdapter filterAdapter;
    /**
     * outputDir is chosen by createOutputFile; recordedVideoFile is the temporary recorder output
     * that ffmpeg reads; exportedVideoFile points at AdUtils.outputPath once recording succeeds.
     */
    File outputDir,recordedVideoFile,exportedVideoFile;

    TransferAdapter transitionAdapter;
    FrameAdapter frameAdapter;

    Context context;
    ImageSource imageSource;
    /**
     * Last frame image loaded by setFrame; after a failed load it keeps the earlier bitmap, or
     * stays null if none was loaded yet.
     */
    Bitmap frameBitmap;
    StickerIcon closeIcon,scaleIcon,flipIcon;
    /**
     * Target of the color picker and the font list: set when addTextSticker creates a sticker and
     * when the user clicks an existing text sticker.
     */
    TextSticker textSticker;
    FontAdapter fontAdapter;

    /**
     * Current transition, read by every preset method's switch, so a change of type (onUpdate) is
     * followed by a preset call before the movie source is rebuilt.
     */
    private MovieFactory.TransitionType transitionType = MovieFactory.TransitionType.HORIZONTAL_TRANS;
    /**
     * Preview renderer bound to glTextureView; onFilterSelected sets filters on it and exportVideo
     * builds its recording renderer from it.
     */
    private com.hw.photomovie.render.GLSurfaceMovieRenderer renderer;
    private MoviePlayer moviePlayer;
    private MovieSource movieSource;
    private List<FilterItem> filterItems;
    private List<TransferItem> transitionItems;

    /**
     * Movie length in whole seconds from the last preset method; each preset writes the same value
     * into AdUtils.movieLength.
     */
    int movieLengthSeconds;

    boolean hasFrame = false;
    /**
     * Decides whether the music tool shows the player and remove controls or the add button;
     * applyMusic sets it and the remove action clears it.
     */
    boolean hasMusic = false;

    String framesImagePath;

    /**
     * Asset URIs of the frame images, built on the first LoadFramesTask run and reused afterwards;
     * setFrame indexes into it by adapter position.
     */
    ArrayList<String> framePaths;
    /**
     * Font list entries: index 0 is the literal "Default" added in onCreate, followed by the file
     * names listed under the font_family assets.
     */
    ArrayList fontFamilies;
    String selectedFontPath = null;
    /**
     * Chooses between the GIF watermark and the PNG watermark named by R.string.watermarkPng;
     * runFfmpegCommand builds a different filter graph for each.
     */
    Boolean useGifWatermark = Boolean.TRUE;
    String watermarkPath = "";

    /**
     * Returns the temporary recording target input.mp4 inside DCIM/<app name> on external storage,
     * creating the folder if needed. If the folder still does not exist after mkdirs, the app
     * cache directory is used instead, so a path is always returned. The same file name is used
     * for every export, and the ffmpeg onFinish callback deletes the file.
     */
    private File createOutputFile(){
        outputDir = new File(Environment.getExternalStorageDirectory()+"/"+ Environment.DIRECTORY_DCIM ,context.getResources().getString(R.string.app_name));
        Log.d("videodir",""+outputDir);
        if (!outputDir.exists()){
            outputDir.mkdirs();
        }
        if (!outputDir.exists()){
            outputDir = getCacheDir();
        }
        return new File(outputDir + "/input.mp4");

    }

    private void showColorPicker() {


        // Opens a flower-style color wheel; OK recolors the current textSticker and invalidates
        // stickerView so the new color is drawn at once, while Cancel changes nothing.
        ColorPickerDialogBuilder.with(PhotoMovieMakerActivity.this)
                .setTitle("Choose Color")
                .wheelType(ColorPickerView.WheelType.FLOWER)
                .density(12)
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
                        textSticker.setTextColor(lastSelectedColor);
                        stickerView.invalidate();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                })
                .build()
                .show();

    }

    /**
     * Wraps musicPanelLayout in a SlideUp panel and fills its pager. Because the panel starts
     * hidden, it appears only through btnAddMusic and is hidden again by musicTap, back or
     * applyMusic.
     */
    private void initMusicPanel() {
        // Empty slide and visibility callbacks; the panel state is read through
        // musicPanel.isVisible in onBackPressed and applyMusic instead.
        class NoOpSliderListener
                implements SlideUp.Listener.Slide, SlideUp.Listener.Visibility {
            @Override
            public void onSlide(float slideOffset) {
            }

            @Override
            public void onVisibilityChanged(int newState) {
            }
        }
        // The music panel starts hidden, attached at the bottom, and slides over 200
        // ms.
        musicPanel = new SlideUpBuilder(musicPanelLayout).withListeners(new NoOpSliderListener()).withStartGravity(Gravity.BOTTOM).withLoggingEnabled(true).withGesturesEnabled(true).withAutoSlideDuration(200).withStartState(SlideUp.State.HIDDEN).build();

        // musicPager must already be bound, which bindViews does earlier in onCreate.
        setupMusicPager();


    }

    /**
     * Tells the user there is too little free space and offers the system settings screen
     * ("android.settings.SETTINGS", request code 0) or cancel. Both branches build the same
     * dialog; only above Lollipop is R.style.MyAlertDialogStyle applied to it.
     */
    private void showStorageFullDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Insufficient Storage !");
            builder.setMessage("This device does not have enough space to create this video. Consider deleting apps or content you no longer need and try again.");
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


        }
        else
        {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Insufficient Storage !");
            builder.setMessage("This device does not have enough space to create this video. Consider deleting apps or content you no longer need and try again.");
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * Copies the ffmpeg output at AdUtils.outputPath into the content Uri in 8 KiB chunks. After
     * a complete copy, the source file is deleted.
     */
    private final void copyOutputToUri(Uri outputUri) {
        try {
            File outputFile = new File(AdUtils.outputPath);
            FileInputStream in = new FileInputStream(outputFile);
            // If this returns null, the next line throws NullPointerException; the Throwable catch
            // then deletes the source and rethrows, and the NullPointerException catch in
            // ExportVideoTask swallows it.
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(outputUri, "w");
            FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
            // Each read returns up to 8192 bytes and exactly that many are written, so the last
            // partial chunk is not padded. read returns -1 at end of file, which takes the else
            // branch and closes both streams and the descriptor before leaving the loop.
            byte[] buffer = new byte[8192];
            while (true) {
                int read = in.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else {
                    out.close();
                    in.close();
                    pfd.close();
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e2) {
            e2.printStackTrace();
            return;
        } catch (Throwable th) {
            // The catch-all deletes the source file and rethrows. After IO and not-found errors
            // the source file is kept, so the video is not lost.
            AppStorage.deleteRecursively(new File(AdUtils.outputPath));
            throw th;
        }
        // Reached only after a complete copy: the ffmpeg output file is removed, so from then on
        // the video exists only behind the content Uri.
        AppStorage.deleteRecursively(new File(AdUtils.outputPath));
    }

    /**
     * Free bytes on the partition of Environment.getDataDirectory, divided by 1,048,576 to give
     * whole MiB. Example: 25,600 free blocks of 4,096 bytes is 104,857,600 bytes, exactly 100,
     * which btnSave still treats as too little because its test is <= 100. Both factors are
     * widened to long before multiplying, so large volumes do not overflow int.
     */
    private static long getAvailableStorageMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) / 1048576;
    }

    /**
     * Formats milliseconds as H:MM:SS. Example: 75000 gives hours 0, minutes 1 and seconds (75000
     * - 60000) / 1000 = 15, so "00:01:15". When padHours is true and hours is under 10, hours
     * get a leading zero.
     */
    public static String formatTime(long milliseconds, boolean padHours) {
        // Hours and minutes are both taken from the full millisecond count, so minutes can exceed
        // 59 at this point.
        long hours = milliseconds / 3600000;
        long minutes = milliseconds / 60000;
        // Seconds subtract all whole minutes. Example: 3,725,000 ms gives hours 1, minutes 62 and
        // seconds (3,725,000 - 3,720,000) / 1000 = 5; the minute field prints 62 % 60 = 2, so
        // padHours gives "01:02:05".
        long seconds = (milliseconds - ((60 * minutes) * 1000)) / 1000;
        String time = (!padHours || hours >= 10 ? "" : "0") + hours + ":";
        // The leading-zero test and the printed value both use the minutes within the hour.
        time = minutes % 60 < 10 ? time + "0" : time;
        time = time + (minutes % 60) + ":";
        time = seconds < 10 ? time + "0" : time;
        return time + seconds;
    }

    /**
     * The pager holds a single page, a MusicPickerFragment, under the activity's support fragment
     * manager.
     */
    private void setupMusicPager() {
        FragmentListPagerAdapter fragmentPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        fragmentPagerAdapter.addFragment(new MusicPickerFragment());

        musicPager.setAdapter(fragmentPagerAdapter);
    }

    /**
     * Looks up every view of activity_photo_movie_maker and gives the five lists their layout
     * managers. It must run right after setContentView and before anything else in onCreate, since
     * nearly every other method dereferences these fields; it ends by wiring click listeners,
     * which needs each listened view already bound.
     */
    public void bindViews() {
        backButton=findViewById(R.id.btnBack);
        saveButton=findViewById(R.id.btnSave);
        glTextureView = (GLTextureView) findViewById(R.id.gl_texture);
        frameImage = (ImageView) findViewById(R.id.imgFrame);
        frameContainer = (FrameLayout) findViewById(R.id.flFrame);
        watermarkImage = (ImageView) findViewById(R.id.imgWatermark);
        playPauseLayout = (RelativeLayout) findViewById(R.id.rLayout_playPause);
        playPauseImage = (ImageView) findViewById(R.id.imgPlayPause);
        stickerView = (StickerView) findViewById(R.id.stickerView);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu);
        transferButton=(ImageView)findViewById(R.id.btn_transfer);
        framesButton=(ImageView)findViewById(R.id.btn_frame);
        filterButton=(ImageView)findViewById(R.id.btn_filter);
        textStickerButton=(ImageView)findViewById(R.id.btn_textSticker);
        stickerButton=(ImageView)findViewById(R.id.btn_stickers);
        musicButton=(ImageView)findViewById(R.id.btn_music);
        durationButton=(ImageView)findViewById(R.id.btn_duration);
        colorButton=(ImageView)findViewById(R.id.btn_color);

        //Layouts
        transferLayout=(LinearLayout)findViewById(R.id.layout_transfer);
        framesLayout=(LinearLayout)findViewById(R.id.layout_frames);
        filterLayout=(LinearLayout)findViewById(R.id.layout_filter);
        textStickersLayout=(LinearLayout)findViewById(R.id.layout_textStickers);
        stickersLayout=(LinearLayout)findViewById(R.id.layout_stickers);
        musicLayout=(LinearLayout)findViewById(R.id.layout_music);
        durationLayout=(LinearLayout)findViewById(R.id.layout_duration);

        transferRecycler =(RecyclerView)findViewById(R.id.rcVw_transfer);
        framesRecycler=(RecyclerView)findViewById(R.id.rcVw_frames);
        filterRecycler=(RecyclerView)findViewById(R.id.rcVw_filter);
        fontsRecycler=(RecyclerView)findViewById(R.id.rcVw_fonts);
        stickersRecycler=(RecyclerView)findViewById(R.id.rcVw_stickers);

        // All five lists scroll horizontally with WrapContentLinearLayoutManager; setupFontList
        // later replaces the fonts list manager with a plain LinearLayoutManager.
        transferRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        framesRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        filterRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        fontsRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        stickersRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));

        slideDurationText=(TextView) findViewById(R.id.txtSlideDuration);
        movieLengthText=(TextView) findViewById(R.id.txtMovieLength);
        one=(ImageView)findViewById(R.id.one);
        two=(ImageView)findViewById(R.id.two);
        three=(ImageView)findViewById(R.id.three);
        four=(ImageView)findViewById(R.id.four);
        musicNameText=(TextView) findViewById(R.id.txtMName);
        startDurationText=(TextView) findViewById(R.id.txtStartDuration);
        musicSeekBar=(SeekBar) findViewById(R.id.sldMpPlayer);
        addMusicLayout=(LinearLayout) findViewById(R.id.llAddmusic);
        addMusicButton=(Button)findViewById(R.id.btnAddMusic);
        removeMusicLayout=(LinearLayout) findViewById(R.id.llremoveMusic);
        musicPlayerLayout=(LinearLayout) findViewById(R.id.llMusicPlayerLayout);
        musicPanelLayout=(LinearLayout) findViewById(R.id.layout_musicPanelWindow);
        musicTap = (LinearLayout) findViewById(R.id.musicTap);
        musicPager = (ViewPager) findViewById(R.id.musicPager);
        parentDurationLayout = (LinearLayout) findViewById(R.id.parentDuration);
        childDurationLayout = (LinearLayout) findViewById(R.id.childDuration);

        setClickListeners();

    }

    /**
     * Reads filterItems, so loadFilters must have run; picks made in the list arrive in
     * onFilterSelected on this activity.
     */
    public void setupFilterList() {
        filterAdapter = new FilterAdapter(this);
        filterAdapter.setFilters(filterItems);

        filterAdapter.setListener(this);
        filterRecycler.setAdapter(filterAdapter);
    }

    @Override
    public void onSelectionCleared() {


    }

    /**
     * Reads transitionItems, so loadTransitions must have run; picks arrive in onUpdate. It also
     * shows the transition panel, and since setupPlayer calls it during onCreate, the editor opens
     * with that panel visible.
     */
    public void setupTransitionList() {
        transferLayout.setVisibility(View.VISIBLE);

        transitionAdapter = new TransferAdapter(this);
        transitionAdapter.setItems(transitionItems);

        transitionAdapter.setSelectionListener(this);
        transferRecycler.setAdapter(transitionAdapter);

    }

    /**
     * Rebuilt each time the text tool opens. The callback receives the list position and the
     * entry: position 0 is the "Default" entry added first in onCreate and maps to
     * Typeface.DEFAULT, while any other value passed back is used as an asset path for
     * Typeface.createFromAsset. The chosen face goes to both the dialog's EditText and the current
     * textSticker.
     */
    public void setupFontList() {
        fontsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fontAdapter = new FontAdapter(context, fontFamilies, new ResultCallback() {
            @Override
            public void onResult(int position, Object obj) {
                selectedFontPath = (String) obj;
                Typeface typeFace;
                if (position != 0) {
                    typeFace = Typeface.createFromAsset(getAssets(), selectedFontPath);
                } else {
                    typeFace = Typeface.DEFAULT;
                }
                textEditText.setTypeface(typeFace);
                textSticker.setTypeface(typeFace);
                stickerView.invalidate();
            }
        });
        fontsRecycler.setAdapter(fontAdapter);
    }

    /**
     * Sets AdUtils.slideDuration and the movie length for the two-second choice, scaled by
     * transition family: the window-style group counts one step per gap between slides, SCALE one
     * per slide, and GRADIENT and the remaining types use their own factors with shorter
     * slideDuration values. The label reads 2 sec. whatever slideDuration holds. Afterwards only
     * button two shows its alternate drawable twop, the others their plain ones.
     */
    public void setTwoSecondPreset() {
        switch (transitionType) {
            case DIAGONAL:
            case RIGHT_WINDOW:
            case DOWN_WINDOW:
            case CENTER_HORIZONTAL:
            case CENTER_VERTICAL:
                AdUtils.slideDuration = 2000;
                slideDurationText.setText("Slide Change Duration : 2 sec.");
                // Example with 10 slides: (10 - 1) * 2 = 18 seconds. With no slides this gives -2.
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() - 1) * 2;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case GRADIENT:
                AdUtils.slideDuration = 800;
                slideDurationText.setText("Slide Change Duration : 2 sec.");
                // Example with 10 slides: (int) (10 * 1.6 - 1) = 15; the cast truncates toward
                // zero.
                AdUtils.movieLength = movieLengthSeconds = (int) ((AdUtils.slideEntries.size() * 1.6) - 1);
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case SCALE:
                AdUtils.slideDuration = 2000;
                slideDurationText.setText("Slide Change Duration : 2 sec.");
                // Example with 10 slides: 10 * 2 = 20.
                AdUtils.movieLength = movieLengthSeconds = AdUtils.slideEntries.size() * 2;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            default:
                AdUtils.slideDuration = 1000;
                slideDurationText.setText("Slide Change Duration : 2 sec.");
                // Example with 10 slides: 10 * 2 - 1 = 19, while slideDuration is only 1000 ms.
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() * 2) - 1;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
        }
        one.setImageResource(R.drawable.one);
        two.setImageResource(R.drawable.twop);
        three.setImageResource(R.drawable.three);
        four.setImageResource(R.drawable.four);
    }

    /**
     * Adds a new centred black text sticker holding the dialog text; resizeText is called only
     * after text, alignment and color are set. The new sticker becomes textSticker, so later color
     * and font picks apply to it.
     */
    protected void addTextSticker() {
        textSticker = new TextSticker(PhotoMovieMakerActivity.this);
        textSticker.setText(textEditText.getText().toString());
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextColor(Color.BLACK);
        textSticker.resizeText();
        stickerView.addSticker(textSticker);
    }

    /**
     * Only stores the list; setupFilterList reads it, so this must come before that call.
     */
    public void setFilters(List<FilterItem> filterItems) {
        this.filterItems = filterItems;
    }

    /**
     * Only stores the list; setupTransitionList, reached through setupPlayer, reads it.
     */
    public void setTransitions(List<TransferItem> transitionItems) {
        this.transitionItems = transitionItems;
    }

    /**
     * Same scheme as setTwoSecondPreset with three-second values. Examples with 10 slides: window
     * group (10 - 1) * 3 = 27 at 3000 ms; GRADIENT 10 * 2 - 1 = 19 at 1200 ms; SCALE 10 * 3 = 30;
     * any other type 10 * 3 - 2 = 28 at 2000 ms. Only button three gets its alternate drawable.
     */
    public void setThreeSecondPreset() {
        switch (transitionType) {
            case DIAGONAL:
            case RIGHT_WINDOW:
            case DOWN_WINDOW:
            case CENTER_HORIZONTAL:
            case CENTER_VERTICAL:
                AdUtils.slideDuration = 3000;
                slideDurationText.setText("Slide Change Duration : 3 sec.");
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() - 1) * 3;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case GRADIENT:
                AdUtils.slideDuration = 1200;
                slideDurationText.setText("Slide Change Duration : 3 sec.");
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() * 2) - 1;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case SCALE:
                AdUtils.slideDuration = 3000;
                slideDurationText.setText("Slide Change Duration : 3 sec.");
                AdUtils.movieLength = movieLengthSeconds = AdUtils.slideEntries.size() * 3;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            default:
                AdUtils.slideDuration = 2000;
                slideDurationText.setText("Slide Change Duration : 3 sec.");
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() * 3) - 2;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
        }
        one.setImageResource(R.drawable.one);
        two.setImageResource(R.drawable.two);
        three.setImageResource(R.drawable.threep);
        four.setImageResource(R.drawable.four);
    }

    @Override
    public void onExportSuccess() {
    }

    /**
     * Built once in onCreate and shown by btnBack, or by back when no tool panel is open. It
     * cannot be cancelled; exit opens HomeScreen and finishes this activity, while cancel only
     * closes the dialog.
     */
    public void setupExitDialog() {

        exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setCancelable(false);

        Button cancelExit = (Button) exitDialog.findViewById(R.id.btn_cancelExit);
        Button exit = (Button) exitDialog.findViewById(R.id.btn_exit);

        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                Intent intent = new Intent(PhotoMovieMakerActivity.this, HomeScreen.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onRecordingStopped() {

    }

    /**
     * Non-cancelable dialog for the whole export; progressText is bound from its layout, and the
     * ffmpeg and export callbacks dismiss the dialog itself.
     */
    public void setupPreparingDialog() {

        preparingDialog=new Dialog(this);
        preparingDialog.setContentView(R.layout.preparing_video_dialog);
        preparingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        preparingDialog.setCancelable(false);
        progressText=(TextView) preparingDialog.findViewById(R.id.perTxt);

    }

    /**
     * First export stage, reached from dialog 2 once AdUtils.outputPath holds the chosen name. It
     * pauses the preview, shows the preparing dialog and records the slideshow through
     * VideoRecorder into the temporary file; on success onRecordFinish builds the overlay and
     * hands over to runFfmpegCommand.
     */
    public void exportVideo() {
        moviePlayer.pause();
        preparingDialog.show();
        final long start = System.currentTimeMillis();
        final VideoRecorder recorder = new VideoRecorder(this);
        final File outputFile = createOutputFile();
        int videoWidth = glTextureView.getWidth();
        int videoHeight = glTextureView.getHeight();
        // frameSize takes the view width; the overlay PNG is later scaled to frameSize by
        // frameSize, so its side follows the width of the recorded video.
        AdUtils.frameSize = videoWidth;
        // Bitrate steps on pixel count: 1080 x 1080 = 1,166,400 pixels stays at 4,000,000, while
        // 1080 x 1920 = 2,073,600 exceeds 1,500,000 and gets 8,000,000.
        int bitrate = ((videoWidth * videoHeight) > 1500000)
                ? (8 * 1000 * 1000) : (4 * 1000 * 1000);
        recorder.configOutput(glTextureView.getWidth(), glTextureView.getHeight(),
                bitrate,
                30, 1, outputFile.getAbsolutePath());

        // The recording gets its own movie source and its own renderer built from the preview
        // renderer, leaving moviePlayer's source in place; both use the current transitionType and
        // AdUtils.slideDuration.
        MovieSource recordingMovieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
        com.hw.photomovie.render.GLSurfaceMovieRenderer photoRenderer = new com.hw.photomovie.render.GLSurfaceMovieRenderer(renderer);
        photoRenderer.setPhotoMovie(recordingMovieSource);
        recorder.setDataSource(photoRenderer);
        recorder.startRecord(new VideoRecorder.RecordingCallback() {

            @Override
            public void onRecordProgress(int percent, int totalTimeMs) {
            }

            @Override
            public void onRecordFinish(boolean isSuccess) {
                // Runs when recording ends; success leads to overlay capture and ffmpeg, failure
                // shows a toast, and an audio error, if any, is reported with a second toast
                // either way.
                recordedVideoFile = outputFile;

                AppLog.debug("Record","record:"+(System.currentTimeMillis()-start));
                if (isSuccess) {
                    exportedVideoFile = new File(AdUtils.outputPath);

                    // Above API 28 AdUtils.addVideoToGallery is called now, before ffmpeg writes
                    // the file; at or below that level it is called only at the end of
                    // ExportVideoTask, whose newer-API path writes into AdUtils.mediaUri.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                        AdUtils.addVideoToGallery(PhotoMovieMakerActivity.this, exportedVideoFile,"video/mp4");
                    }

                    Log.d("videodir",""+recordedVideoFile.getAbsolutePath());
                    // The drawing cache of frameContainer captures the frame layer as laid out on
                    // screen; it is then scaled without filtering to a frameSize square.
                    frameContainer.setDrawingCacheEnabled(true);
                    frameContainer.buildDrawingCache();
                    Bitmap overlayBitmap = frameContainer.getDrawingCache();
                    Bitmap scaledOverlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, AdUtils.frameSize, AdUtils.frameSize, false);


                    // The path is set before writing, so runFfmpegCommand takes an overlay branch
                    // even if the write below fails.
                    AdUtils.overlayPath = AppStorage.appDir.getAbsolutePath() + "/overlay.png";
                    try
                    {
                        FileOutputStream out = new FileOutputStream(AdUtils.overlayPath);
                        scaledOverlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // With stickers present the overlay file is written a second time: the sticker
                    // bitmap is fitted and centred within ExApplication.screenHeight and
                    // screenWidth, drawn over the frame on a new canvas, and saved over
                    // overlay.png. Without stickers the frame-only PNG stays as written.
                    if (stickerView.getStickerCount() > 0) {
                        Bitmap stickerBitmap = BitmapUtils.scaleToFit(stickerView.createBitmap(),ExApplication.screenHeight,ExApplication.screenWidth);
                        Bitmap centeredStickerBitmap=BitmapUtils.centerOnCanvas(stickerBitmap, ExApplication.screenHeight, ExApplication.screenWidth);
                        // Both canvas sides are screenHeight; the frame bitmap is drawn first at
                        // its frameSize size so the stickers land on top of it.
                        Bitmap combined = Bitmap.createBitmap(ExApplication.screenHeight, ExApplication.screenHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(combined);
                        canvas.drawBitmap(scaledOverlayBitmap, 0f, 0f, null);
                        canvas.drawBitmap(centeredStickerBitmap, 0f, 0f, null);
                        try
                        {
                            FileOutputStream out = new FileOutputStream(AdUtils.overlayPath);
                            combined.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    runFfmpegCommand(recordedVideoFile);

                } else {
                    Toast.makeText(PhotoMovieMakerActivity.this, "ph.talrolor.moviemaker.record error!", Toast.LENGTH_LONG).show();
                }
                if (recorder.getAudioError() != null) {
                    Toast.makeText(PhotoMovieMakerActivity.this, "record audio failed:"
                            + recorder.getAudioError().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });



    }

    void runFfmpegCommand(File tempFile){

        // The watermark path is rebuilt here from the flag, so the flag at export time decides
        // both the file and the command layout.
        if (useGifWatermark){
            watermarkPath=AdUtils.filesDirPath+"/moviemaker_watermark.gif";
        }else {
            watermarkPath= AdUtils.filesDirPath+"/"+getString(R.string.watermarkPng);
        }

        // Watermark width scales with screen height against a 1080 baseline: a 2160-pixel screen
        // gives 220 * 2160 / 1080 = 440 pixels, with integer division truncating.
        int watermarkWidth=( 220*ExApplication.screenHeight)/1080;

        // Twelve commands are chosen by three tests: whether music is set, whether the GIF
        // watermark is used, and whether an overlay path exists. Each command's input order fixes
        // the stream indices that its filter graph and -map options refer to.
        if (AdUtils.musicPath==null){
            if (useGifWatermark){

                if (AdUtils.overlayPath!=null){

                    // Inputs are indexed by order: 0 is the recorded video, 1 the overlay PNG, 2
                    // the looping GIF watermark. The watermark is scaled to watermarkWidth wide
                    // (height -1 keeps its aspect). The overlay is laid at 0:0 and the watermark
                    // at 40:40. shortest=1 ends the output with the video, because -ignore_loop 0
                    // makes the GIF repeat forever.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-i",
                            AdUtils.overlayPath, //overlay
                            "-ignore_loop",
                            "0",
                            "-i",
                            watermarkPath, //watermark
                            "-filter_complex",
                            "[2]scale="+watermarkWidth+":-1[0_scalled];[0][1]overlay=0:0[o1];[o1][0_scalled]overlay=40:40:shortest=1",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };

                }
                else {
                    Log.d("inputVideo","mu not null, wm false, op false");
                    // Without an overlay the GIF becomes input 1, so its scale filter reads [1]
                    // and the scaled watermark goes straight onto the video.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-ignore_loop",
                            "0",
                            "-i",
                            watermarkPath, //watermark
                            "-filter_complex",
                            "[1]scale="+watermarkWidth+":-1[0_scalled];[0][0_scalled]overlay=40:40:shortest=1",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
            }
            else {
                if (AdUtils.overlayPath!=null){

                    // No watermark: the overlay PNG alone is laid over the video at 0:0.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-i",
                            AdUtils.overlayPath, //overlay
                            "-filter_complex",
                            "[0][1]overlay=0:0",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };

                }
                else {
                    // No overlay, watermark or music: ffmpeg only re-encodes the recorded video
                    // into the output with the ultrafast preset.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
            }

        }
        else if ((AdUtils.musicDuration-AdUtils.musicStart)>movieSource.getDuration()) {

            Log.d("movieDur", movieSource.getDuration()+"");

            // This branch runs when the music left after musicStart is longer than the movie; the
            // values are compared directly, so they must share a unit. Example: duration 180,000
            // and start 60,000 leave 120,000, more than a movie of 30,000, so each command here
            // adds -shortest and the output ends with its shortest stream.
            if (useGifWatermark){
                if (AdUtils.overlayPath!=null){

                    // -ss before the music -i seeks that input, starting the audio at musicStart /
                    // 1000 whole seconds, e.g. 75,500 becomes 75. The music is input 3 after
                    // video, overlay and GIF, and -c:a copy keeps its audio data without
                    // re-encoding.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-i",
                            AdUtils.overlayPath, //overlay
                            "-ignore_loop",
                            "0",
                            "-i",
                            watermarkPath, //watermark
                            "-filter_complex",
                            "[2]scale="+watermarkWidth+":-1[0_scalled];[0][1]overlay=0:0[o1];[o1][0_scalled]overlay=40:40:shortest=1",
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:0",
                            "-map",
                            "1:0",
                            "-map",
                            "2:0",
                            "-map",
                            "3:0",
                            "-c:a",
                            "copy",
                            "-shortest",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };

                }
                else {
                    // Without an overlay the music becomes input 2, after the video and the GIF.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-ignore_loop",
                            "0",
                            "-i",
                            watermarkPath, //watermark
                            "-filter_complex",
                            "[1]scale="+watermarkWidth+":-1[0_scalled];[0][0_scalled]overlay=40:40:shortest=1",
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:0",
                            "-map",
                            "1:0",
                            "-map",
                            "2:0",
                            "-c:a",
                            "copy",
                            "-shortest",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
            }
            else {
                if (AdUtils.overlayPath!=null){

                    // No watermark: inputs are video 0, overlay 1 and music 2.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-i",
                            AdUtils.overlayPath, //overlay
                            "-filter_complex",
                            "[0][1]overlay=0:0",
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:0",
                            "-map",
                            "1:0",
                            "-map",
                            "2:0",
                            "-c:a",
                            "copy",
                            "-shortest",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
                else{
                    // Video and music only: -map 0:v and -map 1:a take the picture from the
                    // recording and the sound from the music file, and -c:v copy keeps the
                    // recorded video stream as encoded.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:v",
                            "-map",
                            "1:a",
                            "-c:v",
                            "copy",
                            "-shortest",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
            }
        }
        else {
            // Music not longer than the movie after musicStart: these commands match the ones
            // above except that none passes -shortest.
            if (useGifWatermark){
                if (AdUtils.overlayPath!=null){

                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-i",
                            AdUtils.overlayPath, //overlay
                            "-ignore_loop",
                            "0",
                            "-i",
                            watermarkPath, //watermark
                            "-filter_complex",
                            "[2]scale="+watermarkWidth+":-1[0_scalled];[0][1]overlay=0:0[o1];[o1][0_scalled]overlay=40:40:shortest=1",
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:0",
                            "-map",
                            "1:0",
                            "-map",
                            "2:0",
                            "-map",
                            "3:0",
                            "-c:a",
                            "copy",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };

                }
                else {
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-ignore_loop",
                            "0",
                            "-i",
                            watermarkPath, //watermark
                            "-filter_complex",
                            "[1]scale="+watermarkWidth+":-1[0_scalled];[0][0_scalled]overlay=40:40:shortest=1",
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:0",
                            "-map",
                            "1:0",
                            "-map",
                            "2:0",
                            "-c:a",
                            "copy",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
            }else {
                if (AdUtils.overlayPath!=null){

                    // Inputs here are video 0, overlay 1 and music 2, matching the three -map
                    // options.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-ss",
                            "" + (AdUtils.musicStart / 1000),
                            "-i",
                            AdUtils.overlayPath, //overlay
                            "-filter_complex",
                            "[0][1]overlay=0:0",
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:0",
                            "-map",
                            "1:0",
                            "-map",
                            "2:0",
                            "-c:a",
                            "copy",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
                else {
                    // This command passes no -ss, so the music is read from its beginning; video
                    // is copied and audio mapped from input 1 as in the longer-music case.
                    AdUtils.ffmpegCommand = new String[]{
                            "ffmpeg",
                            "-y",
                            "-i",
                            tempFile.getAbsolutePath(), //video
                            "-i",
                            AdUtils.musicPath,
                            "-map",
                            "0:v",
                            "-map",
                            "1:a",
                            "-c:v",
                            "copy",
                            "-preset",
                            "ultrafast",
                            AdUtils.outputPath
                    };
                }
            }

        }

        try {

            // All cleanup and the hand-off to ExportVideoTask happen only in onFinish. onError and
            // onCancel only close the preparing dialog, so the user is back on the editor.
            RxFFmpegInvoke.getInstance().runCommandRxJava(AdUtils.ffmpegCommand).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {


                    // The temporary recording is deleted first, then all per-export music state in
                    // AdUtils is reset, so later reads of musicPath see no music.
                    if (tempFile != null && tempFile.exists()) {

                        tempFile.delete();

                    }

                    AdUtils.musicPath = null;
                    AdUtils.musicName = null;
                    AdUtils.musicStart = 0;
                    AdUtils.musicDuration = 0;

                    // overlayPath is cleared only when the file existed and was deleted; if the
                    // file was never written the path stays set.
                    if(AdUtils.overlayPath!=null){

                        File file=new File(AdUtils.overlayPath);

                        if(file.exists()){

                            file.delete();
                            AdUtils.overlayPath=null;
                        }

                    }

                    // Slide lists are cleared after export, so any later read of
                    // AdUtils.slideEntries, such as a preset's movie length, sees zero slides.
                    if(AdUtils.slideEntries.size()>0){
                        AdUtils.slideEntries.clear();
                    }
                    if(AdUtils.tempImages.size()>0){
                        AdUtils.tempImages.clear();
                    }

                    // Hands over to ExportVideoTask, which publishes the file and opens the
                    // preview screen.
                    new ExportVideoTask().execute();

                }

                @Override
                public void onProgress(int progress, long progressTime) {

                }

                @Override
                public void onCancel() {
                    preparingDialog.dismiss();
                }

                @Override
                public void onError(String message) {
                    preparingDialog.dismiss();
                    Toast.makeText(PhotoMovieMakerActivity.this, "The video could not be made", Toast.LENGTH_LONG).show();
                }
            });
        }catch (UnsatisfiedLinkError | NoClassDefFoundError | Exception e){
            // A failure to start the ffmpeg library, including a missing native library or class,
            // shows a toast, sends the user to HomeScreen and ends this activity.
            Toast.makeText(PhotoMovieMakerActivity.this,"Your Device Not Supported Internal Library!\nWe apologize this incontinence!",Toast.LENGTH_LONG).show();


            startActivity(new Intent(PhotoMovieMakerActivity.this,HomeScreen.class));
            finish();
        }


    }

    /**
     * Position 0 removes the frame; any other position loads framePaths at that position off the
     * main thread, with the dialog built by onCreateDialog(0) shown while it loads. Both the Glide
     * request and the rescale use AdUtils.getTargetSize for width and height, giving a square
     * bitmap.
     */
    @SuppressLint("StaticFieldLeak")
    public void setFrame(final int position){
        if (position == 0){
            hasFrame=false;
            frameImage.setImageBitmap(null);
        }else {
            hasFrame=true;
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showDialog(0);
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    try {
                        // submit(...).get() blocks this background thread until Glide finishes;
                        // createScaledBitmap then forces the exact target square.
                        frameBitmap = Glide.with(PhotoMovieMakerActivity.this).asBitmap().load(Uri.parse(framePaths.get(position))).apply(new RequestOptions().override(AdUtils.getTargetSize(getApplicationContext()), AdUtils.getTargetSize(getApplicationContext()))).submit(-1, -1).get();
                        frameBitmap = Bitmap.createScaledBitmap(frameBitmap,AdUtils.getTargetSize(getApplicationContext()), AdUtils.getTargetSize(getApplicationContext()), true);
                    } catch (ExecutionException | InterruptedException e) {
                        // a failed load keeps the previous frame bitmap
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {


                    // onPostExecute already runs on the main thread, so runOnUiThread executes
                    // this block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            frameImage.setImageBitmap(frameBitmap);

                            // The frame is also saved as frames.png under AppStorage.tempMusicDir
                            // and announced to the media scanner; if frameBitmap is still null,
                            // compress throws and the catch only logs it.
                            framesImagePath=AppStorage.tempMusicDir.getAbsolutePath()+"/frames.png";

                            File file = new File(framesImagePath);
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                frameBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                                fos.close();
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(file);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // removeDialog discards dialog 0 instead of hiding it, so the next
                    // showDialog(0) builds a fresh one through onCreateDialog.
                    removeDialog(0);
                }
            }.execute();
        }

    }

    /**
     * Fills framePaths on a background thread the first time only, then on the main thread always
     * sets a new FrameAdapter over it, so each btn_frame tap rebinds the list.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadFramesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (framePaths == null) {
                framePaths = new ArrayList<>();
                loadFramePaths();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            frameAdapter = new FrameAdapter(getApplicationContext(),framePaths);
            framesRecycler.setAdapter(frameAdapter);
        }
    }

    /**
     * Uses only the number of files in the frame asset folder, not their names: three files give
     * f1.png, f2.png and f3.png. Frame assets must therefore be named f1.png upward without gaps.
     * A listing failure is only logged, leaving the list as built so far.
     */
    void loadFramePaths(){
        try {
            String[] frames=getAssets().list("frame");
            for (int i=0;i<frames.length;i++){
                framePaths.add("file:///android_asset/frame/f"+(i+1)+".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Item order is the order handed to TransferAdapter; each item pairs an icon, a label and the
     * MovieFactory transition that onUpdate applies when picked.
     */
    private void loadTransitions() {
        List<TransferItem> transferItems = new LinkedList<>();

        transferItems.add(new TransferItem(R.drawable.leftright, "LeftRight", MovieFactory.TransitionType.HORIZONTAL_TRANS));
        transferItems.add(new TransferItem(R.drawable.updown, "UpDown", MovieFactory.TransitionType.VERTICAL_TRANS));
        transferItems.add(new TransferItem(R.drawable.gradient, "Gradient", MovieFactory.TransitionType.GRADIENT));
        transferItems.add(new TransferItem(R.drawable.translation, "Translation", MovieFactory.TransitionType.SCALE_TRANS));
        transferItems.add(new TransferItem(R.drawable.thaw, "Thaw", MovieFactory.TransitionType.THAW));
        transferItems.add(new TransferItem(R.drawable.scale, "Scale", MovieFactory.TransitionType.SCALE));
        transferItems.add(new TransferItem(R.drawable.rightwindow, "RightWindow", MovieFactory.TransitionType.RIGHT_WINDOW));
        transferItems.add(new TransferItem(R.drawable.diagonal,"Diagonal", MovieFactory.TransitionType.DIAGONAL));
        transferItems.add(new TransferItem(R.drawable.downwindow,"DownWindow", MovieFactory.TransitionType.DOWN_WINDOW));
        transferItems.add(new TransferItem(R.drawable.centervertical,"Vertical", MovieFactory.TransitionType.CENTER_VERTICAL));
        transferItems.add(new TransferItem(R.drawable.centerhorizontal,"Horizontal", MovieFactory.TransitionType.CENTER_HORIZONTAL));

        //set data and list adapter
        setTransitions(transferItems);

    }

    /**
     * Ten filters with "None" first; onFilterSelected calls createEffect on whichever item is
     * picked.
     */
    private void loadFilters() {
        List<FilterItem> filterItems = new LinkedList<>();

        filterItems.add(new FilterItem(R.drawable.filter_default,"None", FilterType.NONE));
        filterItems.add(new FilterItem(R.drawable.gray,"BlackWhite", FilterType.GRAY));
        filterItems.add(new FilterItem(R.drawable.kuwahara,"Watercolour", FilterType.KUWAHARA));
        filterItems.add(new FilterItem(R.drawable.snow,"Snow", FilterType.SNOW));
        filterItems.add(new FilterItem(R.drawable.l1,"Lut_1", FilterType.LUT1));
        filterItems.add(new FilterItem(R.drawable.cameo,"Cameo", FilterType.CAMEO));
        filterItems.add(new FilterItem(R.drawable.l2,"Lut_2", FilterType.LUT2));
        filterItems.add(new FilterItem(R.drawable.l3,"Lut_3", FilterType.LUT3));
        filterItems.add(new FilterItem(R.drawable.l4,"Lut_4", FilterType.LUT4));
        filterItems.add(new FilterItem(R.drawable.l5,"Lut_5", FilterType.LUT5));

        //set data and list adapter
        setFilters(filterItems);

    }

    /**
     * One listener, this activity, serves every button and tappable layout, and onClick tells them
     * apart by view id; the music seek bar reports to onProgressChanged.
     */
    public void setClickListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        framesButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        textStickerButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        durationButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        playPauseLayout.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);
        removeMusicLayout.setOnClickListener(this);
        musicTap.setOnClickListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);


    }


    /**
     * If any tool panel or the music panel is open, back closes all of them, drops the sticker
     * selection and restores the plain icons; only when nothing is open does it show the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if (transferLayout.getVisibility() == View.VISIBLE || framesLayout.getVisibility()==View.VISIBLE ||
                filterLayout.getVisibility() == View.VISIBLE || textStickersLayout.getVisibility() == View.VISIBLE ||
                stickersLayout.getVisibility() == View.VISIBLE || durationLayout.getVisibility()==View.VISIBLE || musicLayout.getVisibility()==View.VISIBLE || musicPanel.isVisible()) {

            bottomMenuLayout.setVisibility(View.VISIBLE);
            transferLayout.setVisibility(View.GONE);
            framesLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            textStickersLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);

            stickerView.clearSelection();

            transferButton.setImageResource(R.drawable.icon_transition);
            framesButton.setImageResource(R.drawable.icon_frame);
            filterButton.setImageResource(R.drawable.icon_filter);
            textStickerButton.setImageResource(R.drawable.icon_text);
            stickerButton.setImageResource(R.drawable.icon_sticker);
            musicButton.setImageResource(R.drawable.icon_music);
            durationButton.setImageResource(R.drawable.icon_duration);

            musicPanel.hide();

        } else {
            exitDialog.show();
        }
    }

    /**
     * Dispatches by view id. Tool buttons follow one pattern: clear the sticker selection, hide
     * the other panels, show their own and set their selected icon, sometimes loading their list
     * too. The four preset buttons rebuild the movie with a new slide duration.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                exitDialog.show();
                break;

            case R.id.btnSave:

                // Save first pauses playback; with 100 MiB or less free it shows the storage
                // dialog, otherwise dialog 2 asks for a file name, and exportVideo starts only
                // from that dialog's OK button.
                moviePlayer.pause();

                if (getAvailableStorageMb() <= 100){
                    showStorageFullDialog();
                }else {

                    showDialog(2);

                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr != null)
                    {
                        inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }

                }
                break;

            case R.id.btn_transfer:
                stickerView.clearSelection();
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                textStickersLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition_selected);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration);
                transferLayout.setVisibility(View.VISIBLE);

                break;

            case R.id.btn_frame:
                stickerView.clearSelection();
                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.GONE);
                textStickersLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame_selected);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration);

                // Each tap runs LoadFramesTask, which builds framePaths only once but always sets
                // a new adapter.
                new LoadFramesTask().execute();
                break;

            case R.id.btn_filter:
                stickerView.clearSelection();
                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);
                textStickersLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter_selected);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration);

                break;

            case R.id.btn_textSticker:
                stickerView.clearSelection();
                // The preview is paused while text is entered; the dialog opens with an empty
                // field and the font list is rebuilt each time.
                moviePlayer.pause();
                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                textStickersLayout.setVisibility(View.VISIBLE);
                stickersLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text_selected);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration);
                textEditText.getText().clear();
                textDialog.show();

                setupFontList();

                break;

            case R.id.btn_stickers:
                stickerView.clearSelection();
                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                textStickersLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker_selected);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration);
                setupStickerList();
                break;

            case R.id.btn_music:
                stickerView.clearSelection();
                musicLayout.setVisibility(View.VISIBLE);
                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                textStickersLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music_selected);
                durationButton.setImageResource(R.drawable.icon_duration);

                // hasMusic picks the view: player and remove controls when music is applied, the
                // add button otherwise.
                if (hasMusic){
                    removeMusicLayout.setVisibility(View.VISIBLE);
                    addMusicLayout.setVisibility(View.GONE);
                    musicPlayerLayout.setVisibility(View.VISIBLE);
                }else {
                    musicPlayerLayout.setVisibility(View.GONE);
                    addMusicLayout.setVisibility(View.VISIBLE);
                    removeMusicLayout.setVisibility(View.GONE);
                }

                break;

            case R.id.btnAddMusic:
                moviePlayer.pause();
                musicPanel.show();

                break;

            case R.id.musicTap:
                musicPanel.hide();
                break;

            case R.id.llremoveMusic:
                // Removing music clears musicStart, musicPath and musicName but leaves
                // AdUtils.musicDuration as it was; runFfmpegCommand tests musicPath first, so the
                // old duration is not consulted without music.
                AdUtils.musicStart=0;
                hasMusic = false;
                musicPlayerLayout.setVisibility(View.GONE);
                addMusicLayout.setVisibility(View.VISIBLE);
                removeMusicLayout.setVisibility(View.GONE);
                AdUtils.musicPath=null;
                AdUtils.musicName=null;
                moviePlayer.removeMusic();

                if (moviePlayer != null && moviePlayer.isPlaying())
                {
                    moviePlayer.pause();
                }

                break;

            case R.id.btn_duration:
                stickerView.clearSelection();

                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                textStickersLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.VISIBLE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration_selected);

                // THAW shows the childDuration layout instead of parentDuration; every other
                // transition shows parentDuration.
                if(transitionType == MovieFactory.TransitionType.THAW){
                    parentDurationLayout.setVisibility(View.GONE);
                    childDurationLayout.setVisibility(View.VISIBLE);
                }else {
                    parentDurationLayout.setVisibility(View.VISIBLE);
                    childDurationLayout.setVisibility(View.GONE);
                }

                break;

            case R.id.btn_color:
                showColorPicker();
                break;

            case R.id.imgPlayPause:
                stickerView.clearSelection();
                if (moviePlayer.isPlaying()) {
                    playPauseImage.setVisibility(View.VISIBLE);
                    playPauseImage.setImageResource(R.drawable.icon_play_music);
                    moviePlayer.pause();

                } else {
                    playPauseImage.setVisibility(View.VISIBLE);
                    playPauseImage.setImageResource(R.drawable.icon_pause_music);
                    moviePlayer.start();
                }
                break;

            // Each preset button runs the same sequence: update slideDuration and labels, stop the
            // player, rebuild movieSource from the same photo source, re-attach music if set, and
            // restart playback once prepare reports back. The preset call comes first because
            // generatePhotoMovie is passed AdUtils.slideDuration.
            case R.id.one:
                setOneSecondPreset();
                moviePlayer.stop();
                movieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
                moviePlayer.setDataSource(movieSource);
                if (AdUtils.musicPath!=null){

                    moviePlayer.setMusic(AdUtils.musicPath);

                }

                moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
                    @Override
                    public void onPreparing(MoviePlayer player, float percent) {

                    }

                    @Override
                    public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {

                        // start is posted to the main thread through runOnUiThread rather than
                        // called from the callback directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moviePlayer.start();
                            }
                        });
                    }

                    @Override
                    public void onError(MoviePlayer player) {
                        AppLog.debug("onPrepare","onPrepare error");

                    }

                });
                moviePlayer.prepare();

                break;

            case R.id.two:
                setTwoSecondPreset();
                moviePlayer.stop();
                movieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
                moviePlayer.setDataSource(movieSource);
                if (AdUtils.musicPath!=null){

                    moviePlayer.setMusic(AdUtils.musicPath);

                }

                moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
                    @Override
                    public void onPreparing(MoviePlayer player, float percent) {

                    }

                    @Override
                    public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moviePlayer.start();
                            }
                        });
                    }

                    @Override
                    public void onError(MoviePlayer player) {
                        AppLog.debug("onPrepare","onPrepare error");

                    }
                });

                moviePlayer.prepare();
                break;

            case R.id.three:
                setThreeSecondPreset();
                moviePlayer.stop();
                movieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
                moviePlayer.setDataSource(movieSource);
                if (AdUtils.musicPath!=null){

                    moviePlayer.setMusic(AdUtils.musicPath);

                }

                moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
                    @Override
                    public void onPreparing(MoviePlayer player, float percent) {

                    }

                    @Override
                    public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moviePlayer.start();
                            }
                        });
                    }

                    @Override
                    public void onError(MoviePlayer player) {
                        AppLog.debug("onPrepare","onPrepare error");

                    }
                });
                moviePlayer.prepare();
                break;

            case R.id.four:
                setFourSecondPreset();
                moviePlayer.stop();
                movieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
                moviePlayer.setDataSource(movieSource);
                if (AdUtils.musicPath!=null){

                    moviePlayer.setMusic(AdUtils.musicPath);

                }

                moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
                    @Override
                    public void onPreparing(MoviePlayer player, float percent) {

                    }

                    @Override
                    public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moviePlayer.start();
                            }
                        });
                    }

                    @Override
                    public void onError(MoviePlayer player) {
                        AppLog.debug("onPrepare","onPrepare error");

                    }
                });
                moviePlayer.prepare();
                break;

            // Tapping the preview area only shows or hides the play/pause icon; playback itself
            // changes only through the icon.
            case R.id.rLayout_playPause:
                stickerView.clearSelection();
                if (playPauseImage.getVisibility() == View.VISIBLE) {
                    playPauseImage.setVisibility(View.GONE);

                } else {
                    playPauseImage.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    /**
     * Closes the sticker panel, pauses the preview and adds the named asset image as a sticker,
     * after scaleToFitWithContext has sized it against bounds of 300 by 300.
     */
    public void addStickerFromAsset(String assetName) {
        stickersLayout.setVisibility(View.GONE);
        stickerButton.setImageResource(R.drawable.icon_sticker);
        moviePlayer.pause();

        Bitmap bitmap = BitmapUtils.loadAssetBitmap(getApplicationContext(), assetName);
        bitmap = BitmapUtils.scaleToFitWithContext(getApplicationContext(), bitmap, 300, 300);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    /**
     * A new StickerAdapter is set each time the sticker tool opens.
     */
    public void setupStickerList() {
        StickerAdapter stickerAdapter = new StickerAdapter(this);
        stickersRecycler.setAdapter(stickerAdapter);
    }

    /**
     * Builds the text dialog once; textEditText is bound here and read by addTextSticker,
     * setupFontList and the btn_textSticker case, so this must run in onCreate before any of them.
     */
    public void setupTextDialog() {
        textDialog = new Dialog(this);
        textDialog.setContentView(R.layout.enter_text_dialog);
        textDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        textDialog.setCancelable(false);
        textEditText = (EditText) textDialog.findViewById(R.id.edt_textMsg);
        Button textAdd = (Button) textDialog.findViewById(R.id.btn_add);
        Button textCancel = (Button) textDialog.findViewById(R.id.btn_cancel);
        textEditText.setTypeface(textEditText.getTypeface(), Typeface.NORMAL);

        textAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Empty text is refused with a toast; the dialog stays open and no sticker is
                // added.
                if (textEditText.getText().length() > 0) {

                    textDialog.dismiss();
                    addTextSticker();

                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr != null)
                    {
                        inputMgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    }

                } else {
                    Toast.makeText(
                            PhotoMovieMakerActivity.this,
                            "Please enter some text message for video",
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Cancel also closes the text panel and resets its icon; Add leaves the panel
                // open.
                textStickersLayout.setVisibility(View.GONE);
                textStickerButton.setImageResource(R.drawable.icon_text);
                textDialog.dismiss();
            }
        });

    }

    /**
     * Builds dialogs for showDialog ids: 0 is the circle progress dialog used by setFrame, 2 the
     * file-name prompt opened by btnSave, 3 a spinner ProgressDialog. Each new dialog is stored in
     * currentDialog and returned.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id){
            case 0:
                currentDialog = new Dialog(this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                currentDialog.setCancelable(false);
                currentDialog.setContentView(R.layout.circle_progress_dialog);
                break;
            case 2:
                currentDialog = new Dialog(this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = currentDialog.getWindow();
                Objects.requireNonNull(window);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                currentDialog.setContentView(R.layout.input_dialog);
                nameEditText = (EditText) currentDialog.findViewById(R.id.edtInput);
                final TextView charCount = (TextView) currentDialog.findViewById(R.id.txtCharCount);

                nameEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The count label pads single digits with 0: 7 characters show "07/30", 12
                        // show "12/30".
                        charCount.setText((nameEditText.getText().length() >= 10 ? "" : "0") + nameEditText.getText().length() + "/30");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                TextView btnOk = (TextView) currentDialog.findViewById(R.id.btnOk);
                TextView btnCancel = (TextView) currentDialog.findViewById(R.id.btnCancle);


                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (nameEditText.getText().length() > 0){
                            // Dialog 2 is removed before export, so the next save builds a new
                            // prompt with an empty field.
                            removeDialog(2);
                            // The output file name is taken from the user's text as typed, under
                            // AdUtils.exportDirPath, with .mp4 appended.
                            AdUtils.outputPath=AdUtils.exportDirPath+"/"+nameEditText.getText()+".mp4";
                            exportVideo();
                            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMgr != null)
                            {
                                inputMgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }

                        }else {

                            // An empty name turns the hint red with a prompt text, but only when
                            // the current hint already equals one of the two compared strings.
                            if (nameEditText.getHint().equals("Enter Music Name") || nameEditText.getHint().equals("Please enter the project name")){
                                nameEditText.setHint("Please enter the project name");
                                nameEditText.setHintTextColor(Color.RED);
                            }

                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(2);

                        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMgr != null)
                        {
                            inputMgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        }
                    }
                });

                break;
            case 3:
                currentDialog = new ProgressDialog(this);
                ((ProgressDialog)currentDialog).setMessage("Loading Data ...");
                ((ProgressDialog)currentDialog).setIndeterminate(false);
                ((ProgressDialog)currentDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                currentDialog.setCancelable(false);

                break;

        }
        return currentDialog;
    }


    /**
     * Final export stage after ffmpeg: stops the preview, publishes the file and opens
     * VideoPreviewActivity. Two tasks run in sequence, the second started from the first one's
     * onPostExecute, so marking or registering the video always follows the byte copy.
     */
    class ExportVideoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            moviePlayer.stop();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Above API 28 the ffmpeg output is copied into AdUtils.mediaUri; a
                // NullPointerException from the copy is swallowed so the task still returns true
                // and the next step runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                {
                    copyOutputToUri(AdUtils.mediaUri);

                }
            } catch (NullPointerException e) {

            }
            return true;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                        {
                            ContentValues values = new ContentValues();
                            // Setting is_pending to 0 completes a pending MediaStore item, making
                            // it visible to other apps.
                            values.put("is_pending", 0);
                            getContentResolver().update(AdUtils.mediaUri, values, null, null);
                        } else {
                            AdUtils.addVideoToGallery(PhotoMovieMakerActivity.this, new File(AdUtils.outputPath),"video/mp4");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (preparingDialog != null && !isFinishing())
                    {
                        preparingDialog.dismiss();
                    }
                    // outputPath is cleared before leaving; the preview screen receives mediaUri
                    // as a string under the "videopath" extra.
                    AdUtils.outputPath=null;
                    startActivity(new Intent(PhotoMovieMakerActivity.this, VideoPreviewActivity.class).putExtra("videopath",AdUtils.mediaUri.toString()));
                    finish();
                }
            }.execute();
        }
    }

    /**
     * Pauses playback and the GL view with the activity; onResume calls start unconditionally, so
     * playback resumes even if it was paused before.
     */
    @Override
    public void onPause() {
        super.onPause();

        moviePlayer.pause();
        glTextureView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        moviePlayer.start();
        glTextureView.onResume();

    }

    /**
     * One-second values; this is also the starting preset from setupPlayer and the reset applied
     * after each transition change in onUpdate. Examples with 10 slides: window group (10 - 1) * 1
     * = 9; GRADIENT (int) (10 * 1.2 - 1) = 11 at 400 ms; SCALE (int) (10 * 1.8) = 18 at 1800 ms;
     * any other type (int) (10 * 1.8 - 1) = 17 at 800 ms.
     */
    public void setOneSecondPreset() {
        switch (transitionType) {
            case DIAGONAL:
            case RIGHT_WINDOW:
            case DOWN_WINDOW:
            case CENTER_HORIZONTAL:
            case CENTER_VERTICAL:
                AdUtils.slideDuration = 1000;
                slideDurationText.setText("Slide Change Duration : 1 sec.");
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() - 1) * 1;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case GRADIENT:
                AdUtils.slideDuration = 400;
                slideDurationText.setText("Slide Change Duration : 1 sec.");
                AdUtils.movieLength = movieLengthSeconds = (int) ((AdUtils.slideEntries.size() * 1.2) - 1);
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case SCALE:
                AdUtils.slideDuration = 1800;
                slideDurationText.setText("Slide Change Duration : 1 sec.");
                AdUtils.movieLength = movieLengthSeconds = (int) (AdUtils.slideEntries.size() * 1.8);
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            default:
                AdUtils.slideDuration = 800;
                slideDurationText.setText("Slide Change Duration : 1 sec.");
                AdUtils.movieLength = movieLengthSeconds = (int) ((AdUtils.slideEntries.size() * 1.8) - 1);
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
        }
        one.setImageResource(R.drawable.onep);
        two.setImageResource(R.drawable.two);
        three.setImageResource(R.drawable.three);
        four.setImageResource(R.drawable.four);
    }

    /**
     * Four-second values. Examples with 10 slides: window group (10 - 1) * 4 = 36 at 4000 ms;
     * GRADIENT (int) (10 * 2.4 - 1) = 23 at 1600 ms; SCALE 10 * 4 = 40; any other type 10 * 4 - 3
     * = 37 at 3000 ms. Only button four gets its alternate drawable.
     */
    public void setFourSecondPreset() {
        switch (transitionType) {
            case DIAGONAL:
            case RIGHT_WINDOW:
            case DOWN_WINDOW:
            case CENTER_HORIZONTAL:
            case CENTER_VERTICAL:
                AdUtils.slideDuration = 4000;
                slideDurationText.setText("Slide Change Duration : 4 sec.");
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() - 1) * 4;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case GRADIENT:
                AdUtils.slideDuration = 1600;
                slideDurationText.setText("Slide Change Duration : 4 sec.");
                AdUtils.movieLength = movieLengthSeconds = (int) ((AdUtils.slideEntries.size() * 2.4) - 1);
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            case SCALE:
                AdUtils.slideDuration = 4000;
                slideDurationText.setText("Slide Change Duration : 4 sec.");
                AdUtils.movieLength = movieLengthSeconds = AdUtils.slideEntries.size() * 4;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
            default:
                AdUtils.slideDuration = 3000;
                slideDurationText.setText("Slide Change Duration : 4 sec.");
                AdUtils.movieLength = movieLengthSeconds = (AdUtils.slideEntries.size() * 4) - 3;
                movieLengthText.setText("Movie Length : " + movieLengthSeconds + " sec.");
                break;
        }
        one.setImageResource(R.drawable.one);
        two.setImageResource(R.drawable.two);
        three.setImageResource(R.drawable.three);
        four.setImageResource(R.drawable.fourp);
    }

    @Override
    public void onProgressUpdated(int progress) {

    }

    /**
     * A transition picked in TransferAdapter resets timing to the one-second preset, whatever
     * duration was chosen before, then the movie is rebuilt and restarted in the same sequence as
     * the preset buttons.
     */
    @Override
    public void onUpdate(TransferItem item) {
        transitionType = item.target;
        setOneSecondPreset();
        moviePlayer.stop();
        movieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
        moviePlayer.setDataSource(movieSource);
        if (AdUtils.musicPath!=null){

            moviePlayer.setMusic(AdUtils.musicPath);

        }

        moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(MoviePlayer player, float percent) {
            }

            @Override
            public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moviePlayer.start();
                    }
                });
            }

            @Override
            public void onError(MoviePlayer player) {
                AppLog.debug("onPrepare","onPrepare error");

            }

        });
        moviePlayer.prepare();
    }

    /**
     * Only user drags on the music seek bar move the start point: the value becomes
     * AdUtils.musicStart, the player seeks there and the label shows it through formatTime with
     * padded hours. setProgress calls from code, as in applyMusic, arrive with fromUser false and
     * are ignored here.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar progressBar, int progress, boolean fromUser) {
        if (progressBar == musicSeekBar) {
            if (fromUser) {
                AdUtils.musicStart = progress;
                if (moviePlayer != null) {
                    moviePlayer.seekMusicTo(AdUtils.musicStart);
                    Log.d("begin", "" + AdUtils.musicStart);
                }
                startDurationText.setText(formatTime(AdUtils.musicStart, true));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Order matters: AppResources is initialised before super.onCreate; bindViews precedes
     * everything that touches views; loadTransitions and loadFilters precede setupPlayer and
     * setupFilterList, which read their lists; setupTextDialog binds textEditText before any tool
     * can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppResources.getInstance().init(getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_movie_maker);
        activeInstance = this;

        context=this;

        bindViews();

        bottomMenuLayout.setVisibility(View.VISIBLE);

        loadTransitions();
        loadFilters();
        setupPlayer();

        playPauseImage.setVisibility(View.GONE);

        setupTextDialog();

        setupFilterList();

        // Sticker callbacks drive the tool panels: deselecting hides them all, and clicking a text
        // sticker opens the text panel and makes that sticker the target of later color and font
        // picks.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(StickerItem sticker) {

            }

            @Override
            public void onStickerUnselected() {
                textStickersLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                framesLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);

                transferButton.setImageResource(R.drawable.icon_transition);
                framesButton.setImageResource(R.drawable.icon_frame);
                filterButton.setImageResource(R.drawable.icon_filter);
                textStickerButton.setImageResource(R.drawable.icon_text);
                stickerButton.setImageResource(R.drawable.icon_sticker);
                musicButton.setImageResource(R.drawable.icon_music);
                durationButton.setImageResource(R.drawable.icon_duration);
            }

            @Override
            public void onStickerClicked(StickerItem sticker) {

                if (sticker instanceof TextSticker) {
                    textStickersLayout.setVisibility(View.VISIBLE);
                    transferLayout.setVisibility(View.GONE);
                    framesLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    stickersLayout.setVisibility(View.GONE);
                    durationLayout.setVisibility(View.GONE);
                    musicLayout.setVisibility(View.GONE);

                    textSticker = (TextSticker) sticker;

                    transferButton.setImageResource(R.drawable.icon_transition);
                    framesButton.setImageResource(R.drawable.icon_frame);
                    filterButton.setImageResource(R.drawable.icon_filter);
                    textStickerButton.setImageResource(R.drawable.icon_text_selected);
                    stickerButton.setImageResource(R.drawable.icon_sticker);
                    musicButton.setImageResource(R.drawable.icon_music);
                    durationButton.setImageResource(R.drawable.icon_duration);
                }

            }

            @Override
            public void onStickerDeleted(StickerItem sticker) {


            }

            @Override
            public void onStickerDragFinished(StickerItem sticker) {

            }

            @Override
            public void onStickerTouchedDown(StickerItem sticker) {

            }

            @Override
            public void onStickerZoomFinished(StickerItem sticker) {

            }

            @Override
            public void onStickerFlipped(StickerItem sticker) {

            }

            @Override
            public void onStickerDoubleTapped(StickerItem sticker) {

            }
        });
        // Each icon pairs a drawable with an event object for delete, zoom or flip.
        closeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.io_close_sticker), 0);
        closeIcon.setIconEvent(new DeleteIconEvent());
        scaleIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.io_scale_sticker), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.io_flip_sticker), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        // Index 0 is "Default", which the font callback maps to Typeface.DEFAULT; asset font names
        // follow in listing order. A listing failure leaves only the default entry.
        fontFamilies = new ArrayList();
        fontFamilies.add("Default");

        try {
            String[] fontslist = getAssets().list("font_family");
            int count = fontslist.length;

            for (int n = 0; n < count; n++){

                fontFamilies.add(fontslist[n]);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        initMusicPanel();

        // Only the GIF path is set here; Glide then loads whatever watermarkPath holds into the
        // preview watermark view.
        if (useGifWatermark){
            watermarkPath=AdUtils.filesDirPath+"/moviemaker_watermark.gif";
        }


        Glide.with(getApplicationContext())
                .load(watermarkPath)
                .into(watermarkImage);

        // Export and exit dialogs are built last; btnSave, back and exportVideo all expect them to
        // exist.
        setupPreparingDialog();
        setupExitDialog();
    }

    /**
     * Builds the preview player: the one-second preset first, because slideDuration feeds the
     * movie source, then one photo source per image in AdUtils.slideEntries.
     */
    private void setupPlayer() {
        setOneSecondPreset();

        renderer = new com.hw.photomovie.render.GLTextureMovieRender(glTextureView);

        moviePlayer = new MoviePlayer(this);

        moviePlayer.setMovieRenderer(renderer);

        moviePlayer.setMovieListener(this);
        // The preview loops until paused or stopped.
        moviePlayer.setLoop(true);


        List<PhotoData> sources = new ArrayList<>();

        for (int i = 0; i < AdUtils.slideEntries.size(); i++) {
            // One SimplePhotoData per path, in AdUtils.slideEntries order, so slide order in the
            // movie follows that list.
            SimplePhotoData source = new SimplePhotoData(this, AdUtils.slideEntries.get(i).path, 2);
            Log.d("imagePath", AdUtils.slideEntries.get(i).path);
            sources.add(source);
        }
        imageSource = new ImageSource(sources);
        movieSource = MovieFactory.generatePhotoMovie(imageSource, transitionType, AdUtils.slideDuration);
        moviePlayer.setDataSource(movieSource);
        // Called after movieSource exists, which fills the transition list during startup.
        setupTransitionList();

        if (AdUtils.musicPath!=null){
            moviePlayer.setMusic(AdUtils.musicPath);
        }

        moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(MoviePlayer player, float percent) {
                AppLog.debug("1Preparing","onPrepare preparing");
            }

            @Override
            public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moviePlayer.start();
                    }
                });

                AppLog.debug("1Prepare","onPrepare start");

            }

            @Override
            public void onError(MoviePlayer player) {
                AppLog.debug("1Prepare","onPrepare error");
            }

        });
        moviePlayer.prepare();
    }

    @Override
    public void onSaveComplete() {
    }

    /**
     * Applies the music already stored in AdUtils.musicPath: hides the panel, switches the music
     * tool to player mode, then either rolls back or attaches the music. An empty string is turned
     * into null first, so an empty path and a null path take the same rollback branch.
     */
    @SuppressLint("StaticFieldLeak")
    public void applyMusic() {
        if (musicPanel.isVisible()) {
            musicPanel.hide();
        }
        hasMusic = true;
        musicPlayerLayout.setVisibility(View.VISIBLE);
        addMusicLayout.setVisibility(View.GONE);
        removeMusicLayout.setVisibility(View.VISIBLE);

        if (AdUtils.musicPath.length()<=0){
            AdUtils.musicPath=null;
        }



        if (AdUtils.musicPath==null){
            Toast.makeText(this,"Please Select Another File",Toast.LENGTH_SHORT).show();
            hasMusic = false;
            musicPlayerLayout.setVisibility(View.GONE);
            addMusicLayout.setVisibility(View.VISIBLE);
            removeMusicLayout.setVisibility(View.GONE);
        }

        else{


            moviePlayer.setMusic(AdUtils.musicPath);
            moviePlayer.prepare();
            // Duration is read right after prepare and stored in AdUtils.musicDuration, which
            // runFfmpegCommand compares against the movie duration.
            AdUtils.musicDuration = moviePlayer.getMusicDuration();
            Log.d("musicSize", AdUtils.musicDuration + "");
            musicSeekBar.setProgress(AdUtils.musicStart);
            moviePlayer.setMusicStartTime(AdUtils.musicStart);

            // SeekBar.setMin exists only from API 26, hence the version check; the max is the
            // music duration, so seek bar progress and musicStart share its unit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                musicSeekBar.setMin(0);

            }
            musicSeekBar.setMax(moviePlayer.getMusicDuration());
            musicNameText.setText(AdUtils.musicName);
        }


    }

    /**
     * The filter goes onto the preview renderer first, then the movie is rebuilt and restarted as
     * for the preset buttons; exportVideo later builds its recording renderer from this same
     * renderer.
     */
    @Override
    public void onFilterSelected(FilterItem filterItem) {
        renderer.setMovieFilter(filterItem.createEffect());

        moviePlayer.stop();
        movieSource = MovieFactory.generatePhotoMovie(movieSource.getPhotoSource(), transitionType, AdUtils.slideDuration);
        moviePlayer.setDataSource(movieSource);
        if (AdUtils.musicPath!=null){

            moviePlayer.setMusic(AdUtils.musicPath);

        }

        moviePlayer.setOnPreparedListener(new MoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(MoviePlayer player, float percent) {
            }

            @Override
            public void onPrepared(MoviePlayer player, int viewWidth, int viewHeight) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moviePlayer.start();
                    }
                });
            }

            @Override
            public void onError(MoviePlayer player) {
                AppLog.debug("onPrepare","onPrepare error");

            }

        });
        moviePlayer.prepare();
    }

}
