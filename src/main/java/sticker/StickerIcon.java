package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn at one corner of the selected sticker; a touch on it goes to its event.
 * Positions: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
 */
public class StickerIcon {
    /**
     * Half the side of the drawn square and also the hit radius, in pixels.
     */
    private static final int RADIUS = 30;
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public int getPosition() {
        return position;
    }

    public void draw(Canvas canvas, float x, float y) {
        // The centre is cut to whole pixels before the radius is added.
        drawable.setBounds((int) x - RADIUS, (int) y - RADIUS, (int) x + RADIUS, (int) y + RADIUS);
        drawable.draw(canvas);
    }

    /** Whether (touchX, touchY) falls on this icon drawn at (x, y). */
    public boolean isHit(float x, float y, float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        // Squared distances avoid a square root. The hit area is the circle inside the drawn
        // square, so its corners do not count.
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }
}
