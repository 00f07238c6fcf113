/*
 * Notified with the colour when a touch on the picker ends.
 */
package colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
