/*
 * Draws rings of dots in which the angle sets the hue and the distance from the centre sets the
 * saturation, always at full value. A touch turns the finger's position into a colour the same
 * way, stores it, draws a marker at that point, and notifies the listener only when the finger
 * lifts. The colour stays readable through getSelectedColor for the dialog builder.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel of dots: hue goes round, saturation grows outwards. Touching it selects the
 * colour under the finger.
 */
public class ColorPickerView extends View {

    public enum WheelType {
        FLOWER
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    /**
     * A value of -1 means there has been no touch yet, so onDraw draws no marker.
     */
    private float markX = -1, markY = -1;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.BLACK);
    }

    public void setDensity(int density) {
        // Clamping to at least 2 keeps density - 1 in onDraw above zero, so the outer ring's
        // saturation stays finite.
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        // This sets only the returned colour. No marker is drawn until the first touch.
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private static int colorAt(float angle, float saturation) {
        // Adding 360 and taking the remainder maps atan2's range of -180 to 180 onto 0 to 360, so
        // -90 becomes 270. Touches outside the circle are capped at full saturation.
        return Color.HSVToColor(new float[]{(angle + 360) % 360, Math.min(1f, saturation), 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height is forced to equal the width, so the wheel is square.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // With density 10 and a radius of 300, step is 30. Ring 0 is a single centre dot, and ring
        // 9 has 54 dots at 270 px with saturation 9/9 = 1.
        float step = radius() / density;
        for (int ring = 0; ring < density; ring++) {
            int dots = ring == 0 ? 1 : ring * 6;
            for (int i = 0; i < dots; i++) {
                float angle = 360f * i / dots;
                double rad = Math.toRadians(angle);
                dotPaint.setColor(colorAt(angle, (float) ring / (density - 1)));
                canvas.drawCircle(cx + (float) Math.cos(rad) * ring * step,
                        cy + (float) Math.sin(rad) * ring * step, step / 2, dotPaint);
            }
        }
        if (markX >= 0) {
            canvas.drawCircle(markX, markY, step / 2, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        selectedColor = colorAt((float) Math.toDegrees(Math.atan2(dy, dx)), (float) Math.hypot(dx, dy) / radius());
        markX = event.getX();
        markY = event.getY();
        invalidate();
        // The colour and marker follow every move, but the listener fires only on ACTION_UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(selectedColor);
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
