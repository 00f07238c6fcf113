// Stand-in for the PhotoMovie renderer library (not served): movie player state and its music (no frames drawn).
package movie;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import timer.MovieTimer;

public class MoviePlayer {
    public interface OnPreparedListener {
        void onPreparing(MoviePlayer player, float progress);

        void onPrepared(MoviePlayer player, int viewWidth, int viewHeight);

        void onError(MoviePlayer player);
    }

    private enum State { IDLE, PREPARED, PLAYING, PAUSED, STOPPED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private GLSurfaceMovieRenderer renderer;
    private MovieTimer.ExportStateListener movieListener;
    private OnPreparedListener preparedListener;
    private MovieSource source;
    private MediaPlayer music;
    private boolean loop;
    private int musicStart;

    public MoviePlayer(Context context) {
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
    }

    public void setMovieListener(MovieTimer.ExportStateListener listener) {
        movieListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (music != null) {
            music.setLooping(loop);
        }
    }

    public void setDataSource(MovieSource source) {
        this.source = source;
        state = State.IDLE;
        if (renderer != null) {
            renderer.setPhotoMovie(source);
        }
    }

    public void setMusic(String path) {
        removeMusic();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(loop);
            player.prepare();
            music = player;
        } catch (Exception e) {
            Log.e("MoviePlayer", "music " + path, e);
            player.release();
        }
    }

    public void removeMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
    }

    public int getMusicDuration() {
        return music != null ? music.getDuration() : 0;
    }

    public void setMusicStartTime(int ms) {
        musicStart = ms;
    }

    public void seekMusicTo(int ms) {
        if (music != null) {
            music.seekTo(ms);
        }
    }

    /** Prepares asynchronously; the listener hears back on the main thread. */
    public void prepare() {
        final OnPreparedListener listener = preparedListener;
        final boolean ok = source != null && !source.getPhotoSource().getPhotos().isEmpty();
        if (ok) {
            state = State.PREPARED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!ok) {
                    listener.onError(MoviePlayer.this);
                    return;
                }
                listener.onPreparing(MoviePlayer.this, 1f);
                View view = renderer != null ? renderer.getView() : null;
                listener.onPrepared(MoviePlayer.this, view != null ? view.getWidth() : 0,
                        view != null ? view.getHeight() : 0);
            }
        });
    }

    public void start() {
        if (state != State.PREPARED && state != State.PAUSED) {
            return;
        }
        if (music != null) {
            if (state == State.PREPARED) {
                music.seekTo(musicStart);
            }
            music.start();
        }
        state = State.PLAYING;
    }

    public void pause() {
        if (state == State.PLAYING) {
            if (music != null) {
                music.pause();
            }
            state = State.PAUSED;
        }
    }

    public void stop() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
        state = State.STOPPED;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }
}
