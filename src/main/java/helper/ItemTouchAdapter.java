/*
 * Lets the drag helper move or remove rows in the backing data.
 */
package helper;

public interface ItemTouchAdapter {
    boolean moveItem(int fromPosition, int toPosition);

    void removeItem(int position);
}
