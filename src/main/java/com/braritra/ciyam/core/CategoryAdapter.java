/*
 * Binds a list of Category objects to list rows, caching each row's subviews in a holder kept as
 * the view's tag. A row always shows a title and an icon from the custom icon font, and may also
 * show a description, a new or updated badge, and a count of marks. Views that are missing from
 * the chosen layout are skipped. With showCount on, a leaf category shows its mark count, read
 * from the database on every bind, where a parent category shows an arrow.
 */
package com.braritra.ciyam.core;

import android.content.Context;
import android.util.Log;
import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;
import com.braritra.ciyam.db.CategoryMarkEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryMarkDao;

import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

public class CategoryAdapter extends ItemAdapter<Category> {
    final Context context;
    final boolean showCount;

    /**
     * Uses the launcher item layout with the counter off.
     */
    public CategoryAdapter(List<Category> objects, Context context) {
        super(objects, R.layout.item_category_launcher);
        this.context = context;
        this.showCount = false;
    }

    public CategoryAdapter(List<Category> objects, int layoutId, Context context, boolean showCount) {
        super(objects, layoutId);
        this.context = context;
        this.showCount = showCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Subviews are looked up only when a row is first inflated. The counter is fetched only
        // when showCount is true, so it stays null otherwise, and every later use is guarded by
        // showCount.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder.icon = (IconicsTextView) convertView.findViewById(R.id.icon);
            viewHolder.arrow = (IconicsTextView) convertView.findViewById(R.id.arrow);
            viewHolder.title = (PersianTextView) convertView.findViewById(R.id.title);
            viewHolder.description = (PersianTextView) convertView.findViewById(R.id.description);
            viewHolder.status = (PersianTextView) convertView.findViewById(R.id.status);
            if(showCount) {
                viewHolder.counter = (PersianTextView) convertView.findViewById(R.id.counter);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(items.get(position).getTitle());
        // If the layout has a description view, every icon gets the main colour. Otherwise the
        // colour depends on position: 0 to 2 red, 3 to 5 light green, 6 and later the main colour.
        // For example, position 4 is green.
        if (viewHolder.description != null) {
            if(items.get(position).getDescription() != null) {
                viewHolder.description.setVisibility(View.VISIBLE);
                viewHolder.description.setText(items.get(position).getDescription());
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
            viewHolder.icon.setTextColor(context.getResources().getColor(R.color.markmap_color));
        } else {
            if(position < 3) {
                viewHolder.icon.setTextColor(context.getResources().getColor(R.color.markmap_red_color));
            } else if(position < 6) {
                viewHolder.icon.setTextColor(context.getResources().getColor(R.color.holo_green_light));
            } else {
                viewHolder.icon.setTextColor(context.getResources().getColor(R.color.markmap_color));
            }
        }
        // For a leaf category this counts the CategoryMark rows whose CategoryId equals the
        // category's id. Both branches set the counter and the arrow visibility because a recycled
        // row may still hold the other state.
        if (showCount && !items.get(position).getIsParent()) {
            final CategoryMarkEntityDao categoryMarkEntityDao = new CategoryMarkEntityDao();
            final long count = categoryMarkEntityDao.queryCount(CategoryMarkDao.Properties.CategoryId.eq(items.get(position).getId()));
            viewHolder.counter.setText(String.format("%d", count));
            viewHolder.counter.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.GONE);
        } else if (showCount) {
            viewHolder.counter.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }
        // A null or empty icon name, like one not found in the font, falls back to the folder
        // icon.
        if (items.get(position).getMobileIcon() != null && !items.get(position).getMobileIcon().equals("")) {
            try {
                // throws if the icon is not part of the font
                CiyamIconFont.Icon.valueOf("cif_" + items.get(position).getMobileIcon().replace("-", "_"));
                // The enum lookup uses underscores while the markup uses hyphens. For example,
                // "map-pin" is checked as cif_map_pin and shown as "{cif-map-pin}".
                viewHolder.icon.setText("{cif-" + items.get(position).getMobileIcon().replace("_", "-") + "}");
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                Log.d(items.get(position).getTitle(),"mobile icon is null");
                viewHolder.icon.setText("{cif-folder}");
            }
        } else {
            viewHolder.icon.setText("{cif-folder}");
        }
        if(viewHolder.status != null) {
            // The new flag is checked first, so a category that is both new and updated shows only
            // the new badge.
            if(items.get(position).getIsNew()) {
                viewHolder.status.setText(context.getString(R.string.new_label));
                viewHolder.status.setBackgroundResource(R.drawable.round_rect_new);
                viewHolder.status.setVisibility(View.VISIBLE);
            } else if(items.get(position).getIsUpdated()) {
                viewHolder.status.setText(context.getString(R.string.update_label));
                viewHolder.status.setBackgroundResource(R.drawable.round_rect_update);
                viewHolder.status.setVisibility(View.VISIBLE);
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public IconicsTextView icon;
        public PersianTextView title;
        public IconicsTextView arrow;
        public PersianTextView description;
        public PersianTextView status;
        public PersianTextView counter;
    }
}
