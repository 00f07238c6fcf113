/*
 * On each start, copies AdUtils.slideEntries and then, on a background thread, builds FRAME_COUNT
 * JPEG frames for each pair of neighbouring slides, fading the second in over the first. The
 * frames for pair n go into AppStorage.getFrameDir(theme, n), and the service stops itself when
 * the thread finishes.
 */
package ph.talrolor.moviemaker.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import model.SlideEntry;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;

/**
 * Makes the transition frames of the theme in "selected_theme": for each pair of consecutive
 * slides, frames mixing the first into the second, in AppStorage.getFrameDir(theme, n).
 */
public class ImageCreatorService extends Service {
    /**
     * The number of frames written for each slide pair, named frame_00 to frame_09.
     */
    public static final int FRAME_COUNT = 10;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String theme = intent.getStringExtra("selected_theme");
        // Copying the list on the calling thread means later edits to AdUtils.slideEntries do not
        // affect this run.
        final ArrayList<SlideEntry> slides = new ArrayList<>(AdUtils.slideEntries);
        new Thread() {
            public void run() {
                // N slides give N - 1 pairs. With zero or one slide, no frames are written.
                for (int n = 0; n + 1 < slides.size(); n++) {
                    createMixFrames(slides.get(n).path, slides.get(n + 1).path, AppStorage.getFrameDir(theme, n));
                }
                // stopSelf(startId) stops the service only if no newer start has arrived since.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void createMixFrames(String fromPath, String toPath, File dir) {
        Bitmap from = BitmapFactory.decodeFile(fromPath);
        Bitmap to = BitmapFactory.decodeFile(toPath);
        // Both images are drawn into the first image's size, so the second is stretched to fit it.
        Rect bounds = new Rect(0, 0, from.getWidth(), from.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < FRAME_COUNT; i++) {
            Bitmap frame = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawBitmap(from, null, bounds, null);
            // With FRAME_COUNT 10, frame 0 draws the second image at alpha 25 and frame 9 at 255,
            // so the last frame is the second slide alone.
            paint.setAlpha(255 * (i + 1) / FRAME_COUNT);
            canvas.drawBitmap(to, null, bounds, paint);
            // The folder must already exist. A failed write is logged and the loop continues to
            // the next frame.
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("frame_%02d.jpg", i)))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each frame is recycled after it is written, so only one frame is held in memory at a
            // time.
            frame.recycle();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
