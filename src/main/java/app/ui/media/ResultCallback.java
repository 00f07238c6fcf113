package app.ui.media;

/**
 * Delivers a result tagged with the request code that started it.
 */
public interface ResultCallback {
  void onResult(int requestCode, Object result);
}
