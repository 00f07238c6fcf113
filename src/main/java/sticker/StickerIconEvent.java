package sticker;

import android.view.MotionEvent;

import ph.talrolor.moviemaker.stickerView.StickerView;

/**
 * What a corner icon does with the touch that began on it.
 */
public interface StickerIconEvent {
    /**
     * Gets the moves of a touch that began on the icon.
     */
    void onActionMove(StickerView view, MotionEvent event);

    /**
     * Gets the release of that touch; the delete and flip events act only here.
     */
    void onActionUp(StickerView view, MotionEvent event);
}
