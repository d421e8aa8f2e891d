/*
 * Base list adapter that serves every position from the list in items, with subclasses building
 * each row view from the stored layout id. Count and item lookup both read items, and an item's id
 * is just its position.
 */
package org.telsanix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<E> extends BaseAdapter {

    protected List<E> items;
    protected List<E> itemsMain;
    protected final int layoutResourseId;
    protected OnIsEndListener onIsEndListener;

    public void setOnIsEndListener(OnIsEndListener onIsEndListener) {
        this.onIsEndListener = onIsEndListener;
    }

    public List<E> getItems() {
        return items;
    }

    /**
     * A given list is shared by both items and itemsMain, so until one field is reassigned they
     * show the same elements; null instead yields two separate empty lists, so neither field
     * starts out null.
     */
    public ItemAdapter(List<E> items, int rowLayoutResourceId) {
        if (items != null) {
            this.items = items;
            this.itemsMain = items;
        } else {
            this.items = new ArrayList<E>();
            this.itemsMain = new ArrayList<E>();
        }
        layoutResourseId = rowLayoutResourceId;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnIsEndListener {
        void onIsEnd();
    }
}
