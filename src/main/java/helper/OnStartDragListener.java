/*
 * Called to begin dragging a given row through ItemTouchHelper.
 */
package helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
