package ph.talrolor.moviemaker.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.SlideEntry;
import ph.talrolor.moviemaker.R;

/**
 * The values the screens hand to each other, and the ad helpers every screen calls.
 */
public class AdUtils {
    public static NativeAd nativeAd;
    public static boolean adsLoaded;
    public static int counter;

    /** The photos picked in the selector, in order; the rows of the arrange screen. */
    public static ArrayList<SlideEntry> selectedImages = new ArrayList<>();
    public static ArrayList<Object> selectedItems;
    /** The screen-sized slide JPEGs made from selectedImages, in the same order. */
    public static List<SlideEntry> slideEntries = new ArrayList<>();
    public static List<SlideEntry> tempImages = new ArrayList<>();
    public static int editImageIndex;
    public static SlideEntry editedImage;

    public static int selectedFrameIndex;
    public static int selectedThemeIndex;
    public static int slideDuration = 2000;
    public static int movieLength;
    public static int frameSize;

    public static String musicPath;
    public static String musicName;
    public static String musicUrl;
    public static int musicStart;
    public static int musicDuration;
    /** The song last played on the add-music screen (not the movie's music). */
    public static String songPath;
    public static String songTitle;

    public static String exportDirPath;
    public static String filesDirPath;
    public static String outputPath;
    public static String overlayPath;
    public static String[] ffmpegCommand;
    public static Uri mediaUri;

    /**
     * True only for an active, connected network. A null manager or no network gives false.
     */
    public static boolean canShowAds(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void preloadAds(Activity activity) {
    }

    public static void populateNativeAd(Context context, NativeAd nativeAd, NativeAdView adView) {
        adView.setVisibility(android.view.View.VISIBLE);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Asks the media scanner to index the file so galleries list it. The scan runs asynchronously
     * and reports no completion.
     */
    public static void scanMediaFile(Context context, File file, String mime) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }

    /** Side of the square preview (and frame overlay) in pixels: the screen width. */
    public static int getTargetSize(Context context) {
        return getScreenWidth(context);
    }

    /** Adds a media-store video row for the file (pending, in the app's DCIM folder, above API 28) and keeps its uri in mediaUri. */
    public static void addVideoToGallery(Context context, File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        // Above API 28 the row is placed by RELATIVE_PATH under DCIM and marked pending. Other
        // apps don't see it until IS_PENDING is set back to 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + context.getString(R.string.app_name));
        } else {
            // On API 28 and below the row points at the file's absolute path instead.
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        }
        // insert may return null, which leaves mediaUri null.
        mediaUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
