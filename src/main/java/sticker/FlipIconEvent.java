/*
 * Corner icon action that ignores movement and, on lift, toggles the mirroring of the
 * StickerView's current sticker.
 */
package sticker;

import android.view.MotionEvent;

import ph.talrolor.moviemaker.stickerView.StickerView;

/**
 * Mirrors the selected sticker left to right.
 */
public class FlipIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        // Each lift toggles, so two taps restore the original orientation.
        view.flipCurrentSticker();
    }
}
