// Stand-in for the PhotoMovie renderer library (not served): records the renderer's movie to MP4 with Debian's ffmpeg.
package recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import movie.MovieSource;
import photo.PhotoData;

public class VideoRecorder {
    public interface RecordingCallback {
        void onRecordProgress(int percent, int totalTimeMs);

        void onRecordFinish(boolean success);
    }

    private int width, height, bitrate, fps, iFrameInterval;
    private String outputPath;
    private GLSurfaceMovieRenderer renderer;

    public VideoRecorder(Context context) {
    }

    public void configOutput(int width, int height, int bitrate, int fps, int iFrameInterval, String path) {
        this.width = width & ~1;
        this.height = height & ~1;
        this.bitrate = bitrate;
        this.fps = fps;
        this.iFrameInterval = iFrameInterval;
        outputPath = path;
    }

    public void setDataSource(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
    }

    /** No audio is recorded, so there is never an audio error. */
    public Throwable getAudioError() {
        return null;
    }

    /** Encodes on a worker thread and reports the result on the main thread. */
    public void startRecord(final RecordingCallback callback) {
        final MovieSource movie = renderer.getPhotoMovie();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = encode(movie);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // Progress is reported once, at 100, and only after encoding ends,
                            // whereas the library's recorder reports progress as frames are
                            // encoded.
                            callback.onRecordProgress(100, movie.getDuration());
                        }
                        callback.onRecordFinish(ok);
                    }
                });
            }
        }, "VideoRecorder").start();
    }

    /**
     * Each photo is scaled and padded to the configured size and shown for one slide duration,
     * with no transitions and no renderer filter, whereas the library's recorder encodes the
     * frames that the renderer draws.
     */
    private boolean encode(MovieSource movie) {
        List<PhotoData> photos = movie.getPhotoSource().getPhotos();
        String seconds = String.format(Locale.US, "%.3f", movie.getSlideDuration() / 1000f);
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-loglevel");
        cmd.add("error");
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < photos.size(); i++) {
            cmd.add("-loop");
            cmd.add("1");
            cmd.add("-framerate");
            cmd.add(String.valueOf(fps));
            cmd.add("-t");
            cmd.add(seconds);
            cmd.add("-i");
            cmd.add(photos.get(i).getPath());
            graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p[v%d];", i, width, height, width, height, i));
        }
        for (int i = 0; i < photos.size(); i++) {
            graph.append("[v").append(i).append(']');
        }
        graph.append("concat=n=").append(photos.size()).append(":v=1:a=0[out]");
        String[] tail = {"-filter_complex", graph.toString(), "-map", "[out]", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-b:v", String.valueOf(bitrate), "-r", String.valueOf(fps),
                "-g", String.valueOf(fps * iFrameInterval), outputPath};
        for (String s : tail) {
            cmd.add(s);
        }
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            int code = process.waitFor();
            if (code != 0) {
                Log.e("VideoRecorder", "ffmpeg exit " + code + ": " + out);
            }
            return code == 0 && new File(outputPath).length() > 0;
        } catch (Exception e) {
            Log.e("VideoRecorder", "ffmpeg failed", e);
            return false;
        }
    }
}
