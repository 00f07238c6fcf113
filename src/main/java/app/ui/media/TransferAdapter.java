/*
 * Shows transition choices as rows of icon and label, with one selected row drawn with a highlight
 * background and yellow text. Clicking a row records its position, passes its TransferItem to the
 * ChangeObserver if one is set, and redraws the whole list. setItems copies the given items into
 * an internal list and refreshes. self points at the adapter, and notify calls go through it.
 */
package app.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ph.talrolor.moviemaker.R;

public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferHolder> {
	public TransferAdapter self;
	Context context;
	private List<TransferItem> items = new ArrayList<>();
	/**
	 * Starts at 0, so the first item is highlighted before any click.
	 */
	private int selectedPosition = 0;
	private ChangeObserver selectionListener;
	
	public TransferAdapter(Context context) {
		this.context = context;
		self = this;
	}
	
	@Override
	public void onBindViewHolder(TransferHolder holder, @SuppressLint("RecyclerView") int position) {
		
		TransferItem item = items.get(position);
		holder.iconView.setImageResource(item.iconRes);
		// The icon is set directly, then loaded again through Glide into the same view.
		com.bumptech.glide.Glide.with(context).asDrawable().load(item.iconRes).into(holder.iconView);
		holder.labelView.setText(item.label);
		if (selectedPosition == position) {
			holder.container.setBackgroundResource(R.drawable.tranfer_selected_bg);
			holder.labelView.setTextColor(Color.parseColor("#E6D60F"));
		} else {
			holder.container.setBackground(null);
			holder.labelView.setTextColor(Color.WHITE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; any data change goes through
				// notifyDataSetChanged, which rebinds every row and refreshes the captured value.
				selectedPosition = position;
				if (selectionListener != null)
					selectionListener.onUpdate(item);
				// A full refresh is what clears the old highlight and draws the new one.
				self.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public TransferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.transfer_item, parent, false);
		return new TransferHolder(v);
	}
	
	public void setItems(List<TransferItem> items) {
		// A null list is ignored and the current items stay.
		if (items == null) return;
		this.items.clear();
		// Copies the entries, so later changes to the caller's list do not affect the adapter.
		this.items.addAll(items);
		if (self != null)
			self.notifyDataSetChanged();
	}
	
	public void setSelectionListener(ChangeObserver listener) {
		this.selectionListener = listener;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Holds the row's views, looked up once when the row view is created.
	 */
	public class TransferHolder extends RecyclerView.ViewHolder {
		AppCompatImageView iconView;
		TextView labelView;
		RelativeLayout container;
		CardView cardView;
		
		public TransferHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.transfer_img);
			labelView = itemView.findViewById(R.id.transfer_txt);
			cardView = itemView.findViewById(R.id.cardView);
			container = itemView.findViewById(R.id.container);
		}
	}
}
