/*
 * Gives the non-cancelable player dialog its back-key exit: it stops playback and closes the
 * dialog.
 */
package app.ui.media;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlayerKeyListener implements DialogInterface.OnKeyListener
{

  final SongClickListener clickListener;

  PlayerKeyListener(SongClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
  {

    // Acting only on ACTION_UP handles each back tap once. Removing all handler callbacks also
    // ends the ProgressUpdater loop, which would otherwise keep reposting itself.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP))
    {
      // this allows user to leave the dialog
      if (clickListener.adapter.dialog.isShowing())
      {
        if (SongAdapter.player.isPlaying())
          SongAdapter.player.stop();
        clickListener.adapter.dialog.dismiss();
        clickListener.adapter.handler.removeCallbacksAndMessages(null);
      }
      return true;
    }
    return false;
  }
}
