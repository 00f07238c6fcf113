/*
 * A LinearLayoutManager whose two constructors pass their arguments straight to the superclass;
 * the one-argument form is vertical and not reversed.
 */
package ph.talrolor.moviemaker.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
