/*
 * Turns a list of posts into RecyclerView rows inflated from item_post. Binding fills
 * HTML-rendered title and content, author, tag, views, the first word of the time and a circular
 * avatar loaded with Glide. A row click goes to the optional listener with the row's current
 * adapter position. Item ids are just positions.
 */
package com.ixmelia.watchgeek.Post;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmelia.watchgeek.R;

import java.util.ArrayList;

import unnamed.StringBundle;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public OnItemClickListener onItemClickListener;
    public ArrayList list;

    /**
     * The position is read at click time, not at bind time, so a moved row still reports its
     * current index; NO_POSITION (a row being removed) and a missing listener both drop the click.
     */
    private void onItemClicked(PostViewHolder holder, View view) {
        if (onItemClickListener != null) {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder.itemView, position);
            }
        }
    }

    public PostAdapter(ArrayList list) {
        this.list = list;
        // Calling this in the constructor sets it before any observer is registered, which
        // RecyclerView requires.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvAuthor, tvViews, tvTime, tagPost;
        public ImageView userIcon;
        public TextView tvContent;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvAuthor = itemView.findViewById(R.id.tvAuthor);
            tagPost = itemView.findViewById(R.id.tag_post);
            tvViews = itemView.findViewById(R.id.tvViews);
            tvTime = itemView.findViewById(R.id.tvTime);
            userIcon = itemView.findViewById(R.id.user_icon);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Because ids equal positions, inserting an item ahead of another gives it a new id.
        return position;
    }

    // Returns the text before the first space, or the input itself when null or empty.
    public static String firstWord(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.split(" ", 2)[0];
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        // The list is raw, so any element that is not a StringBundle throws ClassCastException
        // here.
        StringBundle post = (StringBundle) list.get(position);

        int flags = Html.FROM_HTML_MODE_COMPACT;
        holder.tvTitle.setText(Html.fromHtml(post.getTitle().trim(), flags));
        holder.tvContent.setText(Html.fromHtml(post.getContent().trim(), flags));

        holder.tvAuthor.setText(post.getAuthor());
        holder.tagPost.setText(post.getTag());
        holder.tvViews.setText(post.getViews());

        // A time such as "2h ago" displays as "2h".
        holder.tvTime.setText(firstWord(post.getTime()));

        // The placeholder shows while loading and the error drawable on failure.
        com.bumptech.glide.Glide.with(holder.itemView.getContext())
                .load(post.getImageUrl())
                .placeholder(R.drawable.progress_alert)
                .error(R.drawable.image_broken_variant)
                .circleCrop()
                .into(holder.userIcon);

        // The lambda captures the holder, not the position, so recycled rows stay correct.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        return new PostViewHolder(view);
    }
}
