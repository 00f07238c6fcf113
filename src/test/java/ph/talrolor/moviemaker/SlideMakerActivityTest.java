/*
 * Launches SlideMakerActivity and checks that it registers itself as the static instance and shows
 * one square theme cell in the highlight colour. It also checks that tapping that cell while an
 * image is selected leaves the selection, started services and current theme unchanged.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideMakerActivityTest {
    @Test
    public void showsMixHighlightedAndTappingItChangesNothing() {
        SlideMakerActivity activity = Robolectric.setupActivity(SlideMakerActivity.class);
        assertEquals(activity, SlideMakerActivity.instance);
        RecyclerView list = activity.findViewById(R.id.rvThemes);
        // setupActivity lays the list out, so getChildCount counts the bound rows: exactly one
        // theme.
        assertEquals(1, list.getChildCount());
        View cell = list.getChildAt(0).findViewById(R.id.flGridRowCell);
        assertEquals(Color.parseColor("#159453"), ((ColorDrawable) cell.getBackground()).getColor());
        // A width above zero that equals the height shows the cell was actually laid out, and laid
        // out square.
        assertTrue(cell.getWidth() > 0);
        assertEquals(cell.getWidth(), cell.getHeight());

        ExApplication app = ExApplication.getInstance();
        app.selectedImages.add("a.jpg");
        cell.performClick();
        assertEquals(1, app.selectedImages.size());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Mix", app.getCurrentTheme());
    }
}
