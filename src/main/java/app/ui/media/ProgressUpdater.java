/*
 * Refreshes the player dialog's seek bar and elapsed time, then reposts itself on the adapter's
 * handler every 10 ms until the handler's callbacks are removed.
 */
package app.ui.media;

class ProgressUpdater implements Runnable
{

  final SongClickListener clickListener;

  ProgressUpdater(SongClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public void run()
  {
    if (SongAdapter.player != null)
    {
      int currentPosition = SongAdapter.player.getCurrentPosition();
      // Example: 75,300 ms gives 75 s, which is 1 minute and 15 seconds, shown as 1:15; 65,000 ms
      // is padded to 1:05.
      int seconds = currentPosition / 1000;
      int minutes = seconds / 60;
      seconds %= 60;
      String time = minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;

      clickListener.adapter.seekBar.setProgress(currentPosition);
      clickListener.adapter.currentTimeText.setText(time);
      clickListener.adapter.seekBar.setMax(SongAdapter.player.getDuration());
    }
    clickListener.adapter.handler.postDelayed(this, 10);
  }
}
