/*
 * Lists SongItem rows, each showing a name and a duration formatted by formatDuration. Click
 * handlers are attached once in each holder's constructor and look up the song from the adapter's
 * current list at click time. Play and row taps send the song to
 * AddMusicActivity.instance.playSong. The add button stores the song's name and location in static
 * AdUtils fields and then calls PhotoMovieMakerActivity.activeInstance.applyMusic, so both static
 * instances must be set. setMusicList replaces the list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import model.SongItem;

import ph.talrolor.moviemaker.AddMusicActivity;
import ph.talrolor.moviemaker.PhotoMovieMakerActivity;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Overwritten on every bind, so it holds the name of the row bound most recently, not the one
     * selected.
     */
    public static String lastBoundMusicName;
    Context context;
    ArrayList<SongItem> musicList;

    public MusicAdapter(Context context, ArrayList<SongItem> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    /**
     * Formats milliseconds as hours:minutes:seconds. For example, 3,725,000 ms gives "01:02:05".
     * padHours pads single-digit hours to two digits.
     */
    public static String formatDuration(long milliseconds, boolean padHours) {
        long hours = milliseconds / 3600000;
        // minutes counts all minutes, not minutes within the hour, so seconds are worked out from
        // it and the minutes field shows minutes % 60.
        long minutes = milliseconds / 60000;
        // Seconds are what is left after whole minutes: 3,725,000 minus 62 × 60,000 = 5,000 ms,
        // giving 5.
        long seconds = (milliseconds - ((minutes * 60) * 1000)) / 1000;
        StringBuilder sb = new StringBuilder();
        // With padHours false the hours are not padded, so 3,725,000 ms gives "1:02:05". Hours are
        // never reduced modulo 24.
        sb.append((!padHours || hours >= 10) ? "" : "0");
        sb.append(hours);
        sb.append(":");
        sb.append(minutes % 60 < 10 ? "0" : "");
        sb.append(minutes % 60);
        sb.append(":");
        sb.append(seconds < 10 ? "0" : "");
        sb.append(seconds);
        return sb.toString();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.sel_music_customrow, parent, false));
    }

    public void setMusicList(ArrayList<SongItem> arrayList) {
        // Only the reference is replaced, and the holders' listeners read musicList when clicked,
        // so they see the new list.
        this.musicList = arrayList;
        notifyDataSetChanged();
    }

    public void onClick(View view) {
    }

    public int getItemCount() {
        return this.musicList.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        MusicHolder holder = (MusicHolder) viewHolder;

        Log.d("MusicName",""+musicList.get(position).name);
        Log.d("MusicName",""+musicList.get(position).duration);

        lastBoundMusicName = musicList.get(position).name;

        holder.nameText.setText(musicList.get(position).name);
        // Durations are always formatted with padded hours, so 185,000 ms shows as "00:03:05".
        holder.durationText.setText(formatDuration(musicList.get(position).duration, true));
    }

    /**
     * A non-static inner class, so the listeners can reach the adapter's musicList field directly.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView durationText;
        Button addButton;
        RoundedImageView playButton;
        LinearLayout rowLayout;

        public MusicHolder(View itemView) {

            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txtMname);
            durationText = (TextView) itemView.findViewById(R.id.txtMdurattion);
            addButton = (Button) itemView.findViewById(R.id.btnAMusic);
            playButton = (RoundedImageView) itemView.findViewById(R.id.btnMPlay);
            rowLayout = (LinearLayout)itemView.findViewById(R.id.row);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when clicked rather than captured at construction,
                    // because a holder is reused for many rows.
                    int position = getAdapterPosition();
                    SongItem songItem = musicList.get(position);
                    AddMusicActivity.instance.playSong(songItem, songItem.path, songItem.name);
                }
            });


            // A tap anywhere on the row plays the song, the same as the play button.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    SongItem songItem = musicList.get(position);
                    AddMusicActivity.instance.playSong(songItem, songItem.path, songItem.name);
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    SongItem songItem = musicList.get(position);
                    // Both AdUtils fields are set before applyMusic is called.
                    AdUtils.musicName = songItem.name;
                    // A song with a Uri on Android above Pie (API 29 and later) is stored as its
                    // Uri string. In every other case the file path is stored.
                    AdUtils.musicPath = songItem.hasUri && Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? songItem.getUri().toString() : songItem.path;
                    PhotoMovieMakerActivity.activeInstance.applyMusic();
                }
            });
        }
    }
}
