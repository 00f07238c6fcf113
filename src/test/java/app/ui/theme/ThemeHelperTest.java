/*
 * Robolectric test of ThemeHelper.applyThemeOverlay. It checks that a materialThemeOverlay
 * attribute wraps the context in a ContextThemeWrapper for that style, and that calling again on
 * the result returns it unchanged. When the attributes also name a theme, the result must differ
 * from the input and resolve windowIsFloating to false.
 */
package app.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ph.talrolor.moviemaker.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {
    /**
     * The plain application context, which is not yet a theme wrapper, is the starting point.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Always adds the overlay attribute pointing at the dialog style; a non-null argument also
     * adds a theme attribute, and null leaves it out.
     */
    private AttributeSet attrs(String theme) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/MyAlertDialogStyle");
        if (theme != null) {
            builder.addAttribute(R.attr.theme, theme);
        }
        return builder.build();
    }

    @Test
    public void wrapsWithTheOverlayOnceAndTheViewsThemeWins() {
        // defStyleAttr and defStyleRes are both 0, so only the built attribute set supplies
        // values.
        Context wrapped = ThemeHelper.applyThemeOverlay(context, attrs(null), 0, 0);
        assertEquals(R.style.MyAlertDialogStyle, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Expects the same object back, meaning an already wrapped context is not wrapped a second
        // time.
        assertSame(wrapped, ThemeHelper.applyThemeOverlay(wrapped, attrs(null), 0, 0));

        Context themed = ThemeHelper.applyThemeOverlay(context, attrs("@style/AppTheme"), 0, 0);
        assertNotSame(context, themed);
        TypedValue floating = new TypedValue();
        // resolveRefs is true so a reference is followed to its final value before data is read.
        themed.getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true);
        // A data of 0 is boolean false, which the test takes as the named theme's value winning
        // over the overlay.
        assertEquals(0, floating.data);
    }
}
