package app.ui.media;

/**
 * Delivers a result tagged with the position of the row that produced it.
 */
public interface ResultCallback {
  void onResult(int position, Object result);
}
