/*
 * Corner icon action that ignores movement and, when the touch that began on the icon lifts,
 * removes the StickerView's current sticker.
 */
package sticker;

import android.view.MotionEvent;

import ph.talrolor.moviemaker.stickerView.StickerView;

/**
 * Removes the selected sticker.
 */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        // Acts only on lift, so dragging off the icon before releasing still deletes.
        view.removeCurrentSticker();
    }
}
