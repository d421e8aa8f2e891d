/*
 * Binds a list of SearchCountResult rows to list-item views, each showing a title, a count and an
 * icon string. A row layout is inflated only when no recycled view is offered. Its title, counter
 * and icon children are then looked up once and kept in a holder stored as the view's tag.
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

public class SearchCountAdapter extends ItemAdapter<SearchCountResult> {

    public SearchCountAdapter(List<SearchCountResult> items) {
        super(items, R.layout.item_search_count);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are cached. Otherwise the holder attached at inflation is reused, and all three
        // texts are overwritten for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder = new ViewHolder(convertView.findViewById(R.id.title), convertView.findViewById(R.id.counter), convertView.findViewById(R.id.icon));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.counter.setText(items.get(position).getCount().toString());
        viewHolder.title.setText(items.get(position).getTitle());
        viewHolder.icon.setText(items.get(position).getIcon());
        return convertView;
    }

    private static class ViewHolder {
        public PersianTextView title, counter;
        public IconicsTextView icon;

        public ViewHolder(View title, View counter, View icon) {
            this.title = (PersianTextView) title;
            this.counter = (PersianTextView) counter;
            this.icon = (IconicsTextView) icon;
        }
    }
}
