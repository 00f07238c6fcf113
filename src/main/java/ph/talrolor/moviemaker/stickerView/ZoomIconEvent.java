package ph.talrolor.moviemaker.stickerView;

import android.view.MotionEvent;

import sticker.StickerIconEvent;

/**
 * Scales the selected sticker about its centre as the icon is dragged.
 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        // StickerView saved the start matrix and distance at the down, so the event alone is
        // enough here.
        view.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.finishZoom();
    }
}
