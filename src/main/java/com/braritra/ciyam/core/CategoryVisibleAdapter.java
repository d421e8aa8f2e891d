/*
 * Presents top-level categories as groups and their subcategories as children in an expandable
 * list. Each child shows a checkbox icon that mirrors its visibility flag. Group and child ids are
 * taken from the categories' getId values, which is why stable ids are reported. Each child's
 * title view is tagged with its subcategory's id, so code holding that view can tell which
 * category it shows.
 */
package com.braritra.ciyam.core;

import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.marks.Category;

import java.util.List;

import org.telsanix.adapters.ExpandableItemAdapter;
import org.telsanix.components.PersianTextView;

public class CategoryVisibleAdapter extends ExpandableItemAdapter<Category> {

    public CategoryVisibleAdapter(List<Category> objects) {
        super(objects, R.layout.item_category_visible_parent, R.layout.item_category_visible);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Expects every group to return a list from getSubCategories; the child count is that
        // list's size.
        return items.get(i).getSubCategories().size();
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        return items.get(parentPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        return items.get(i).getId();
    }

    @Override
    public long getChildId(int parentPosition, int childPosition) {
        return items.get(parentPosition).getSubCategories().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private final class CategoryParentViewHolder {
        public final PersianTextView title;

        public CategoryParentViewHolder(View parent) {
            title = (PersianTextView) parent.findViewById(R.id.title);
        }
    }

    private final class CategoryChildViewHolder {
        public final PersianTextView title;
        public final IconicsTextView check;

        public CategoryChildViewHolder(View parent) {
            title = (PersianTextView) parent.findViewById(R.id.title);
            check = (IconicsTextView) parent.findViewById(R.id.check);
        }
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        CategoryParentViewHolder viewHolder;
        // A new group view is inflated only when no recycled view is passed in; otherwise its
        // cached holder is read back from the tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(groupViewLayoutId, viewGroup, false);
            viewHolder = new CategoryParentViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryParentViewHolder) view.getTag();
        }
        viewHolder.title.setText(items.get(i).getTitle());
        return view;
    }

    @Override
    public View getChildView(int parentPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        CategoryChildViewHolder viewHolder;
        // Child views are recycled the same way, with their own holder type stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(childViewLayoutId, viewGroup, false);
            viewHolder = new CategoryChildViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryChildViewHolder) view.getTag();
        }
        viewHolder.title.setText(items.get(parentPosition).getSubCategories().get(childPosition).getTitle());
        // A null visibility flag counts as visible, so it shows "{gmd-check-box}"; only an
        // explicit false shows the empty box.
        final boolean check = items.get(parentPosition).getSubCategories().get(childPosition).getIsVisible() != null ? items.get(parentPosition).getSubCategories().get(childPosition).getIsVisible() : true;
        viewHolder.check.setText(check ? "{gmd-check-box}" : "{gmd-check-box-outline-blank}");
        // The id is stored on the title view rather than the row, whose tag already holds the view
        // holder.
        viewHolder.title.setTag(items.get(parentPosition).getSubCategories().get(childPosition).getId());
        return view;
    }

    /**
     * Returning true for every child lets the expandable list deliver clicks on child rows.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
