/*
 * Base for RecyclerView adapters over one item list and one row layout. Subclasses create and bind
 * the holders. The base supplies the item count and an optional click listener that subclasses
 * call themselves.
 */
package com.braritra.ciyam.core;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> items;
    protected final int layoutResourceId;
    protected RecyclerItemAdapter.OnItemClickListener<T> onItemClickListener;

    public void setOnItemClickListener(RecyclerItemAdapter.OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public RecyclerItemAdapter(List<T> items, int layoutResourceId) {
        // The list is kept by reference, so changes the owner makes to it are seen by the adapter
        // once it is notified.
        this.items = items;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }
}
