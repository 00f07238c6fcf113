/*
 * Opens the full-screen preview dialog for a tapped song row and starts playing the song. onClick
 * binds the dialog's views into the adapter's fields, creates a new shared player and loads the
 * song. Only after a successful prepare does it start looping playback, schedule ProgressUpdater
 * and attach the play/pause, seek and add listeners, and then it shows the dialog. The helper
 * listeners read everything through this object's adapter reference, so the view fields must be
 * assigned before they run.
 */
package app.ui.media;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

import ph.talrolor.moviemaker.R;

class SongClickListener implements View.OnClickListener
{

  final SongAdapter adapter;
  final SongAdapter.SongViewHolder holder;
  final int position;

  SongClickListener(SongAdapter adapter, SongAdapter.SongViewHolder holder, int position)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(View view)
  {
    // The layout is set again on each tap, so the view lookups below return the views of this
    // dialog's current content.
    adapter.dialog.setContentView(R.layout.player_forground_dialog);
    adapter.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    // the dialog fills the whole screen
    adapter.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    adapter.titleText = adapter.dialog.findViewById(R.id.musicTitle);
    adapter.currentTimeText = adapter.dialog.findViewById(R.id.curr_time);
    adapter.totalTimeText = adapter.dialog.findViewById(R.id.total_time);
    adapter.addButton = adapter.dialog.findViewById(R.id.addMusic);
    adapter.playPauseButton = adapter.dialog.findViewById(R.id.playpuse);
    adapter.seekBar = adapter.dialog.findViewById(R.id.sldFMpPlayer);
    // Non-cancelable, so the back key closes the dialog only through PlayerKeyListener.
    adapter.dialog.setCancelable(false);

    // back key stops playback and closes the dialog
    adapter.dialog.setOnKeyListener(new PlayerKeyListener(this));

    // A fresh player replaces the static one; the listeners created below read SongAdapter.player,
    // so they control this player.
    SongAdapter.player = new MediaPlayer();
    adapter.currentSong = adapter.songs.get(holder.getAdapterPosition());
    adapter.currentHolder = holder;
    adapter.titleText.setText(adapter.songs.get(position).title);
    adapter.totalTimeText.setText(adapter.formatDuration(adapter.songs.get(position).path, true));
    adapter.seekBar.setMax(SongAdapter.player.getDuration());

    try
    {
      // Scoped songs on API levels above 28 are opened from a content URI through the application
      // context; other songs use path directly.
      if (adapter.currentSong.scoped && Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        SongAdapter.player.setDataSource(adapter.context.getApplicationContext(), Uri.parse(adapter.currentSong.path));
      else
        SongAdapter.player.setDataSource(adapter.currentSong.path);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      SongAdapter.player.release();
      return;
    }
    try
    {
      SongAdapter.player.prepare();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      SongAdapter.player.release();
      return;
    }
    // A song that cannot be opened or prepared is neither started nor shown.
    SongAdapter.player.start();
    adapter.playPauseButton.setImageResource(R.drawable.icon_pause_song);
    // Looping keeps the preview playing until the user pauses, leaves the dialog or picks the
    // song.
    SongAdapter.player.setLooping(true);

    // update the progress bar every 10 ms
    Runnable progressUpdater = new ProgressUpdater(this);
    // The updater reposts itself until the dialog closes; closing removes it.
    adapter.handler.postDelayed(progressUpdater, 10);

    // handlers
    adapter.playPauseButton.setOnClickListener(new PlayPauseListener(this));
    adapter.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
    // select the playing song
    adapter.addButton.setOnClickListener(new PlayNowListener(this));

    adapter.dialog.show();
  }
}
