// Stand-in for xyz.danoz.recyclerviewfastscroller (0.1.3 is built on the old support RecyclerView):
// the vertical bar: a thin track and a handle drawn at the list's scroll position.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.AbsRecyclerViewFastScroller;

public class VerticalRecyclerViewFastScroller extends AbsRecyclerViewFastScroller {

    private final Paint trackPaint = new Paint();
    private final Paint handlePaint = new Paint();

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        handlePaint.setColor(Color.DKGRAY);
    }

    private float handleHeight() {
        return Math.min(getHeight(), 48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected float getScrollProgress(RecyclerView rv) {
        int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        return range <= 0 ? 0f : (float) rv.computeVerticalScrollOffset() / range;
    }

    @Override
    protected float getTouchProgress(MotionEvent event) {
        float travel = getHeight() - handleHeight();
        return travel <= 0 ? 0f : (event.getY() - handleHeight() / 2) / travel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float track = Math.max(1f, getWidth() / 8f);
        canvas.drawRect(center - track, 0, center + track, getHeight(), trackPaint);
        float top = progress * (getHeight() - handleHeight());
        canvas.drawRect(0, top, getWidth(), top + handleHeight(), handlePaint);
    }
}
