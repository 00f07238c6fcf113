/*
 * Draws two vertical and two horizontal white lines that split the view into a three-by-three
 * grid. setGridVisible sets the flag that onDraw checks and asks for a redraw.
 */
package ph.talrolor.moviemaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds lines over the photo, drawn only while grid is visible.
 */
public class GridLineView extends View {
    private final Paint paint = new Paint();
    private boolean gridVisible;

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
        // Without invalidate, the change would not show until something else redrew the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!gridVisible) {
            return;
        }
        for (int i = 1; i < 3; i++) {
            // For a 300-pixel-wide view, i = 1 and 2 give x = 100 and 200.
            float x = getWidth() * i / 3f;
            float y = getHeight() * i / 3f;
            canvas.drawLine(x, 0, x, getHeight(), paint);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
