/*
 * Renders MapItem rows for a list with the item_map layout, using the base ItemAdapter, which
 * supplies items and layoutResourseId. Rows reuse a MapItemViewHolder stored in the view tag.
 */
package com.braritra.ciyam.core;

import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;

import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

/**
 * This adapter class is responsible for displaying the list of maps.
 */
public class MapAdapter extends ItemAdapter<MapItem> {

    public MapAdapter(List<MapItem> data) {
        super(data, R.layout.item_map);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MapItemViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            holder = new MapItemViewHolder((PersianTextView) view.findViewById(R.id.title),
                    (IconicsTextView) view.findViewById(R.id.arrow));
            view.setTag(holder);
        } else {
            holder = (MapItemViewHolder) view.getTag();
        }
        MapItem mapItem = items.get(position);
        // Map rows show the map's own title with no arrow; other rows use the item's title and
        // show the arrow. Both branches set the arrow's visibility because a recycled row keeps
        // whatever the previous row used.
        if(mapItem.isMap()){
            holder.title.setText(mapItem.getMap().getTitle());
            holder.arrow.setVisibility(View.GONE);
        }
        else{
            holder.title.setText(mapItem.getTitle());
            holder.arrow.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static class MapItemViewHolder {

        public PersianTextView title;
        public IconicsTextView arrow;

        public MapItemViewHolder(PersianTextView title, IconicsTextView arrow) {
            this.title = title;
            this.arrow = arrow;
        }
    }
}
