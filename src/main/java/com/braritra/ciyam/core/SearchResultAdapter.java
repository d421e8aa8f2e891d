/*
 * Shows each SearchResult as a single title row. The item_search_result layout is inflated only
 * when no recycled view is offered, and its title view is cached in a holder stored as the view's
 * tag, so reused rows skip the lookup.
 */
package com.braritra.ciyam.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;

import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

public class SearchResultAdapter extends ItemAdapter<SearchResult> {

    public SearchResultAdapter(List<SearchResult> items) {
        super(items, R.layout.item_search_result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder = new SearchResultViewHolder((PersianTextView) convertView.findViewById(R.id.title));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchResultViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(items.get(position).getTitle());
        return convertView;
    }


    /**
     * A non-static inner class, so each holder also keeps an implicit reference to its adapter. It
     * only caches the title view found at inflation.
     */
    public class SearchResultViewHolder {
        public PersianTextView title;

        public SearchResultViewHolder(PersianTextView title) {
            this.title = title;
        }
    }
}
