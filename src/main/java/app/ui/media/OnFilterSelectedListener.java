/*
 * Callback that FilterAdapter invokes with the FilterItem a user taps in the list.
 */
package app.ui.media;

public interface OnFilterSelectedListener
{
  public void onFilterSelected(FilterItem item);
}
