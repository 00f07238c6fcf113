/*
 * Describes one filter entry (thumbnail resource, label and FilterType) and turns its type into a
 * filter object on demand.
 */
package app.ui.media;

import filter.BaseFilter;
import filter.CameoFilter;
import filter.GrayFilter;
import filter.KuwaharaFilter;
import filter.LutFilter;
import filter.SnowFilter;

public class FilterItem
{
  public int thumbnailRes;
  public String name;
  public FilterType type;

  public FilterItem(int thumbnailRes, String name, FilterType type)
  {
    this.thumbnailRes = thumbnailRes;
    this.name = name;
    this.type = type;
  }

  /**
   * Builds a new filter instance on each call. LUT1 through LUT5 map to LutType A through E, and
   * NONE or any unlisted type yields null, which callers must treat as no effect.
   */
  public BaseFilter createEffect()
  {
    switch (type)
    {
      case GRAY:
        return new GrayFilter();
      case SNOW:
        return new SnowFilter();
      case CAMEO:
        return new CameoFilter();
      case KUWAHARA:
        return new KuwaharaFilter();
      case LUT1:
        return new LutFilter(LutFilter.LutType.A);
      case LUT2:
        return new LutFilter(LutFilter.LutType.B);
      case LUT3:
        return new LutFilter(LutFilter.LutType.C);
      case LUT4:
        return new LutFilter(LutFilter.LutType.D);
      case LUT5:
        return new LutFilter(LutFilter.LutType.E);
      case NONE:
      default:
        return null;
    }
  }
}
