/*
 * Sticker that draws a text as a StaticLayout whose width is the desired width of the text's
 * widest line, so no line wraps. The layout is rebuilt only by resizeText. The constructor and
 * setTypeface call it; setText and setTextAlign only store their values. getWidth, getHeight and
 * drawContent all read the last built layout.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker showing a text, laid out as wide as its longest line.
 */
public class TextSticker extends StickerItem {
    /**
     * One shared paint sets the size, color and typeface of the text.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Never null after construction, because the constructor builds it for the empty text.
     */
    private StaticLayout layout;

    public TextSticker(Context context) {
        // Converts 32 scaled pixels to pixels; with a scaledDensity of 2 the text size is 64 px.
        paint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
        // Builds a layout before any setText, so the size getters have something to read.
        resizeText();
    }

    public void setText(String text) {
        // The new text shows, and changes the sticker size, only after resizeText is called.
        this.text = text;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        // Read only by resizeText, so it takes effect on the next rebuild.
        this.alignment = alignment;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        // A typeface changes glyph widths, so the layout is rebuilt at once with the currently
        // stored text and alignment.
        resizeText();
    }

    /** Lays the text out again after a change of text or typeface. */
    public void resizeText() {
        // Rounds up so a fractional width such as 120.3 becomes 121 and the widest line still fits
        // without wrapping.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // The empty text has a desired width of 0, so the width is clamped to 1. Line spacing is
        // multiplied by 1 with nothing added, and font padding is off.
        layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1f, 0f, false);
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        // The sum of the heights of the laid-out lines, so each newline in the text adds a line.
        return layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        layout.draw(canvas);
    }
}
