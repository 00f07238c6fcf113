/*
 * Lists songs in a RecyclerView and holds the state of one full-screen preview player. Each row
 * shows title, artist and album art. Tapping a row opens the preview through SongClickListener,
 * and the row's select button picks the song directly. The listener classes read the static
 * player, the dialog views, currentSong and the handler through the adapter. SongClickListener
 * fills the view fields each time it opens the dialog, so those classes depend on that order.
 */
package app.ui.media;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import ph.talrolor.moviemaker.R;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder>
{
  /**
   * Static, so every listener and the last constructed adapter share one player; SongClickListener
   * replaces it on each row tap.
   */
  public static MediaPlayer player;       // current player for the view
  public static SongAdapter instance;

  Context context;
  ArrayList<Song> songs;
  int selectedPosition;
  Dialog dialog;

  // player stuff
  Song currentSong;
  SongAdapter.SongViewHolder currentHolder;
  TextView titleText, currentTimeText, totalTimeText;
  ImageView addButton, playPauseButton;
  SeekBar seekBar;
  /**
   * The no-argument Handler binds to the looper of the constructing thread, so ProgressUpdater
   * runs on that thread.
   */
  final Handler handler = new Handler();
  /**
   * Reads the duration in milliseconds from the media metadata. With format false it returns the
   * raw millisecond string; with format true it gives mm:ss, or hh:mm:ss when there is at least
   * one hour. Example: 3,725,000 ms is 3,725 s, so 01:02:05; 185,000 ms gives 03:05. A negative
   * duration returns "0". Any exception, such as an unreadable source or missing metadata, returns
   * an empty string.
   */
  public String formatDuration(String path, boolean format)
  {
    StringBuilder sb = new StringBuilder();

    try
    {
      Uri uri = Uri.parse(path);
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      mmr.setDataSource(context.getApplicationContext(), uri);
      String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      mmr.release();

      int duration = Integer.parseInt(durationStr);
      if (duration < 0)
        return "0";

      if (!format)
        return String.valueOf(duration);

      int totalSeconds = duration / 1_000;
      int hours = totalSeconds / 3600;
      int minutes = totalSeconds / 60 % 60;
      int seconds = totalSeconds % 60;

      if (hours > 0 && hours < 10)
      {
        sb.append("0");
        sb.append(hours);
        sb.append(":");
      }
      else if (hours > 0)
      {
        sb.append(hours);
        sb.append(":");
      }

      if (minutes < 10)
      {
        sb.append("0");
        sb.append(minutes);
      }
      else
        sb.append(minutes);

      sb.append(":");

      if (seconds < 10)
        sb.append("0");

      sb.append(seconds);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return sb.toString();
  }

  public SongAdapter(Context context, ArrayList<Song> songs)
  {
    this.context = context;
    this.songs = songs;
    instance = this;
    this.selectedPosition = -1;
    player = new MediaPlayer();
    dialog = new Dialog(context);
  }

  @Override
  public void onBindViewHolder(SongAdapter.SongViewHolder holder, @SuppressLint("RecyclerView") int position)
  {
    holder.titleText.setText(songs.get(position).title);
    holder.durationText.setText(songs.get(position).artist);

    // Album art comes from the MediaStore album-art URI for the song's albumId; Glide shows the
    // launcher icon if loading fails.
    Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), songs.get(position).albumId);
    Glide.with(context).load(albumArtUri).error(R.mipmap.ic_launcher).into(holder.albumArt);

    holder.itemView.setOnClickListener(new SongClickListener(this, holder, position));

    holder.selectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // make this song the selected music
        Song song = SongAdapter.this.songs.get(holder.getAdapterPosition());
        // The position is read at click time. The choice is stored as a content URI string above
        // API 28 and as the file path on older versions, and then the picker rescans and
        // refreshes.
        ph.talrolor.moviemaker.utils.AdUtils.musicUrl = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? song.getContentUri().toString() : song.path;
        ph.talrolor.moviemaker.utils.AdUtils.musicName = song.title;
        MusicPickerFragment.instance.scanMediaAndRefresh();
      }
    });
  }

  @NonNull
  @Override
  public SongAdapter.SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
  {
    View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_music_customrow, parent, false);
    return new SongAdapter.SongViewHolder(rowView);
  }

  @SuppressLint("NotifyDataSetChanged")
  public void updateSongs(ArrayList<Song> songs)
  {
    // The list is kept by reference, not copied, and every row is rebound.
    this.songs = songs;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount()
  {
    return songs.size();
  }

  public class SongViewHolder extends RecyclerView.ViewHolder
  {
    RoundedImageView albumArt;
    TextView titleText;
    TextView durationText;
    Button selectButton;

    public SongViewHolder(View view)
    {
      super(view);

      albumArt = view.findViewById(R.id.btnMPlay);
      titleText = view.findViewById(R.id.txtMname);
      durationText = view.findViewById(R.id.txtMdurattion);
      selectButton = view.findViewById(R.id.btnAMusic);
    }
  }
}
