/*
 * Callback for the picker dialog's positive button, given the chosen colour.
 */
package colorbuilder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
