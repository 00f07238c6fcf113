/*
 * Renders every selected image into a full-screen JPEG slide off the UI thread. Each image is
 * loaded by URI on Android 10 and later, or by path before that, and drawn over a blurred backdrop
 * sized to the screen. The result is written as slide_NNNNN.jpg into the temp music folder and
 * recorded in AdUtils.slideEntries. onPreExecute empties that list first, and onPostExecute calls
 * the listener on the UI thread once the loop ends.
 */
package ph.talrolor.moviemaker.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import model.SlideEntry;
import ph.talrolor.moviemaker.ExApplication;

public class SlideExportTask extends AsyncTask<Void, Void, Void> {
    /**
     * Must be set through setListener before the task finishes, since onPostExecute calls it
     * without a null check.
     */
    OnFinishedListener listener;
    AppCompatActivity activity;
    boolean showDialog;

    public interface OnFinishedListener {
        void onFinished();
    }

    public SlideExportTask(AppCompatActivity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // AppStorage must have been constructed already, or tempMusicDir is null and this throws
        // outside the try.
        String outputFolderPath = AppStorage.tempMusicDir.getAbsolutePath();
        int i = 0;
        while (i < AdUtils.selectedImages.size()) {
            try {
                Bitmap loadedImage;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    loadedImage = ImageUtils.loadBitmap(AdUtils.selectedImages.get(i).getUri(), activity);
                } else {
                    loadedImage = ImageUtils.loadBitmapFromPath(AdUtils.selectedImages.get(i).path);
                }
                Bitmap blurredBackdrop = ImageUtils.makeBlurredBackdrop(loadedImage, ExApplication.screenHeight, ExApplication.screenWidth);
                Bitmap output = ImageUtils.drawImageOver(loadedImage, blurredBackdrop, ExApplication.screenHeight, ExApplication.screenWidth);
                // Slides are numbered from 1 with five-digit padding, and Locale.US keeps the
                // digits ASCII; index 0 becomes slide_00001.jpg.
                File picture = new File(outputFolderPath, "slide_" + String.format(Locale.US, "%05d", i + 1) + ".jpg");
                // The entry pairs the 0-based index i with the file path and is added before the
                // file is written.
                AdUtils.slideEntries.add(new SlideEntry(i, picture.getAbsolutePath()));
                FileOutputStream out = new FileOutputStream(picture);
                output.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // Recycling frees both source bitmaps' pixel memory before the next image is
                // loaded; System.gc only requests a collection.
                blurredBackdrop.recycle();
                loadedImage.recycle();
                System.gc();
            } catch (FileNotFoundException e) {
                // the slide is skipped
            } catch (NullPointerException e2) {
                // one more attempt; an image that fails again is dropped from the selection
                try {
                    Bitmap loadedImage;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        loadedImage = ImageUtils.loadBitmap(AdUtils.selectedImages.get(i).getUri(), activity);
                    } else {
                        loadedImage = ImageUtils.loadBitmapFromPath(AdUtils.selectedImages.get(i).path);
                    }
                    Bitmap blurredBackdrop = ImageUtils.makeBlurredBackdrop(loadedImage, ExApplication.screenHeight, ExApplication.screenWidth);
                    Bitmap output = ImageUtils.drawImageOver(loadedImage, blurredBackdrop, ExApplication.screenHeight, ExApplication.screenWidth);
                    File picture = new File(outputFolderPath, "slide_" + String.format(Locale.US, "%05d", i + 1) + ".jpg");
                    AdUtils.slideEntries.add(new SlideEntry(i, picture.getAbsolutePath()));
                    FileOutputStream out = new FileOutputStream(picture);
                    output.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    blurredBackdrop.recycle();
                    loadedImage.recycle();
                    System.gc();
                } catch (IOException e4) {
                    e4.printStackTrace();
                } catch (NullPointerException e5) {
                    // Removing shifts later images down one place, and the decrement cancels the
                    // i++ below, so that image is handled at the same index next. E.g. with [a, b,
                    // c] and b failing twice at i = 1, the list becomes [a, c] and c is written as
                    // slide_00002.jpg.
                    AdUtils.selectedImages.remove(i--);
                }
            } catch (IOException e6) {
                e6.printStackTrace();
            }
            i++;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        this.listener.onFinished();
        super.onPostExecute(voids);
    }

    public void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so a rerun does not append to the previous
        // run's entries.
        AdUtils.slideEntries.clear();
    }
}
