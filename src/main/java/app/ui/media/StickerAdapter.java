/*
 * Shows sticker images from the asset folder "stickers". The names are listed once in the
 * constructor, and each bind opens and decodes that sticker on the calling thread. A click passes
 * the sticker's asset path to the active PhotoMovieMakerActivity, which adds it.
 */
package app.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import ph.talrolor.moviemaker.PhotoMovieMakerActivity;
import ph.talrolor.moviemaker.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
	private Context context;
	private String[] stickerNames;
	
	public StickerAdapter(Context context) {
		this.context = context;
		try {
			// If listing throws, stickerNames stays null and getItemCount will fail when called.
			stickerNames = context.getAssets().list("stickers");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBindViewHolder(final StickerHolder holder, int position) {
		InputStream ims = null;
		try {
			ims = context.getAssets().open("stickers/" + stickerNames[position]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoding happens on every bind, so a rebound row reads its asset again.
		Bitmap bitmap = BitmapFactory.decodeStream(ims);
		if (ims != null) {
			try {
				ims.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		holder.stickerImage.setImageBitmap(bitmap);
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the holder's position at click time, so the path matches the row actually
				// tapped.
				PhotoMovieMakerActivity.activeInstance.addStickerFromAsset("stickers/" + stickerNames[holder.getAdapterPosition()]);
			}
		});
	}
	
	@Override
	public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
	}
	
	@Override
	public int getItemCount() {
		return stickerNames.length;
	}
	
	public class StickerHolder extends RecyclerView.ViewHolder {
		CardView cardView;
		ImageView stickerImage;
		
		public StickerHolder(View itemView) {
			super(itemView);
			cardView = itemView.findViewById(R.id.cardView);
			stickerImage = itemView.findViewById(R.id.sticker_img);
		}
	}
}
