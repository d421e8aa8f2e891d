/*
 * Backs an expandable list in which each group is a state and each child is one of that state's
 * maps. Group rows show the state's title and map count. Child rows show the map's title, its
 * download size and a check-box icon. A child is drawn checked when its map is in selectedItems,
 * which callers reach through getSelectedItems and change directly. The adapter only reads that
 * list, so a change shows up only when rows are bound again.
 */
package com.braritra.ciyam.core;

import android.os.Build;
import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.StateModel;

import java.util.ArrayList;
import java.util.List;

import org.telsanix.adapters.ExpandableItemAdapter;
import org.telsanix.components.PersianTextView;

public class MapDownloadAdapter extends ExpandableItemAdapter<StateModel> {

    /**
     * Maps currently marked as chosen. Membership is tested with contains, so matching follows
     * MapModel's equals, and the list is handed out by reference.
     */
    private final List<MapModel> selectedItems;

    public MapDownloadAdapter(List<StateModel> items) {
        // On API 17 (JELLY_BEAN_MR1) and above, group rows use the right-to-left layout; older
        // devices get the plain layout. Child rows always use item_state_map.
        super(items, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? R.layout.item_state_rtl : R.layout.item_state, R.layout.item_state_map);
        selectedItems = new ArrayList<>();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getMaps().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getMaps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come straight from the models and hasStableIds reports true, so the list can rely on
        // these ids to track groups and children across data changes.
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).getMaps().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StateViewHolder viewHolder;
        // A new row gets its holder stored as the view's tag, and a recycled row reads it back, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(groupViewLayoutId, parent, false);
            viewHolder = new StateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StateViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(items.get(groupPosition).getTitle());
        // %d is filled with the number of maps in the state, followed by a fixed label; for
        // example, a state with 12 maps shows 12 and then the label.
        viewHolder.count.setText(String.format("%d \u0646\u0642\u0634\u0647", items.get(groupPosition).getMaps().size()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MapViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(childViewLayoutId, parent, false);
            viewHolder = new MapViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MapViewHolder) convertView.getTag();
        }
        // The checked state is recomputed from selectedItems on every bind, so a recycled view
        // never keeps the previous row's icon. The strings are icon-font placeholders that
        // IconicsTextView renders.
        viewHolder.check.setText(selectedItems.contains(items.get(groupPosition).getMaps().get(childPosition)) ? "{gmd-check-box}" : "{gmd-check-box-outline-blank}");
        viewHolder.title.setText(items.get(groupPosition).getMaps().get(childPosition).getTitle());
        // %.1f rounds the download size to one decimal, followed by a fixed unit label; for
        // example, 12.345 is shown as 12.3.
        viewHolder.size.setText(String.format("%.1f \u0645\u06af\u0627\u0628\u0627\u06cc\u062a", items.get(groupPosition).getMaps().get(childPosition).getDownloadSize()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list treat child rows as enabled and clickable, which is where
        // selection can be toggled.
        return true;
    }

    private final class StateViewHolder {
        public final PersianTextView count;
        public final PersianTextView title;

        private StateViewHolder(View parent) {
            count = (PersianTextView) parent.findViewById(R.id.count);
            title = (PersianTextView) parent.findViewById(R.id.title);
        }
    }

    private final class MapViewHolder {
        public final PersianTextView title;
        public final PersianTextView size;
        public final IconicsTextView check;

        private MapViewHolder(View parent) {
            title = (PersianTextView) parent.findViewById(R.id.title);
            size = (PersianTextView) parent.findViewById(R.id.size);
            check = (IconicsTextView) parent.findViewById(R.id.check);
        }
    }

    /**
     * Returns the live list, not a copy, so adding or removing maps here changes what getChildView
     * draws on the next bind.
     */
    public List<MapModel> getSelectedItems() {
        return selectedItems;
    }
}
