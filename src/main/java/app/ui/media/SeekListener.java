/*
 * Moves the shared player to the seek bar position when the user drags the bar.
 */
package app.ui.media;

import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener
{

  final SongClickListener clickListener;

  SeekListener(SongClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Only user changes seek, so the setProgress calls from ProgressUpdater do not feed back into
    // seekTo every 10 ms.
    if (fromUser)
    {
      if (SongAdapter.player != null)
      {
        SongAdapter.player.seekTo(progress);
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {

  }
}
