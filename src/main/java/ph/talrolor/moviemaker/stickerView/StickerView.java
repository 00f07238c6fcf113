/*
 * Keeps stickers in a list drawn in order, so later ones appear on top, plus one selected sticker
 * that gets the border and icons. On touch down, the selected sticker's icons are tested first. An
 * icon hit records the zoom start state (matrix, centre and distance) and hands later moves and
 * the up event to that icon's event, which for the zoom icon calls zoomCurrentSticker and
 * finishZoom. Otherwise the topmost sticker under the finger is selected and dragged. On release,
 * the listener hears a drag or a click, depending on whether the touch passed the slop.
 */
package ph.talrolor.moviemaker.stickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ph.talrolor.moviemaker.R;
import sticker.DeleteIconEvent;
import sticker.FlipIconEvent;
import sticker.StickerIcon;
import sticker.StickerItem;

/**
 * Holds and draws stickers over the preview. A touch selects the top sticker under it and drags
 * it; the selected sticker gets a border and corner icons (delete, flip, zoom).
 */
public class StickerView extends View {

    public interface OnStickerOperationListener {
        void onStickerAdded(StickerItem sticker);

        void onStickerClicked(StickerItem sticker);

        void onStickerDeleted(StickerItem sticker);

        void onStickerDragFinished(StickerItem sticker);

        void onStickerTouchedDown(StickerItem sticker);

        void onStickerZoomFinished(StickerItem sticker);

        void onStickerFlipped(StickerItem sticker);

        void onStickerDoubleTapped(StickerItem sticker);

        void onStickerUnselected();
    }

