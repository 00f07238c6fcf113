/*
 * Shows filter thumbnails in a RecyclerView and tracks one highlighted choice. setFilters copies
 * the supplied list into the adapter's own list and rebinds every row. onBindViewHolder draws each
 * thumbnail and highlights the row whose position equals selectedIndex. A tap stores that row's
 * position as selectedIndex, reports the FilterItem to the listener registered through
 * setListener, then rebinds all rows so the highlight moves.
 */
package app.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ph.talrolor.moviemaker.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>
{
  private List<FilterItem> filters;
  Context context;
  FilterAdapter self;

  private OnFilterSelectedListener listener;
  /**
   * Starts at 0, so the first row shows as selected before any tap; setFilters does not reset it.
   */
  private int selectedIndex = 0; // default to first filter

  public FilterAdapter(Context context)
  {
    filters = new ArrayList<>();
    this.context = context;
    self = this;
  }

  @SuppressLint("RecyclerView")
  @Override
  public void onBindViewHolder(@NonNull FilterViewHolder holder, int position)
  {
    FilterItem item = filters.get(position);
    holder.thumbnail.setImageResource(item.thumbnailRes);

    // Highlight selected item
    if (selectedIndex == position)
    {
      holder.card.setBackgroundResource(R.drawable.filter_selected_bg);
    }
    else
    {
      // Clearing is needed because holders are recycled and may still carry the highlight drawn
      // for an earlier row.
      holder.card.setBackground(null);
    }

    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        selectedIndex = position;
        if (listener != null)
        {
          listener.onFilterSelected(item);
        }
        // Rebinding every row, not just the tapped one, is what removes the highlight from the
        // previously selected row.
        notifyDataSetChanged();
      }
    });
  }

  @NonNull
  @Override
  public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.filter_item, parent, false);
    return new FilterViewHolder(view);
  }

  public void setListener(OnFilterSelectedListener listener)
  {
    this.listener = listener;
  }


  public class FilterViewHolder extends RecyclerView.ViewHolder
  {
    ImageView thumbnail;
    CardView card;

    public FilterViewHolder(@NonNull View itemView)
    {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.filter_img);
      card = itemView.findViewById(R.id.cardView);
    }
  }

  public void setFilters(List<FilterItem> filters)
  {
    if (filters == null)
    {
      return;
    }

    // Copying into the adapter's own list means later changes to the caller's list do not show
    // until setFilters is called again.
    this.filters.clear();
    this.filters.addAll(filters);

    if (self != null)
    {
      self.notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount()
  {
    return filters.size();
  }
}
