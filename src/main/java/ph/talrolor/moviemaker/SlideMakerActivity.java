/*
 * Shows the themes in a three-column grid. Other code can call onThemeChanged through the static
 * instance to redraw the grid after the theme changes.
 */
package ph.talrolor.moviemaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeAdapter;
import ph.talrolor.moviemaker.utils.WrapContentGridLayoutManager;

/** Lists the themes; the current one is highlighted. */
public class SlideMakerActivity extends AppCompatActivity {
    public static SlideMakerActivity instance;
    private RecyclerView rvThemes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is built. onThemeChanged needs onCreate to have finished so that
        // rvThemes is set.
        instance = this;
        setContentView(R.layout.activity_slide_maker);
        rvThemes = findViewById(R.id.rvThemes);
        rvThemes.setLayoutManager(new WrapContentGridLayoutManager(this, 3));
        rvThemes.setAdapter(new ThemeAdapter(this));
    }

    public void onThemeChanged() {
        // A full rebind lets every row redraw its highlight.
        rvThemes.getAdapter().notifyDataSetChanged();
    }
}
