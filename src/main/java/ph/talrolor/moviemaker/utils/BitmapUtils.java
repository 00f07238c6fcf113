/*
 * Loads bitmaps from assets and resizes or pads them. scaleToFit shrinks or grows an image into a
 * box without changing its aspect ratio, and centerOnCanvas places a bitmap in the middle of a new
 * canvas of a given size.
 */
package ph.talrolor.moviemaker.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static int defaultSize;
    /**
     * Static fields initialize in order, so fallbackSize takes defaultSize's default of 0 at class
     * load and does not follow later changes to defaultSize.
     */
    public static int fallbackSize = defaultSize;

    /**
     * load bitmap from APK asset folder
     */
    public static Bitmap loadAssetBitmap(Context context, String filename) {
        // Returns null when the asset cannot be opened or decoded; an IOException is logged with
        // an empty tag and message.
        Bitmap bitmap = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(filename);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.e("", "");
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to fit within the given size, keeping its aspect ratio
     */
    public static Bitmap scaleToFitWithContext(Context context, Bitmap sourceBitmap, int widthOnScreen, int heightOnScreen) {
        // Same arithmetic as scaleToFit below, with the same results.
        int imageWidth = sourceBitmap.getWidth();
        int imageHeight = sourceBitmap.getHeight();
        if (imageWidth >= imageHeight) {
            int nImageHeight = imageHeight * widthOnScreen / imageWidth;
            if (nImageHeight > heightOnScreen) {
                widthOnScreen = widthOnScreen * heightOnScreen / nImageHeight;
            } else {
                heightOnScreen = nImageHeight;
            }
        } else {
            int nImageWidth = imageWidth * heightOnScreen / imageHeight;
            if (nImageWidth > widthOnScreen) {
                heightOnScreen = heightOnScreen * widthOnScreen / nImageWidth;
            } else {
                widthOnScreen = nImageWidth;
            }
        }
        return Bitmap.createScaledBitmap(sourceBitmap, widthOnScreen, heightOnScreen, true);
    }

    public static Bitmap scaleToFit(Bitmap sourceBitmap, int widthOnScreen, int heightOnScreen) {
        int imageWidth = sourceBitmap.getWidth();
        int imageHeight = sourceBitmap.getHeight();
        // Landscape or square images are fitted to the box width first and portrait ones to its
        // height; if the other side then overflows, the result is scaled back to fit it. E.g.
        // 1000x500 into 800x600 gives 800x400, while into 800x300 the height 400 overflows, so the
        // width becomes 800*300/400 = 600, giving 600x300. Integer division truncates.
        if (imageWidth >= imageHeight) {
            int nImageHeight = imageHeight * widthOnScreen / imageWidth;
            if (nImageHeight > heightOnScreen) {
                widthOnScreen = widthOnScreen * heightOnScreen / nImageHeight;
            } else {
                heightOnScreen = nImageHeight;
            }
        } else {
            int nImageWidth = imageWidth * heightOnScreen / imageHeight;
            if (nImageWidth > widthOnScreen) {
                heightOnScreen = heightOnScreen * widthOnScreen / nImageWidth;
            } else {
                widthOnScreen = nImageWidth;
            }
        }
        return Bitmap.createScaledBitmap(sourceBitmap, widthOnScreen, heightOnScreen, true);
    }

    /**
     * Center Image
     */
    public static Bitmap centerOnCanvas(Bitmap sourceBitmap, int widthOnScreen, int heightOnScreen) {
        Bitmap bmResult = Bitmap.createBitmap(widthOnScreen, heightOnScreen, sourceBitmap.getConfig());
        // Offsets are halved with integer division before the float cast: a 600x300 bitmap on an
        // 800x600 canvas lands at (100, 150), and one larger than the canvas gets negative offsets
        // and is cropped on both sides.
        new Canvas(bmResult).drawBitmap(sourceBitmap, (float) ((widthOnScreen - sourceBitmap.getWidth()) / 2), (float) ((heightOnScreen - sourceBitmap.getHeight()) / 2), new Paint());
        return bmResult;
    }

}
