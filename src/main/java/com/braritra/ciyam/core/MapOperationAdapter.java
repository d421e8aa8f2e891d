/*
 * Flat list adapter over maps that shows each map's title with a check-box icon, reusing the child
 * row layout of the state/map list. Selection lives in selectedItems, which is exposed by
 * reference through getSelectedItems. The adapter reads that list on each bind but never changes
 * it.
 */
package com.braritra.ciyam.core;

import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.app.MapModel;

import java.util.ArrayList;
import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

public class MapOperationAdapter extends ItemAdapter<MapModel> {
    /**
     * Tested with contains, so a map counts as selected according to MapModel's equals.
     */
    private final List<MapModel> selectedItems;

    public List<MapModel> getSelectedItems() {
        return selectedItems;
    }

    public MapOperationAdapter(List<MapModel> items) {
        super(items, R.layout.item_state_map);
        selectedItems = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapRemoveViewHolder viewHolder;
        // A new row gets its holder stored as the tag, and recycled rows reuse it, so view lookups
        // happen once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder = new MapRemoveViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MapRemoveViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(items.get(position).getTitle());
        // Recomputed on every bind, so a recycled row never shows a stale check-box icon.
        viewHolder.check.setText(selectedItems.contains(items.get(position)) ? "{gmd-check-box}" : "{gmd-check-box-outline-blank}");
        return convertView;
    }

    private final class MapRemoveViewHolder {
        public final PersianTextView title;
        public final IconicsTextView check;

        public MapRemoveViewHolder(View parent) {
            title = (PersianTextView) parent.findViewById(R.id.title);
            check = (IconicsTextView) parent.findViewById(R.id.check);
        }
    }
}
