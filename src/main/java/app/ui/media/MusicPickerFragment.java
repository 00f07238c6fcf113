/*
 * Lists audio tracks the user can pick for a movie: files in the app's MUSICS folder, followed by
 * .mp3 entries longer than three seconds from MediaStore. Two chained AsyncTasks load these off
 * the main thread and append them on it into allTracks. The SongAdapter holds allTracks by
 * reference, so a notify call is enough to show the new rows. Submitting a search filters by title
 * prefix into filteredTracks and hands that list to the adapter. The view also shows a native ad
 * when AdUtils allows, reusing a cached ad or loading one.
 */
package app.ui.media;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import ph.talrolor.moviemaker.PhotoMovieMakerActivity;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;
import ph.talrolor.moviemaker.utils.WrapContentLinearLayoutManager;

/**
 * Fragment to display the list music available of device.
 *
 */
public class MusicPickerFragment extends Fragment {

    RecyclerView musicList;
    SongAdapter musicAdapter;
    /**
     * Set in onCreateView, so it points at the most recently created view of this fragment.
     */
    public static MusicPickerFragment instance;
    AdLoader adLoader;
    /**
     * folderTracks and mediaTracks are filled on background threads and merged into allTracks on
     * the main thread; filteredTracks receives search results.
     */
    ArrayList<Song> allTracks, folderTracks, mediaTracks, filteredTracks;

    SearchView searchView;

    LinearLayout adBanner;

    public MusicPickerFragment() {
        // Required empty public constructor
    }


    /**
     * Turns every entry of appDir/MUSICS into a Song with ids 544, artist "Unknown" and the file
     * name as title, without checking file type. It resets AppStorage.musicDir as a side effect.
     * When the folder is missing it creates it and returns an empty list. A null from listFiles
     * also gives an empty list.
     */
    private ArrayList<Song> loadFolderTracks() {
        ArrayList<Song> tracks = new ArrayList<>();
        AppStorage.musicDir = new File(AppStorage.appDir, "MUSICS");
        if (AppStorage.musicDir.exists()) {
            File[] files = AppStorage.musicDir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    // readDurationMs opens each file, which is why this runs from doInBackground.
                    Song song = new Song(544L, 544L, files[i].getName(), "Unknown", files[i].getAbsolutePath(), readDurationMs(files[i]), false, false, false);
                    tracks.add(song);
                }
            }
        } else {
            AppStorage.musicDir.mkdir();
        }
        return tracks;
    }

    /**
     * Returns 10000 ms when the retriever throws or finds no duration, for example on a file it
     * cannot open.
     */
    private static long readDurationMs(final File file) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());

            // A null or non-numeric value makes parseLong throw, so control falls to the 10000 ms
            // fallback.
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ignored) {

        } finally {
            // Runs on both the success and failure paths so the retriever is always released; a
            // failure while releasing is ignored.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return 10000L;
    }


    /**
     * Matches titles by case-insensitive prefix. For example, "lo" keeps "Love.mp3" but not
     * "Hello.mp3", and an empty query keeps every track. The same filteredTracks object is cleared
     * and passed to the adapter each time.
     */
    private void filterTracks(String query) {
        try {
            filteredTracks.clear();
            for (Song song : allTracks) {
                if (song.title.toLowerCase().startsWith(query.toLowerCase())) {
                    filteredTracks.add(song);
                }
            }
            musicAdapter.updateSongs(filteredTracks);
        } catch (ConcurrentModificationException e) {
            // If allTracks changes during the loop, the filter is rerun with "", which shows every
            // track and drops the user's query.
            filterTracks("");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only refreshes once tracks have loaded.
        if (allTracks != null && allTracks.size() > 0) {
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first stage reads the folder tracks in the background. Its onPostExecute starts a second
     * task that appends them on the main thread and then queries MediaStore in the background. The
     * resulting order in allTracks is folder tracks first, then media tracks.
     */
    class MusicLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears earlier results so a rerun does not add duplicate tracks.
            if (allTracks.size() > 0) {
                allTracks.clear();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            folderTracks = loadFolderTracks();
            return true;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Started with execute(), which uses AsyncTask's serial executor, unlike the
            // thread-pool executor used for the first stage.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (folderTracks.size() > 0) {
                        allTracks.addAll(folderTracks);
                    }
                }

                @SuppressLint("WrongThread")
                @Override
                protected Void doInBackground(Void... voids) {
                    queryMediaTracks();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // mediaTracks is assigned at the start of queryMediaTracks, so it is non-null
                    // here even when the query failed.
                    allTracks.addAll(mediaTracks);
                    if (allTracks.size() > 0) {
                        musicAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();

        }
    }

    /**
     * Reads .mp3 entries longer than 3000 ms into mediaTracks, newest first; the load task appends
     * them to allTracks on the main thread. The null-pointer and index exceptions are swallowed, so
     * a failure part way leaves the tracks read up to that point in the list.
     */
    void queryMediaTracks() {
        mediaTracks = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The selection keeps rows whose file path ends in .mp3 and whose duration is greater
            // than 3000 ms.
            String sel = MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DURATION + " > ? ";
            String[] args = new String[]{"%.mp3", "3000"};
            String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";

            // Throws a NullPointerException when the fragment is detached; the catch below
            // swallows it and leaves mediaTracks empty.
            cursor = getActivity().getContentResolver().query(AppStorage.getAudioContentUri(), null, sel, args, sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // The last flag is true for MediaStore tracks and false for folder tracks.
                        Song song = new Song(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)), false, false, true);
                        mediaTracks.add(song);
                    }
                }
            }
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * On a worker thread, copies music from AdUtils.musicUrl only when the platform is newer than
     * API 28. It then posts applyMusic to the main thread. A NullPointerException from the copy is
     * printed, and applyMusic still runs.
     */
    public void scanMediaAndRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        AppStorage.copyMusicFromUri(getActivity(), Uri.parse(AdUtils.musicUrl));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoMovieMakerActivity.activeInstance.applyMusic();

                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        instance = this;
        musicList = view.findViewById(R.id.rcMusicList);
        searchView = view.findViewById(R.id.searchbar);
        musicList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The lists are created before the adapter and the load task use them; allTracks is the
        // very list the adapter displays.
        allTracks = new ArrayList<>();
        folderTracks = new ArrayList<>();
        filteredTracks = new ArrayList<>();

        adBanner = view.findViewById(R.id.adaptiveBanner);

        musicAdapter = new SongAdapter(getActivity(), allTracks);
        musicList.setAdapter(musicAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterTracks(query);
                // Returning false leaves the SearchView's default submit handling in place; typing
                // alone does not filter.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        //load music in background
        MusicLoadTask musicLoadTask = new MusicLoadTask();
        // Runs the first stage on the thread-pool executor rather than the serial one.
        musicLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        final View adContainer = view.findViewById(R.id.ntv);
        final NativeAdView nativeAdView = (NativeAdView) adContainer;

        if (AdUtils.canShowAds(getContext())) {
            // A previously loaded ad is reused without a new request.
            if (AdUtils.nativeAd != null) {
                AdUtils.populateNativeAd(getContext(), AdUtils.nativeAd, nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(getContext(), getResources().getString(R.string.nid)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {

                        adContainer.setVisibility(View.VISIBLE);

                        AdUtils.populateNativeAd(getContext(), nativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // Each failure starts another load on the same loader with a fresh
                        // request.
                        adLoader.loadAd(new AdRequest.Builder().build());


                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());


            }
        } else {
            // When ads are not allowed, the container is removed from layout.
            adContainer.setVisibility(View.GONE);


        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
