// Stand-in for xyz.danoz.recyclerviewfastscroller (0.1.3 is built on the old support RecyclerView):
// a bar whose handle follows the list and whose drag scrolls it.
package xyz.danoz.recyclerviewfastscroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbsRecyclerViewFastScroller extends View {

    protected float progress;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            progress = getScrollProgress(rv);
            invalidate();
        }
    };

    public AbsRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Share of the list scrolled so far, 0 to 1.
    protected abstract float getScrollProgress(RecyclerView rv);

    // Share of the bar at the touch point, 0 to 1.
    protected abstract float getTouchProgress(MotionEvent event);

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        progress = Math.max(0f, Math.min(1f, getTouchProgress(event)));
        invalidate();
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0) {
            recyclerView.scrollToPosition(Math.round(progress * (count - 1)));
        }
        return true;
    }
}
