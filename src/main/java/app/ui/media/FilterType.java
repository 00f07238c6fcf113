/*
 * Enumerates the selectable filter kinds; FilterItem maps NONE to no filter object.
 */
package app.ui.media;

public enum FilterType
{
  NONE, CAMEO, GRAY, KUWAHARA, SNOW, LUT1, LUT2, LUT3, LUT4, LUT5
}
