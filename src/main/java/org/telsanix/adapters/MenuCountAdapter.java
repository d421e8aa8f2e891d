/*
 * Fills drawer menu rows from a list of MenuCountItem using the item_menu_count layout. A row
 * inflated for the first time gets a ViewHolder stored in its tag. A recycled row reuses that
 * holder instead of looking up its views again. Every call sets the title and then decides the
 * icon and counter visibility from the item.
 */
package org.telsanix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.telsanix.R;
import org.telsanix.components.PersianTextView;
import org.telsanix.entities.MenuCountItem;

/**
 * Drawer menu rows: icon, title and, when visible, the item's counter.
 */
public class MenuCountAdapter extends ItemAdapter<MenuCountItem> {

    private final Context context;

    public MenuCountAdapter(Context context, List<MenuCountItem> items) {
        super(items, R.layout.item_menu_count);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Passing parent with attachToRoot false lets the row take the parent's layout params
            // while the list attaches the row itself.
            view = LayoutInflater.from(context).inflate(layoutResourseId, parent, false);
            holder = new ViewHolder((ImageView) view.findViewById(R.id.icon),
                    (PersianTextView) view.findViewById(R.id.title),
                    (PersianTextView) view.findViewById(R.id.counter));
            // The holder travels with the view, so the else branch can cast the tag back for a
            // recycled row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MenuCountItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Recycled rows keep their last state, so both visibilities are set each time.
        if (item.getIconRes() != -1) {
            // An icon resource of -1 means no icon. That row hides the icon with GONE, so the
            // title takes its space.
            holder.icon.setImageResource(item.getIconRes());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        if (item.isCounterVisible()) {
            // String.valueOf is needed because setText(int) would treat the count as a string
            // resource id.
            holder.counter.setText(String.valueOf(item.getCount()));
            holder.counter.setVisibility(View.VISIBLE);
        } else {
            holder.counter.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ViewHolder {

        public final ImageView icon;
        public final PersianTextView title;
        public final PersianTextView counter;

        public ViewHolder(ImageView icon, PersianTextView title, PersianTextView counter) {
            this.icon = icon;
            this.title = title;
            this.counter = counter;
        }
    }
}
