/*
 * Toggles the shared player between playing and paused from the dialog's play/pause button.
 */
package app.ui.media;

import android.view.View;

import ph.talrolor.moviemaker.R;

class PlayPauseListener implements View.OnClickListener
{

  final SongClickListener clickListener;

  PlayPauseListener(SongClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(View view)
  {
    // play pause changer
    if (SongAdapter.player.isPlaying())
    {
      // The icon shows the action the next tap performs, so pausing displays the play icon.
      clickListener.adapter.playPauseButton.setImageResource(R.drawable.icon_play_song);
      SongAdapter.player.pause();
    }
    else
    {
      SongAdapter.player.start();
      clickListener.adapter.playPauseButton.setImageResource(R.drawable.icon_pause_song);
    }
  }
}
