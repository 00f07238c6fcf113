/*
 * Wraps a context in a theme overlay taken from a view's materialThemeOverlay attribute and
 * reapplies the view's own theme on top. applyThemeOverlay resolves the overlay from the
 * attributes and the default style. It skips wrapping when the context already is a
 * ContextThemeWrapper on that same theme. Otherwise it layers the android:theme or app theme value
 * over the overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.view.ContextThemeWrapper;

import ph.talrolor.moviemaker.R;

public class ThemeHelper
{
  private static final int[] themeAttrs = {
    android.R.attr.theme,
    R.attr.theme
  };
  private static final int[] styleAttrs = {
    R.attr.materialThemeOverlay
  };

  private static int getThemeResId(Context context, AttributeSet attrs)
  {
    TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
    // Index 0 matches android.R.attr.theme and index 1 R.attr.theme, following the array order. 0
    // means not set, and the platform value wins when both are present.
    final int theme = a.getResourceId(0, 0);
    final int themeEnforced = a.getResourceId(1, 0);
    a.recycle();
    if (theme != 0)
    {
      return theme;
    }

    return themeEnforced;
  }

  private static int getStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
    final int styleResId = a.getResourceId(0, 0);
    a.recycle();
    return styleResId;
  }

  @NonNull
  public static Context applyThemeOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    final int themeOverlayId = getStyleResId(context, attrs, defStyleAttr, defStyleRes);
    boolean useOverlay = (!(context instanceof ContextThemeWrapper)) || (((ContextThemeWrapper) context).getThemeResId() != themeOverlayId);
    if ((themeOverlayId != 0) && useOverlay)
    {
      Context wrappedContext = new ContextThemeWrapper(context, themeOverlayId);
      // theme attributes are read from the original context
      final int themeId = getThemeResId(context, attrs);
      if (themeId != 0)
      {
        // Forced, so the explicitly set theme overrides conflicting overlay values.
        wrappedContext.getTheme().applyStyle(themeId, true);
      }
      return wrappedContext;
    }
    return context;
  }
}