    private final List<StickerItem> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A copy of the selected sticker's matrix taken when a zoom starts, so each move scales from
     * that start rather than compounding.
     */
    private final Matrix zoomStartMatrix = new Matrix();
    /**
     * The distance in pixels a touch must travel from its down point before it counts as a drag
     * rather than a click.
     */
    private final int touchSlop;
    /**
     * Optional; every call into it first checks for null.
     */
    private OnStickerOperationListener listener;
    private StickerItem currentSticker;
    /**
     * The icon hit on the current touch's down, or null when the touch landed on a sticker body.
     */
    private StickerIcon touchedIcon;
    private PointF zoomCenter;
    private float zoomStartDistance, downX, downY, lastX, lastY;
    /**
     * Set once the touch passes the slop on either axis, and it stays set until the next down.
     */
    private boolean moved;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The position is a corner index into getCorners: an icon at index p is drawn and
        // hit-tested at c[2p], c[2p+1].
        addIcon(R.drawable.io_close_sticker, 0, new DeleteIconEvent());
        addIcon(R.drawable.io_flip_sticker, 1, new FlipIconEvent());
        addIcon(R.drawable.io_scale_sticker, 3, new ZoomIconEvent());
    }

    private void addIcon(int drawableRes, int position, sticker.StickerIconEvent event) {
        StickerIcon icon = new StickerIcon(ContextCompat.getDrawable(getContext(), drawableRes), position);
        icon.setIconEvent(event);
        icons.add(icon);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker centred (shrunk to fit if larger than the view) and selects it. */
    public void addSticker(StickerItem sticker) {
        // Clamping to 1 keeps a zero-sized sticker from dividing by zero in the next line.
        float width = Math.max(sticker.getWidth(), 1);
        float height = Math.max(sticker.getHeight(), 1);
        // The sticker is only ever shrunk. For example, a 1000x500 sticker in a 500x500 view gives
        // min(1, min(0.5, 1)) = 0.5. Before the view has a size, the scale stays 1.
        float scale = getWidth() > 0 && getHeight() > 0 ? Math.min(1f, Math.min(getWidth() / width, getHeight() / height)) : 1f;
        sticker.getMatrix().postScale(scale, scale);
        // Centring uses the scaled size: in the 0.5 example the sticker is 500x250, so it moves by
        // (0, 125).
        sticker.getMatrix().postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public void clearSelection() {
        currentSticker = null;
        invalidate();
    }

    /** The stickers alone (no border or icons) at the view's size. */
    public Bitmap createBitmap() {
        // Deselecting first keeps the border and icons out of the capture; the selection is not
        // restored afterwards.
        clearSelection();
        // Needs a laid-out view, because a zero width or height makes Bitmap.createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public void removeCurrentSticker() {
        StickerItem sticker = currentSticker;
        if (sticker != null) {
            stickers.remove(sticker);
            currentSticker = null;
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
            invalidate();
        }
    }

    public void flipCurrentSticker() {
        if (currentSticker != null) {
            currentSticker.flip();
            if (listener != null) {
                listener.onStickerFlipped(currentSticker);
            }
            invalidate();
        }
    }

    /** Scales the selected sticker by how far the touch is from its centre, against the start. */
    public void zoomCurrentSticker(MotionEvent event) {
        // zoomStartDistance is only set on an icon down. A zero distance (a touch exactly on the
        // centre) skips zooming rather than dividing by zero.
        if (currentSticker != null && zoomStartDistance > 0) {
            // For example, a zoom that starts 100 px from the centre and is now 150 px away gives
            // a scale of 1.5.
            float scale = distance(zoomCenter, event.getX(), event.getY()) / zoomStartDistance;
            // Resetting to the start matrix before scaling keeps the scale absolute instead of
            // multiplying it on every move event.
            currentSticker.getMatrix().set(zoomStartMatrix);
            currentSticker.getMatrix().postScale(scale, scale, zoomCenter.x, zoomCenter.y);
            invalidate();
        }
    }

    public void finishZoom() {
        if (currentSticker != null && listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            // Corners come as four x,y pairs. The border joins them in the order 0, 1, 3, 2, so
            // corners 0 and 3 are diagonal, which puts the delete and zoom icons on opposite
            // corners.
            float[] c = currentSticker.getCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            for (StickerIcon icon : icons) {
                icon.draw(canvas, c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // Icons are tested before stickers, so an icon wins over any sticker lying under
                // it.
                touchedIcon = findIcon(x, y);
                if (touchedIcon != null) {
                    // findIcon only returns an icon while a sticker is selected, so currentSticker
                    // is not null here.
                    zoomStartMatrix.set(currentSticker.getMatrix());
                    zoomCenter = currentSticker.getCenter();
                    zoomStartDistance = distance(zoomCenter, x, y);
                    return true;
                }
                StickerItem touched = findSticker(x, y);
                if (touched == null) {
                    // Not ours: deselect and let the views below take the touch.
                    if (currentSticker != null) {
                        clearSelection();
                        if (listener != null) {
                            listener.onStickerUnselected();
                        }
                    }
                    // Returning false on the down means this view receives no further events of
                    // this gesture.
                    return false;
                }
                currentSticker = touched;
                if (listener != null) {
                    listener.onStickerTouchedDown(touched);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    touchedIcon.getIconEvent().onActionMove(this, event);
                } else if (currentSticker != null) {
                    // Accumulated with |=, so a drag that comes back to its start point still
                    // counts as moved.
                    moved |= Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
                    // Translates by the step since the last event, not since the down, so each
                    // move adds only its own delta.
                    currentSticker.getMatrix().postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    touchedIcon.getIconEvent().onActionUp(this, event);
                    touchedIcon = null;
                } else if (currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                    }
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL and pointer events, fall through to View's default
        // handling.
        return super.onTouchEvent(event);
    }

    private StickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        float[] c = currentSticker.getCorners();
        for (StickerIcon icon : icons) {
            // The first hit in list order wins: delete, then flip, then zoom.
            if (icon.isHit(c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1], x, y)) {
                return icon;
            }
        }
        return null;
    }

    private StickerItem findSticker(float x, float y) {
        // Searches from the end, so where stickers overlap the most recently added one, drawn on
        // top, is picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }
}
