/*
 * Records finger strokes as DrawingPath objects and redraws all of them on every frame into an
 * offscreen bitmap, which is then drawn onto the view. The colour and stroke setters only affect
 * strokes started afterwards, because each path stores its own colour and width at ACTION_DOWN.
 * Paths can be read out and replaced as a list, so a caller can keep the strokes and restore them
 * later.
 */
package drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import model.DrawingPath;

/**
 * Finger drawing over the photo. View state 0 lets touches through, 1 draws. Strokes in the
 * transparent colour erase what is under them.
 */
public class DrawingView extends View {
    /**
     * Strokes go onto a separate layer, so that eraser strokes using CLEAR make only earlier
     * strokes transparent and leave whatever lies beneath this view untouched.
     */
    private final Bitmap layer;
    private final Canvas layerCanvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<DrawingPath> paths = new ArrayList<>();
    private DrawingPath currentPath;
    private int viewState;
    private int paintColor = Color.RED;
    private int colorStroke = 10;
    private int eraserStroke = 30;

    public DrawingView(Context context, int viewState, int width, int height) {
        super(context);
        this.viewState = viewState;
        // The layer's size is fixed here. Width and height must both be positive, or createBitmap
        // throws.
        layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    // The stroke belongs to the eraser while the paint is transparent, else to the colour.
    public void setStroke(int stroke) {
        if (paintColor == Color.TRANSPARENT) {
            eraserStroke = stroke;
        } else {
            colorStroke = stroke;
        }
    }

    public int getEraserStroke() {
        return eraserStroke;
    }

    public int getColorStroke() {
        return colorStroke;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public void clear() {
        paths.clear();
        invalidate();
    }

    public void setPathArr(ArrayList<DrawingPath> pathArr) {
        paths.clear();
        // The elements are copied into this view's own list, but the DrawingPath objects
        // themselves are shared with the caller.
        paths.addAll(pathArr);
        invalidate();
    }

    /**
     * Returns the live list, so changing it changes what the next onDraw paints.
     */
    public ArrayList<DrawingPath> getPathArr() {
        return paths;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer is wiped and every path is replayed each frame, so removing a path from the
        // list really removes it.
        layer.eraseColor(Color.TRANSPARENT);
        for (DrawingPath drawingPath : paths) {
            paint.setColor(drawingPath.color);
            paint.setStrokeWidth(drawingPath.stroke);
            // Setting the Xfermode on every path matters because the paint is shared: a null here
            // resets the CLEAR mode left over from an earlier eraser path.
            paint.setXfermode(drawingPath.color == Color.TRANSPARENT
                    ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            layerCanvas.drawPath(drawingPath.path, paint);
        }
        canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in any state other than 1 lets the touch reach the views below.
        if (viewState != 1) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new DrawingPath(paintColor,
                        paintColor == Color.TRANSPARENT ? eraserStroke : colorStroke);
                currentPath.path.moveTo(x, y);
                // The path joins the list at ACTION_DOWN, so it is drawn while the finger is still
                // moving.
                paths.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Guards against a move that arrives without any earlier ACTION_DOWN.
                if (currentPath != null) {
                    currentPath.path.lineTo(x, y);
                }
                break;
        }
        invalidate();
        return true;
    }
}
