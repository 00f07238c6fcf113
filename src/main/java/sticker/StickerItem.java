package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * One sticker of a StickerView: its content and the matrix placing it on the view.
 */
public abstract class StickerItem {
    private final Matrix matrix = new Matrix();
    private boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    /**
     * Save and restore keep this sticker's matrix and flip out of anything drawn after it.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            // Mirrors about the content centre in the sticker's own coordinates, so it flips in
            // place. The box maps onto itself, so getCorners and contains need no flip.
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * Returns the live matrix, so changes made by the caller move the sticker.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    /** Corners on the view in the order left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    public float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into the sticker's own coordinates, so rotation and scale need no
        // special case.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    public void flip() {
        flipped = !flipped;
    }
}
