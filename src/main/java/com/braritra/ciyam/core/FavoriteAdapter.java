/*
 * Binds FavoriteItem rows into the item_mark layout of a RecyclerView, where each row wraps either
 * a Mark or a BookmarkMark. Both kinds share one view holder: a title, a second text line, a
 * tappable icon toggle and an optional status badge. A click on the row goes to the inherited
 * onItemClickListener with the FavoriteItem. A click on the icon flips a Boolean on the wrapped
 * object, redraws the icon and saves the change at once. Mark rows toggle the favorite flag and
 * can show a new or updated badge, while bookmark rows toggle whether the bookmark is shown on the
 * map.
 */
package com.braritra.ciyam.core;

import android.support.v7.widget.RecyclerView;
import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.braritra.ciyam.R;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;

import java.util.List;

import org.telsanix.components.PersianTextView;

public class FavoriteAdapter extends RecyclerItemAdapter<FavoriteItem, FavoriteAdapter.FavoriteViewHolder> {

    public FavoriteAdapter(List<FavoriteItem> data) {
        super(data, R.layout.item_mark);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutResourceId comes from the base class and is set to item_mark by the constructor;
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new FavoriteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FavoriteAdapter.FavoriteViewHolder holder, int position) {
        // item is final so that the click listeners created below, which are replaced on every
        // bind, act on this row's object and not on what the recycled holder showed before.
        final FavoriteItem item = items.get(position);
        if(item.isMark()){
            holder.title.setText(item.getMark().getTitle());
            holder.address.setText(item.getMark().getAddress());
            holder.parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
            holder.favoriteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconicsTextView view = (IconicsTextView) v;
                    // Boolean.TRUE.equals treats a null flag as false, so the first tap on a mark
                    // that never had a value sets it to true; after the set, the getter below is
                    // non-null and can be unboxed.
                    item.getMark().setIsFavorite(!Boolean.TRUE.equals(item.getMark().getIsFavorite()));
                    if (item.getMark().getIsFavorite()) {
                        view.setText("{cif-bookmark-yes}");
                        view.setTextColor(view.getResources().getColor(R.color.markmap_orange_color));
                    } else {
                        view.setText("{cif-bookmark-plus}");
                        view.setTextColor(view.getResources().getColor(R.color.text_color_light));
                    }
                    // The in-memory flag and the icon change first, and update() on the mark is
                    // called last with the new value.
                    item.getMark().update();
                }
            });
            // A recycled holder keeps the previous row's icon text and color, so both outcomes are
            // written on every bind; a null flag counts as not favorite.
            if (item.getMark().getIsFavorite() != null && item.getMark().getIsFavorite()) {
                holder.favoriteAction.setText("{cif-bookmark-yes}");
                holder.favoriteAction.setTextColor(holder.parent.getResources().getColor(R.color.markmap_orange_color));
            } else {
                holder.favoriteAction.setText("{cif-bookmark-plus}");
                holder.favoriteAction.setTextColor(holder.parent.getResources().getColor(R.color.text_color_light));
            }
            // status is null when the inflated layout has no R.id.status view.
            if (holder.status != null) {
                // A new mark shows the new badge even if it is also updated; the badge is hidden
                // only when neither flag is set.
                if (items.get(position).getMark().getIsNew()) {
                    holder.status.setText(holder.status.getContext().getString(R.string.new_label));
                    holder.status.setBackgroundResource(R.drawable.round_rect_new);
                    holder.status.setVisibility(View.VISIBLE);
                } else if (items.get(position).getMark().getIsUpdated()) {
                    holder.status.setText(holder.status.getContext().getString(R.string.update_label));
                    holder.status.setBackgroundResource(R.drawable.round_rect_update);
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.GONE);
                }
            }
        }
        else{
            holder.title.setText(item.getBookmarkMark().getTitle());
            holder.address.setText(item.getBookmarkMark().getDescription());
            holder.parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
            holder.favoriteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconicsTextView view = (IconicsTextView) v;
                    // Same null-as-false toggle as for marks, applied to the show-on-map flag.
                    item.getBookmarkMark().setShowOnMap(!Boolean.TRUE.equals(item.getBookmarkMark().getShowOnMap()));
                    if (item.getBookmarkMark().getShowOnMap()) {
                        view.setText("{gmd-check-box}");
                        view.setTextColor(view.getResources().getColor(R.color.markmap_orange_color));
                    } else {
                        view.setText("{gmd-check-box-outline-blank}");
                        view.setTextColor(view.getResources().getColor(R.color.text_color_light));
                    }
                    // A fresh BookmarkMarkEntityDao is created on each click to write the changed
                    // bookmark.
                    new BookmarkMarkEntityDao().update(item.getBookmarkMark());
                }
            });
            if (item.getBookmarkMark().getShowOnMap() != null && item.getBookmarkMark().getShowOnMap()) {
                holder.favoriteAction.setText("{gmd-check-box}");
                holder.favoriteAction.setTextColor(holder.parent.getResources().getColor(R.color.markmap_orange_color));
            } else {
                holder.favoriteAction.setText("{gmd-check-box-outline-blank}");
                holder.favoriteAction.setTextColor(holder.parent.getResources().getColor(R.color.text_color_light));
            }
        }
    }

    /**
     * Caches the row's child views once per inflated row, so binding needs no repeated
     * findViewById calls.
     */
    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {

        public PersianTextView title;
        public IconicsTextView favoriteAction;
        public PersianTextView address;
        public PersianTextView status;
        public RelativeLayout parent;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            this.title = (PersianTextView) itemView.findViewById(R.id.title);
            this.favoriteAction = (IconicsTextView) itemView.findViewById(R.id.action_favorite);
            this.address = (PersianTextView) itemView.findViewById(R.id.address);
            this.status = (PersianTextView) itemView.findViewById(R.id.status);
            this.parent = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
        }
    }
}
