/*
 * Called by ImageAdapter after each tap, whether the photo was picked, dropped or refused.
 */
package selector;

import models.Image;

public interface ImageSelectionListener {
    void onImageSelectionChanged(Image image);
}
