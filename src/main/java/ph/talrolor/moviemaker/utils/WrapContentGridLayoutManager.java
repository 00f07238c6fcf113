/*
 * A GridLayoutManager that passes the context and span count to its superclass and adds no
 * behaviour.
 */
package ph.talrolor.moviemaker.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
