/*
 * Hooks for a row to show, then clear, its being-dragged state.
 */
package helper;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemCleared();
}
