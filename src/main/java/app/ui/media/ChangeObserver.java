/*
 * Callback interface that receives a TransferItem each time onUpdate reports a change to it.
 */
package app.ui.media;

public interface ChangeObserver
{
  void onUpdate(TransferItem item);
}
