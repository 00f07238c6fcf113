package ph.talrolor.moviemaker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/** Loads photos and lays each out as a screen-sized slide. */
public class ImageUtils {

    public static Bitmap loadBitmap(Uri uri, AppCompatActivity activity) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null when the data is not an image. openInputStream throws if
            // the uri can't be opened.
            return BitmapFactory.decodeStream(in);
        }
    }

    public static Bitmap loadBitmapFromPath(String path) {
        // Returns null if the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /** The photo scaled to cover height x width and blurred by shrinking it and scaling it back up. */
    public static Bitmap makeBlurredBackdrop(Bitmap image, int height, int width) {
        // The larger ratio makes the image cover both sides. A 1000x500 photo into 600x600 gets
        // max(0.6, 1.2) = 1.2, so it becomes 1200x600.
        float scale = Math.max((float) width / image.getWidth(), (float) height / image.getHeight());
        // Math.max keeps rounding from leaving a side one pixel short, which would push the crop
        // below out of range.
        Bitmap cover = Bitmap.createScaledBitmap(image, Math.max(width, Math.round(image.getWidth() * scale)),
                Math.max(height, Math.round(image.getHeight() * scale)), true);
        // Centre crop: for 1200x600 into 600x600, x starts at (1200 - 600)/2 = 300 and y at 0.
        Bitmap cropped = Bitmap.createBitmap(cover, (cover.getWidth() - width) / 2, (cover.getHeight() - height) / 2, width, height);
        // Shrinking by 16 and filtering back up smears detail into a blur. The 1 floor covers
        // targets under 16 px.
        Bitmap small = Bitmap.createScaledBitmap(cropped, Math.max(1, width / 16), Math.max(1, height / 16), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /** The photo fitted inside height x width and centred over the backdrop. */
    public static Bitmap drawImageOver(Bitmap image, Bitmap backdrop, int height, int width) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The backdrop is drawn at its own size from the top-left, so it must be width x height,
        // as makeBlurredBackdrop returns.
        canvas.drawBitmap(backdrop, 0, 0, null);
        Bitmap fitted = BitmapUtils.scaleToFit(image, width, height);
        // Centres the fitted photo; any leftover bands show the backdrop.
        canvas.drawBitmap(fitted, (width - fitted.getWidth()) / 2f, (height - fitted.getHeight()) / 2f, null);
        return output;
    }
}
