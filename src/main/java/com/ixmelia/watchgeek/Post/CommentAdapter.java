/*
 * Shows a list of comments in a RecyclerView, one inflated item_comment row per entry, and reports
 * taps on a row to one optional listener. The caller passes the list to the constructor, and
 * getItemCount and bindViewHolder both read it by position, so the list must not shrink without
 * the adapter being told. Each bind fills the texts, loads the avatar through Glide, and shows or
 * hides the VIP badge and the nested reply block.
 */
package com.ixmelia.watchgeek.Post;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.R;

import java.util.ArrayList;

import unnamed.CommentItem;

public class CommentAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Raw list kept by reference. Each element is cast to CommentItem when bound, so any other
     * element type throws a ClassCastException at bind time.
     */
    public ArrayList comments;
    public OnCommentClickListener onCommentClickListener;

    /**
     * Can be set before or after rows are bound, because a click reads this field when it happens,
     * not when the row is bound.
     */
    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.onCommentClickListener = listener;
    }

    public CommentAdapter(Context context, ArrayList comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
        bindViewHolder((CommentViewHolder) holder, position);
    }

    public void bindViewHolder(CommentViewHolder holder, int position) {
        CommentItem comment = (CommentItem) comments.get(position);
        holder.authorView.setText(comment.getAuthor());
        holder.contentView.setText(Html.fromHtml(comment.getContent(), Html.FROM_HTML_MODE_LEGACY));
        holder.createdAtView.setText(comment.getCreatedAt());
        holder.sonContentView.setText(comment.getSonContent());
        holder.levelView.setText(comment.getLevel());
        // Type 1 shows the VIP badge and every other value hides it. Both branches set visibility
        // because a recycled row keeps the state of its previous comment.
        if (comment.getType() == 1) {
            holder.vipLayout.setVisibility(View.VISIBLE);
        } else {
            holder.vipLayout.setVisibility(View.GONE);
        }
        holder.iconView.setImageTintMode(null);
        Glide.with(context)
                .load(comment.getImageUrl())
                .placeholder(R.drawable.progress_alert)
                .error(R.drawable.image_broken_variant)
                .circleCrop()
                .into(holder.iconView);
        // A null or empty reply, for example "", hides the reply block; any other text shows it.
        if (comment.getSonContent() == null || comment.getSonContent().isEmpty()) {
            holder.sonLayout.setVisibility(View.GONE);
        } else {
            holder.sonLayout.setVisibility(View.VISIBLE);
        }
        // The lambda captures this position's comment, so a recycled row reports the item it now
        // shows.
        holder.itemView.setOnClickListener(view -> notifyCommentClick(comment, view));
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    private void notifyCommentClick(CommentItem comment, View view) {
        // With no listener set, taps are ignored. The view argument is not used.
        if (onCommentClickListener != null) {
            onCommentClickListener.onCommentClick(comment);
        }
    }

    public interface OnCommentClickListener {
        void onCommentClick(CommentItem comment);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView authorView;
        public ImageView iconView;
        public TextView contentView;
        public TextView createdAtView;
        public TextView sonContentView;
        public LinearLayout sonLayout;
        public LinearLayout vipLayout;
        public TextView levelView;

        /**
         * The view lookups run once per holder, so binding a recycled row does not repeat them.
         */
        public CommentViewHolder(View view) {
            super(view);
            authorView = view.findViewById(R.id.tvAuthor);
            contentView = view.findViewById(R.id.tvContent);
            createdAtView = view.findViewById(R.id.tvCreatedAt);
            sonContentView = view.findViewById(R.id.tvSonContent);
            iconView = view.findViewById(R.id.ivIcon);
            sonLayout = view.findViewById(R.id.sonlayout);
            vipLayout = view.findViewById(R.id.vip);
            levelView = view.findViewById(R.id.level);
        }
    }
}
