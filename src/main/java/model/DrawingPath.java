package model;

import android.graphics.Path;

/**
 * One finished or running stroke of the drawing view: its path, colour and width.
 */
public class DrawingPath {
    /**
     * The path grows while the finger moves. The colour and width are fixed when the stroke is
     * created.
     */
    public final Path path = new Path();
    public final int color;
    public final int stroke;

    public DrawingPath(int color, int stroke) {
        this.color = color;
        this.stroke = stroke;
    }
}
