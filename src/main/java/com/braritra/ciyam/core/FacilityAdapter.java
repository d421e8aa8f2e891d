/*
 * Turns a list of facilities into list rows that show each title. It inflates the row layout given
 * to the base adapter and reuses recycled rows through a view holder kept in the row's tag.
 */
package com.braritra.ciyam.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.marks.Facility;

import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

/**
 * Lists facilities by title.
 */
public class FacilityAdapter extends ItemAdapter<Facility> {

    public FacilityAdapter(List<Facility> items) {
        super(items, R.layout.item_facility);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse. The holder goes into the tag
        // so a reused row skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder.title = (PersianTextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and reused rows alike, so a recycled row always shows the title for its new
        // position.
        viewHolder.title.setText(items.get(position).getTitle());
        return convertView;
    }

    private static class ViewHolder {
        public PersianTextView title;
    }
}
