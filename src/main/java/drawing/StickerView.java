/*
 * Holds one bitmap placed by a Matrix. Its corners and centre are mapped through that matrix, both
 * for drawing the frame and icons and for hit-testing touches. A touch picks a mode at
 * ACTION_DOWN: a tap near the top-left corner asks the listener to delete, a tap near the
 * bottom-right starts scaling and rotating about the centre, and a tap inside the bitmap starts a
 * move and tells the listener. Moves then update the matrix according to the mode, and ACTION_UP
 * or ACTION_CANCEL resets it. Call setBitmap before the first layout, because onSizeChanged only
 * sizes the sticker if a bitmap is already there.
 */
package drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import ph.talrolor.moviemaker.R;

/**
 * A bitmap sticker over the photo. Dragging it moves it; in edit mode its frame shows a delete
 * icon (top left) and a scale/rotate handle (bottom right). Touches outside it pass through.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onEdit(StickerView stickerView);

        void onDelete();

        void onBringToFront(StickerView stickerView);
    }

    private final Matrix matrix = new Matrix();
    /**
     * A snapshot of the matrix taken when the handle is pressed. Each move rebuilds the transform
     * from it, so scale and angle are measured from the start of the gesture and rounding errors
     * do not pile up.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap deleteIcon;
    private final Bitmap scaleIcon;
    /**
     * 24 dp in pixels. It is the icon's drawn width and also the hit radius used by near.
     */
    private final float iconSize;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    // 0 none, 1 move, 2 scale and rotate with the handle
    private int mode;
    /**
     * lastX and lastY drive moves. startDistance and startAngle give the handle's offset from the
     * centre when it was pressed.
     */
    private float lastX, lastY, startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.io_close_sticker);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.io_scale_sticker);
        iconSize = 24 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    // Corners in view coordinates: top left, top right, bottom right, bottom left.
    private float[] corners() {
        // The unscaled bitmap rectangle is mapped through the matrix, so the corners follow any
        // rotation. onDraw and onTouchEvent rely on this order for the delete corner (c[0], c[1])
        // and the scale corner (c[4], c[5]).
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        // The bitmap's midpoint mapped through the matrix. Scaling and rotating about this point
        // leave it fixed.
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    // The sticker starts centred, shrunk to fit within 80% of the view.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The oldw == 0 check limits this to the first layout. For a 1000x800 view and a 2000x1000
        // bitmap, the scale is min(1, 0.8 * 0.5) = 0.4, which gives 800x400 offset by (100, 200).
        if (bitmap != null && oldw == 0) {
            float scale = Math.min(1f, 0.8f * Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // The % 8 makes the last side wrap from the fourth corner back to the first, closing
            // the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, scaleIcon, c[4], c[5]);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        float half = iconSize / 2;
        canvas.drawBitmap(icon, null, new RectF(x - half, y - half, x + half, y + half), null);
    }

    private boolean near(float x, float y, float px, float py) {
        // The hit radius is the whole icon size, which is twice the drawn half-width, so the touch
        // area is larger than the icon.
        return Math.hypot(x - px, y - py) <= iconSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested before the handle, so when the two corners come close, delete
                // wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    float[] middle = center();
                    // These values are measured from the current centre before any change and are
                    // used as the baseline for every move that follows.
                    startDistance = (float) Math.hypot(x - middle[0], y - middle[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - middle[1], x - middle[0]));
                    savedMatrix.set(matrix);
                    mode = 2;
                    return true;
                }
                // Mapping the touch back into bitmap coordinates makes the hit test correct for
                // rotated and scaled stickers alike.
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                float[] local = {x, y};
                inverse.mapPoints(local);
                if (local[0] < 0 || local[1] < 0 || local[0] > bitmap.getWidth() || local[1] > bitmap.getHeight()) {
                    // Returning false for ACTION_DOWN means the rest of this gesture goes to other
                    // views, so touches outside the sticker pass through.
                    return false;
                }
                mode = 1;
                lastX = x;
                lastY = y;
                if (operationListener != null) {
                    // onEdit runs before onBringToFront, on every press inside the sticker.
                    operationListener.onEdit(this);
                    operationListener.onBringToFront(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == 2 && startDistance > 0) {
                    float[] middle = center();
                    // If the handle started 100 px from the centre and is now 150 px away, the
                    // scale is 1.5 applied to savedMatrix, not compounded onto the previous move.
                    float scale = (float) Math.hypot(x - middle[0], y - middle[1]) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - middle[1], x - middle[0]));
                    // Resetting to the snapshot makes the scale and rotation absolute for this
                    // gesture. The centre used below is unchanged by earlier moves because both
                    // transforms pivot on it.
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, middle[0], middle[1]);
                    matrix.postRotate(angle - startAngle, middle[0], middle[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the mode makes later moves do nothing until the next press chooses a
                // mode again.
                mode = 0;
                break;
        }
        invalidate();
        return true;
    }
}
