/*
 * Shows a list of font choices, where row 0 is a "None" entry drawn in the default typeface and
 * every other row is drawn in a typeface loaded from the asset path "font_family/" plus the name
 * at that index. One row at a time carries a highlight background. A click moves the highlight,
 * refreshes the old and new rows, and reports the chosen asset path to the ResultCallback. For row
 * 0 it reports null instead. getItemCount counts every entry of fontNames, so index 0 of that list
 * stands for the None row and its value is never read.
 */
package app.ui.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ph.talrolor.moviemaker.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
	AssetManager assetManager;
	Context context;
	List<String> fontNames;
	ResultCallback listener;
	/**
	 * Starts at 0, so the None row is highlighted before any click.
	 */
	int selectedIndex = 0;/// None is default
	
	public FontAdapter(Context context, List<String> fontNames, ResultCallback listener) {
		this.context = context;
		this.fontNames = fontNames;
		this.listener = listener;
		assetManager = context.getAssets();
	}
	
	@Override
	public void onBindViewHolder(FontHolder holder, int position) {
		
		// Row 0 ignores fontNames.get(0) and always shows "None" in the default typeface.
		if (position == 0) {
			holder.fontLabel.setText("None");
			holder.fontLabel.setTypeface(Typeface.DEFAULT);
		} else {
			holder.fontLabel.setText("Font");
			// Every row other than None shows the same "Font" label, so only the typeface tells
			// them apart; the typeface is rebuilt from assets on every bind.
			holder.fontLabel.setTypeface(Typeface.createFromAsset(assetManager, "font_family/" + fontNames.get(position)));
		}
		// Rows are recycled, so the else branch clears a highlight that a reused view may still
		// carry from another position.
		if (selectedIndex == position) {
			holder.fontLabel.setBackgroundResource(R.drawable.tranfer_selected_bg);
		} else {
			holder.fontLabel.setBackground(null);
		}
		
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Reads the position at click time rather than the bound one. Both the clicked and
				// the previously selected positions are refreshed before selectedIndex changes.
				int clickedPosition = holder.getAdapterPosition();
				notifyItemChanged(clickedPosition);
				notifyItemChanged(selectedIndex);
				selectedIndex = clickedPosition;
				// For example, clicking row 3 with fontNames.get(3) equal to "a.ttf" calls
				// onResult(3, "font_family/a.ttf"), and clicking row 0 calls onResult(0, null).
				listener.onResult(clickedPosition, clickedPosition != 0 ? "font_family/" + fontNames.get(clickedPosition) : null);
			}
		});
	}
	
	@Override
	public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.text_font_item, parent, false);
		
		return new FontHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return fontNames.size();
	}
	
	/**
	 * Holds the row's click target and its label, looked up once when the row view is created.
	 */
	public class FontHolder extends RecyclerView.ViewHolder {
		TextView fontLabel;
		RelativeLayout container;
		
		public FontHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.relativeLayout_font);
			fontLabel = itemView.findViewById(R.id.tv_font);
		}
	}
}
