/*
 * Shows frame thumbnails from a list of URI strings and marks the frame whose index is stored in
 * the static AdUtils.selectedFrameIndex, so the selection is shared with other code. A click on a
 * cell finds its holder through the tag that onBindViewHolder sets. It then redraws the old and
 * new selected rows and passes the position to PhotoMovieMakerActivity.activeInstance.setFrame.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ph.talrolor.moviemaker.PhotoMovieMakerActivity;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context context;
    ArrayList<String> paths;

    public FrameAdapter(Context context, ArrayList<String> framePaths) {
        this.context = context;
        this.paths = framePaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.frame_item, parent, false);

        FrameHolder viewHolder = new FrameHolder(view);
        viewHolder.cellLayout = (RelativeLayout) view.findViewById(R.id.flGridRowCell);
        viewHolder.thumbnail = (ImageView) view.findViewById(R.id.mcThummb);
        viewHolder.cardView = (CardView)view.findViewById(R.id.cardView);
        // The adapter itself handles every cell click, and onClick finds the row from the tag set
        // at bind time.
        viewHolder.cellLayout.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flGridRowCell) {
            FrameHolder holder = (FrameHolder) v.getTag();
            int pos = holder.getAdapterPosition();

            // Redraw the old index before it is overwritten so its highlight is cleared. For
            // example, with 2 selected, a tap on 5 redraws row 2, stores 5, then redraws row 5.
            notifyItemChanged(AdUtils.selectedFrameIndex);

            AdUtils.selectedFrameIndex = pos;
            notifyItemChanged(AdUtils.selectedFrameIndex);

            PhotoMovieMakerActivity.activeInstance.setFrame(pos);

        }

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameHolder viewHolder = (FrameHolder) holder;

        // Each path string is parsed as a Uri before Glide loads it.
        Glide.with(context).load(Uri.parse(paths.get(position))).into(viewHolder.thumbnail);

        if(AdUtils.selectedFrameIndex == position){
            viewHolder.cardView.setBackgroundResource(R.drawable.tranfer_selected_bg);
        }else{
            viewHolder.cardView.setBackground(null);
        }
        // The tag lets onClick get back to this holder and its current adapter position.
        viewHolder.cellLayout.setTag(viewHolder);
    }

    public static class FrameHolder extends RecyclerView.ViewHolder {
        RelativeLayout cellLayout;
        ImageView thumbnail;
        CardView cardView;

        public FrameHolder(View itemView) {
            super(itemView);
        }
    }
}
