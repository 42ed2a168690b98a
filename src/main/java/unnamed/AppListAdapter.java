/*
 * Shows a list of items as rows built from the item_top_app layout. onBindViewHolder casts each
 * element to SettingsBuilder and fills the name, the category and an icon that Glide loads. The
 * width field, if positive, overrides each row's layout width when its view holder is created.
 * Each holder's click handler reports the row's current adapter position to the listener set
 * through setOnItemClickListener, if one has been set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {
    public final Context context;
    public OnItemClickListener listener;
    public final List items;
    /**
     * Zero or less keeps the layout's own width. It is read only in onCreateViewHolder, so a new
     * value affects only holders created after it is set.
     */
    public int width = 0;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public AppListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        AppViewHolder holder = (AppViewHolder)viewHolder;
        bind(holder, index);
    }

    public void bind(AppViewHolder holder, int index) {
        // Every element must be a SettingsBuilder; any other type throws ClassCastException here.
        SettingsBuilder item = (SettingsBuilder)items.get(index);
        holder.appName.setText(item.getName());
        holder.appCategory.setText(item.getCategory());
        // Glide shows the icon drawable while loading and the alert drawable if the load fails.
        Glide.with(this.context)
                .load(item.getIcon())
                .placeholder(R.drawable.icon)
                .error(R.drawable.alert_circle_outline)
                .into(holder.appIcon);
    }

    /**Applies the configured width to the item view when it is positive*/
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed with attachToRoot false so that the view gets the parent's layout
        // params without being attached, and the width override below can edit them.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_top_app, viewGroup, false);
        if(width > 0) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = width;
            itemView.setLayoutParams(layoutParams);
        }
        return new AppViewHolder(itemView);
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName, appCategory;

        public AppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.imageView_app_icon);
            appName = itemView.findViewById(R.id.textView_app_name);
            appCategory = itemView.findViewById(R.id.textView_app_category);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Clicks arriving while the position is NO_POSITION, such as during a
                        // removal or a data change, are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

}
