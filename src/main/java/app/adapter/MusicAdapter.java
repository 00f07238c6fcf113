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

    public static String selectedMusicName;
    Context context;
    ArrayList<SongItem> musicList;

    public MusicAdapter(Context context, ArrayList<SongItem> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    /**
     * Formats milliseconds as hours:minutes:seconds. For example, 3,725,000 ms gives "01:02:05". z
     * pads single-digit hours to two digits.
     */
    public static String formatDuration(long l, boolean z) {
        long j = l / 3600000;
        // j2 counts all minutes, not minutes within the hour, so seconds are worked out from it
        // and the minutes field shows j2 % 60.
        long j2 = l / 60000;
        long j3 = (l - ((j2 * 60) * 1000)) / 1000;
        StringBuilder sb = new StringBuilder();
        String str = "0";
        sb.append((!z || j >= 10) ? "" : str);
        sb.append(j);
        sb.append(":");
        String sb2 = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(sb2);
        sb3.append(j2 % 60 < 10 ? str : "");
        sb3.append("" + (j2 % 60));
        sb3.append(":");
        String sb4 = sb3.toString();
        StringBuilder sb5 = new StringBuilder();
        sb5.append(sb4);
        if (j3 >= 10) {
            str = "";
        }
        sb5.append(str);
        sb5.append("" + j3);
        return sb5.toString();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.sel_music_customrow, parent, false));
    }

    public void setMusicList(ArrayList<SongItem> arrayList) {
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

        // This is overwritten on every bind, so it holds the last row bound, not the row the user
        // chose.
        selectedMusicName = musicList.get(position).name;

        holder.nameText.setText(musicList.get(position).name);
        holder.durationText.setText(formatDuration(musicList.get(position).duration, true));
    }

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
                    // Each handler reads the position at click time, so it follows list changes
                    // made after binding.
                    int position = getAdapterPosition();
                    SongItem songItem = (SongItem) musicList.get(position);
                    AddMusicActivity.instance.playSong(songItem, songItem.path, songItem.name);
                }
            });


            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    SongItem songItem = (SongItem) musicList.get(position);
                    AddMusicActivity.instance.playSong(songItem, songItem.path, songItem.name);
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    SongItem songItem = (SongItem) musicList.get(position);
                    AdUtils.musicName = songItem.name;
                    // A content Uri is stored only above API 28, when the song has one. Otherwise
                    // the file path is used.
                    AdUtils.musicPath = songItem.hasUri && Build.VERSION.SDK_INT > 28 ? songItem.getUri().toString() : songItem.path;
                    PhotoMovieMakerActivity.activeInstance.applyMusic();
                }
            });
        }
    }
}
