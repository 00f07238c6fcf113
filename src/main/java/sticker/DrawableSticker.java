/*
 * Sticker that draws a Drawable at the drawable's intrinsic size, which StickerItem then places
 * through its matrix.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its own size.
 */
public class DrawableSticker extends StickerItem {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set once, here, from the intrinsic size. A drawable without an intrinsic size
        // reports -1 for both.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Drawn at the origin; StickerItem.draw has already applied the matrix and any flip.
        drawable.draw(canvas);
    }
}
