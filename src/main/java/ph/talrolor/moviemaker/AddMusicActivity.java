/*
 * Lists the device's MP3 files from the media store, narrows them by a name prefix as the user
 * types, and previews a chosen song in a full-screen dialog with a seek bar. onCreate builds the
 * dialog and starts LoadSongsTask, whose background searchSongs("") leaves a new adapter that the
 * task attaches on the main thread; later text edits call searchSongs directly. playSong,
 * reachable through the static instance field, replaces the MediaPlayer for each song, stores
 * title and path in AdUtils fields, and starts a 100 ms handler loop that moves the seek bar and
 * time label. That loop is removed on pause, before the player is replaced, and in onDestroy. A
 * native ad is shown when AdUtils allows it.
 */
package ph.talrolor.moviemaker;

import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.adapter.MusicAdapter;

import model.SongItem;

import java.io.IOException;
import java.util.ArrayList;

import ph.talrolor.moviemaker.utils.WrapContentLinearLayoutManager;
import ph.talrolor.moviemaker.utils.AdUtils;

public class AddMusicActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed does not clear a newer one.
     */
    public static AddMusicActivity instance;
    public MusicAdapter adapter;
    /**
     * Becomes true on the first text change and never goes back; it decides whether searchSongs
     * updates the existing adapter and whether onPostExecute reapplies the typed text.
     */
    boolean filtering = false;
    ImageView btnClear;
    LinearLayout btnBack;
    AdLoader adLoader;
    EditText edtMname;
    RecyclerView rcMusicList;
    private MediaPlayer mp;
    Dialog playerDialog;
    SeekBar sldFMpPlayer;
    TextView curr_time, musicTitle, total_time;
    Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms on the main-thread handler until removeCallbacks is called; it
     * reads mp, so it must be removed before mp is released or replaced.
     */
    Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            curr_time.setText(formatTime(mp.getCurrentPosition()));
            sldFMpPlayer.setProgress(mp.getCurrentPosition());
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
    };

    /**
     * For example 7 gives "07" and 42 gives "42"; three-digit values are kept whole, so 125 gives
     * "125".
     */
    public static String padTwoDigits(int num) {
        if (num < 10) {
            return "0" + num;
        }
        return String.valueOf(num);
    }

    /**
     * The cast applies to milis before the division; for example 125000 ms gives 125 seconds,
     * which becomes "02:05".
     */
    public static String formatTime(long milis) {
        int seconds = (int) milis / 1000;
        return padTwoDigits(seconds / 60) + ":" + padTwoDigits(seconds % 60);
    }

    public void afterTextChanged(Editable arg0) {
    }

    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_music);
        instance = this;
        setupPlayerDialog();
        mp = new MediaPlayer();
        // The first, unfiltered query runs off the main thread.
        new LoadSongsTask().execute();
        NativeAdView adView = findViewById(R.id.ntv);
        if (AdUtils.canShowAds(this)) {
            NativeAd nativeAd = AdUtils.nativeAd;
            if (nativeAd != null) {
                AdUtils.populateNativeAd(this, nativeAd, adView);
                adView.setVisibility(View.VISIBLE);

            } else {
                // With no cached ad, one is loaded here, and onAdFailedToLoad sends a fresh
                // request after each failure.
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        adView.setVisibility(View.VISIBLE);
                        AdUtils.populateNativeAd(AddMusicActivity.this, unifiedNativeAd, adView);
                    }
                }).withAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Reached whether or not a cached ad was used.
            AdUtils.preloadAds(this);
        } else {
            adView.setVisibility(View.GONE);
        }

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnClear = (ImageView) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);
        edtMname = (EditText) findViewById(R.id.edtMname);
        edtMname.addTextChangedListener(this);
        rcMusicList = (RecyclerView) findViewById(R.id.rcMusicList);
        rcMusicList.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));

    }

    /**
     * When nothing has been typed yet, doInBackground leaves a new adapter in the field, and
     * onPostExecute attaches it on the main thread.
     */
    class LoadSongsTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... params) {
            searchSongs("");
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            rcMusicList.setAdapter(adapter);
            // Text typed while the songs were loading is applied now.
            if (filtering) {
                searchSongs(edtMname.getText().toString());
            }
        }
    }


    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Updates stop before release so the runnable never touches a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.release();
        if (instance == this) {
            instance = null;
        }
    }

    public void onBackPressed() {
        // Leaving without picking a song reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClick(View view) {
        if (view == btnBack) {
            onBackPressed();
        } else if (view == btnClear) {
            // Clearing the text fires onTextChanged with an empty string, which lists all songs
            // again and restores the search icon.
            edtMname.setText("");
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including clearing, counts as filtering.
        filtering = true;
        if (edtMname.length() > 0) {
            btnClear.setImageResource(R.drawable.close_ic);
            btnClear.setClickable(true);
        } else if (edtMname.length() == 0) {
            btnClear.setImageResource(R.drawable.search);
            btnClear.setClickable(false);
        }
        // The query runs synchronously on the main thread for each change.
        searchSongs(s.toString());
    }

    void setupPlayerDialog() {
        playerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so a back press or an outside touch does not close the dialog.
        playerDialog.setCancelable(false);
        playerDialog.setContentView(R.layout.player_forground_dialog);

        curr_time = (TextView) playerDialog.findViewById(R.id.curr_time);
        musicTitle = (TextView) playerDialog.findViewById(R.id.musicTitle);
        total_time = (TextView) playerDialog.findViewById(R.id.total_time);
        ImageView playpuse = (ImageView) playerDialog.findViewById(R.id.playpuse);
        sldFMpPlayer = (SeekBar) playerDialog.findViewById(R.id.sldFMpPlayer);
        // Pausing stops the update loop and starting restarts it, keeping the seek bar in step
        // with playback.
        playpuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.pause();
                        playpuse.setImageResource(R.drawable.icon_pause_song);
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                    mp.start();
                    mHandler.postDelayed(mUpdateTimeTask, 100);
                    playpuse.setImageResource(R.drawable.icon_play_song);
                }
            }
        });
        // Drags on this bar are handled in onProgressChanged.
        sldFMpPlayer.setOnSeekBarChangeListener(this);
    }

    void searchSongs(String key) {
        // The key is a display-name prefix, so "lo" matches "love.mp3" but not "hello.mp3", and an
        // empty key matches every name; a key containing % or _ acts as a wildcard. Only paths
        // ending in .mp3 are kept, newest first by date_added.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_display_name LIKE ? AND _data LIKE ? ", new String[]{key + "%", "%.mp3"}, "date_added DESC");
        ArrayList<SongItem> searchedSongList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws if any of the four columns is missing from the
                    // cursor.
                    searchedSongList.add(new SongItem(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("_display_name")), cursor.getString(cursor.getColumnIndexOrThrow("_data")), cursor.getLong(cursor.getColumnIndexOrThrow("duration")), true));
                }
            }
            cursor.close();
        }
        // Before any typing, a new adapter is built for onPostExecute to attach; after typing
        // starts, the list is swapped in the existing adapter once there is one.
        if (filtering && adapter != null) {
            adapter.setMusicList(searchedSongList);
        } else {
            adapter = new MusicAdapter(getApplicationContext(), searchedSongList);
        }
    }

    /**
     * Title and path are stored first, then overwritten inside the try according to the source
     * chosen.
     */
    public void playSong(SongItem s, String path, String title) {
        AdUtils.songTitle = title;
        AdUtils.songPath = path;
        musicTitle.setText(title);
        // When the activity is finishing, nothing is shown or played.
        if (!isFinishing()) {
            playerDialog.show();
            // A new player is made for each song; the one it replaces is released first.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mp.release();
            mp = new MediaPlayer();
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                }
            });
            // After a song ends, the player is rewound to the start, so the next play press starts
            // it from the beginning.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.seekTo(0);
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
            try {
                // newer Android versions play media store items through their content URI
                if (s.fromMediaStore && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    AdUtils.songPath = s.getUri().toString();
                    mp.setDataSource(this, Uri.parse(AdUtils.songPath));
                } else {
                    AdUtils.songPath = s.path;
                    AdUtils.songTitle = s.displayName;
                    mp.setDataSource(AdUtils.songPath);
                }
                // prepare() blocks until the player is ready, so start and getDuration below can
                // run right after it.
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.seekTo(100);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A song that cannot be opened or prepared is not played; the dialog closes again.
                playerDialog.dismiss();
                return;
            }
            mp.start();
            // The bar's maximum is the duration in milliseconds, the same unit as
            // getCurrentPosition and seekTo.
            sldFMpPlayer.setMax(mp.getDuration());
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; setProgress from the update task has fromUser false, so it does
        // not seek back into the player.
        if (seekBar == sldFMpPlayer && fromUser) {
            mp.seekTo(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
