/*
 * Builds launcher grid tiles from LauncherItem objects. Each tile shows the item's icon text and
 * title on the item's own background colour, and tiles are recycled through a view holder kept in
 * the view tag.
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
 * Launcher grid tiles: the icon and title of each item on its own tile colour.
 */
public class LauncherAdapter extends ItemAdapter<LauncherItem> {

    public LauncherAdapter(List<LauncherItem> items) {
        super(items, R.layout.item_launcher);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder.icon = (IconicsTextView) convertView.findViewById(R.id.icon);
            viewHolder.title = (PersianTextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three values are set on every call, because a recycled tile still holds the icon,
        // title and colour of the item it showed before.
        viewHolder.icon.setText(items.get(position).getIcon());
        viewHolder.title.setText(items.get(position).getTitle());
        // setBackgroundColor takes a packed colour value, so getColor must give the colour itself
        // and not a colour resource id.
        convertView.setBackgroundColor(items.get(position).getColor());
        return convertView;
    }

    private static class ViewHolder {
        public IconicsTextView icon;
        public PersianTextView title;
    }
}
