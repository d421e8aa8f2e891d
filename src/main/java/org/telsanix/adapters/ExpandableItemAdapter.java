/*
 * Base for expandable list adapters in which each element of the given list is one group, so group
 * count and lookup read the list directly, while children and views come from subclasses using the
 * stored layout ids.
 */
package org.telsanix.adapters;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class ExpandableItemAdapter<E> extends BaseExpandableListAdapter {

    /**
     * Kept by reference, so later changes to the caller's list change the group count.
     */
    protected final List<E> items;
    protected final int groupViewLayoutId;
    protected final int childViewLayoutId;

    protected ExpandableItemAdapter(List<E> items, int groupViewLayoutId, int childViewLayoutId) {
        this.items = items;
        this.groupViewLayoutId = groupViewLayoutId;
        this.childViewLayoutId = childViewLayoutId;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }
}
