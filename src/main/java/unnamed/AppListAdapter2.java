/*
 * Shows a list of ListItem entries in a RecyclerView, one row per entry with a name, a description
 * and a Glide-loaded icon. onCreateViewHolder inflates a row and caches its views in ViewHolder,
 * then bind fills the row from the item at that position and attaches a click handler that
 * forwards the item to the listener set through setOnItemClickListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.R;

import java.util.List;

public class AppListAdapter2 extends RecyclerView.Adapter {
    public List<ListItem> items;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }

    public AppListAdapter2(List<ListItem> items) {
        this.items = items;
    }

    private void dispatchClick(ListItem item, View view) {
        // The listener is read at click time, so one set after binding still applies; with none
        // set the click is dropped.
        OnItemClickListener listener = onItemClickListener;
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        bind((AppListAdapter2.ViewHolder) holder, position);
    }

    public void bind(ViewHolder holder, int position) {
        ListItem item = items.get(position);
        holder.appName.setText(item.getName());
        holder.appDescription.setText(item.getDescription());
        Glide.with(holder.itemView.getContext())
                .load(item.getIcon())
                .placeholder(R.drawable.icon)
                .error(R.drawable.icon)
                .into(holder.appIcon);
        // Set on every bind because rows are recycled, so the lambda must capture the item now
        // shown rather than an earlier one.
        holder.itemView.setOnClickListener(view -> {
            dispatchClick(item, view);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list, parent, false);
        return new AppListAdapter2.ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public TextView appDescription;
        public ImageView appIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name);
            appDescription = itemView.findViewById(R.id.app_description);
            appIcon = itemView.findViewById(R.id.app_icon);
        }
    }
}
