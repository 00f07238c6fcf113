// Stand-in for com.rtugeek.android.colorseekbar (served version cannot link): horizontal colour bar.
package com.rtugeek.android.colorseekbar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int[] colorSeeds = {Color.BLACK, Color.WHITE};
    private float fraction;
    private OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.DKGRAY);
    }

    // Reads the seeds from an <array> of colours (or an <integer-array>).
    public void setColorSeeds(int resId) {
        TypedArray array = getResources().obtainTypedArray(resId);
        int[] seeds = new int[array.length()];
        for (int i = 0; i < seeds.length; i++) {
            seeds[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        colorSeeds = seeds;
        barPaint.setShader(null);
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    private int getColor() {
        if (colorSeeds.length == 1) {
            return colorSeeds[0];
        }
        float seg = fraction * (colorSeeds.length - 1);
        int i = Math.min((int) seg, colorSeeds.length - 2);
        return (Integer) evaluator.evaluate(seg - i, colorSeeds[i], colorSeeds[i + 1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f - thumbPaint.getStrokeWidth();
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float top = getHeight() / 3f;
        if (barPaint.getShader() == null) {
            int[] colors = colorSeeds.length > 1 ? colorSeeds : new int[]{colorSeeds[0], colorSeeds[0]};
            barPaint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(left, top, right, getHeight() - top, barPaint);
        float x = left + fraction * (right - left);
        canvas.drawCircle(x, getHeight() / 2f, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 2f - thumbPaint.getStrokeWidth();
        float left = getPaddingLeft() + radius;
        float width = getWidth() - getPaddingRight() - radius - left;
        fraction = width <= 0 ? 0 : Math.max(0f, Math.min(1f, (event.getX() - left) / width));
        invalidate();
        if (onColorChangeListener != null) {
            // The alpha position is always 255 because this stub draws no alpha bar, whereas the
            // library can show one.
            onColorChangeListener.onColorChangeListener(Math.round(fraction * MAX_POSITION), 255, getColor());
        }
        return true;
    }
}
