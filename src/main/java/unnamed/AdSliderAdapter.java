/*
 * RecyclerView adapter for a ViewPager2 slider: one page per string in the list, each page
 * inflated from item_ad and filled by Glide loading that string as an image URL. The list
 * reference is kept, not copied, so its size decides the page count on every call and changes
 * reach the pager only after the caller notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.R;

import java.util.List;

/**
 * Pages of the home slider: each string is an image URL. The list is the caller's, so items it
 * adds show once it notifies this adapter.
 */
public class AdSliderAdapter extends RecyclerView.Adapter<AdSliderAdapter.AdViewHolder> {
    public final Context context;
    public final List<String> items;

    public AdSliderAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewPager2 pages must fill the pager, which item_ad does.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        // Glide cancels any earlier load aimed at the same ImageView, so a recycled holder never
        // shows the previous page's image once it is rebound.
        Glide.with(context)
                .load(items.get(position))
                .into(holder.adImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once per holder, and each bind reuses it.
            adImage = itemView.findViewById(R.id.ad_image);
        }
    }
}
