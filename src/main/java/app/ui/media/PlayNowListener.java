/*
 * Handles the dialog's add button. It closes the player dialog, stops the progress updates and
 * pauses playback. It then records the song at the holder's current position as the chosen music,
 * the same way the row's select button does, and asks the picker to refresh.
 */
package app.ui.media;

import android.os.Build;
import android.view.View;

class PlayNowListener implements View.OnClickListener
{

  final SongClickListener clickListener;

  PlayNowListener(SongClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(View view)
  {
    clickListener.adapter.dialog.dismiss();
    clickListener.adapter.handler.removeCallbacksAndMessages(null);
    SongAdapter.player.pause();
    Song song = clickListener.adapter.songs.get(clickListener.holder.getAdapterPosition());
    ph.talrolor.moviemaker.utils.AdUtils.musicUrl = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? song.getContentUri().toString() : song.path;
    ph.talrolor.moviemaker.utils.AdUtils.musicName = song.title;
    MusicPickerFragment.instance.scanMediaAndRefresh();
  }
}
