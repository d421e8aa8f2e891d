/*
 * RecyclerView adapter that lists marks with their title, address, a favorite toggle and an
 * optional new/updated badge. Row taps go to the click listener inherited from
 * RecyclerItemAdapter, if one is set. Tapping the favorite icon flips the mark's flag, restyles
 * the icon at once and saves the mark with update(). The row is refreshed directly instead of
 * through a notify call.
 */
package com.braritra.ciyam.core;

import android.support.v7.widget.RecyclerView;
import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.marks.Mark;

import java.util.List;

import org.telsanix.components.PersianTextView;

public class MarkAdapter extends RecyclerItemAdapter<Mark, MarkAdapter.MarkViewHolder> {
    public MarkAdapter(List<Mark> items) {
        super(items, R.layout.item_mark);
    }

    @Override
    public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new MarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MarkViewHolder markViewHolder, int position) {
        // Captured as final so both listeners act on this row's mark. Each bind replaces the
        // listeners, so a rebound holder never acts on an earlier mark.
        final Mark item = items.get(position);
        markViewHolder.title.setText(item.getTitle());
        markViewHolder.address.setText(item.getAddress());
        markViewHolder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the row does nothing.
                if(onItemClickListener != null) onItemClickListener.onItemClick(item);
            }
        });
        markViewHolder.favoriteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IconicsTextView view = (IconicsTextView) v;
                // A null flag counts as false, so the first tap on a mark with no stored value
                // makes it a favorite.
                item.setIsFavorite(!Boolean.TRUE.equals(item.getIsFavorite()));
                if (item.getIsFavorite()) {
                    view.setText("{cif-bookmark-yes}");
                    view.setTextColor(view.getResources().getColor(R.color.markmap_orange_color));
                } else {
                    view.setText("{cif-bookmark-plus}");
                    view.setTextColor(view.getResources().getColor(R.color.text_color_light));
                }
                // The change is saved on every tap, right after the icon is restyled.
                item.update();
            }
        });
        // Null is treated as not favorite, the same way the toggle above treats it.
        if (item.getIsFavorite() != null && item.getIsFavorite()) {
            markViewHolder.favoriteAction.setText("{cif-bookmark-yes}");
            markViewHolder.favoriteAction.setTextColor(markViewHolder.parent.getResources().getColor(R.color.markmap_orange_color));
        } else {
            markViewHolder.favoriteAction.setText("{cif-bookmark-plus}");
            markViewHolder.favoriteAction.setTextColor(markViewHolder.parent.getResources().getColor(R.color.text_color_light));
        }
        // The status view may be absent from the layout; findViewById then returns null and the
        // badge step is skipped.
        if (markViewHolder.status != null) {
            // New takes precedence over updated: a mark that is both shows only the new badge. A
            // mark that is neither has its badge set to GONE, so it takes no space.
            if (items.get(position).getIsNew()) {
                markViewHolder.status.setText(markViewHolder.status.getContext().getString(R.string.new_label));
                markViewHolder.status.setBackgroundResource(R.drawable.round_rect_new);
                markViewHolder.status.setVisibility(View.VISIBLE);
            } else {
                if (items.get(position).getIsUpdated()) {
                    markViewHolder.status.setText(markViewHolder.status.getContext().getString(R.string.update_label));
                    markViewHolder.status.setBackgroundResource(R.drawable.round_rect_update);
                    markViewHolder.status.setVisibility(View.VISIBLE);
                } else {
                    markViewHolder.status.setVisibility(View.GONE);
                }
            }
        }
    }

    public static class MarkViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public PersianTextView title;
        public IconicsTextView favoriteAction;
        public PersianTextView address;
        public PersianTextView status;

        public MarkViewHolder(View itemView) {
            super(itemView);
            title = (PersianTextView) itemView.findViewById(R.id.title);
            favoriteAction = (IconicsTextView) itemView.findViewById(R.id.action_favorite);
            address = (PersianTextView) itemView.findViewById(R.id.address);
            status = (PersianTextView) itemView.findViewById(R.id.status);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
        }
    }
}
