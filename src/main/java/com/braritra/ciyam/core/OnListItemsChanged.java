/*
 * Callback that hands the listener the full list of items after it changes.
 */
package com.braritra.ciyam.core;

import java.util.List;

public interface OnListItemsChanged<E> {
    void onListChanged(List<E> items);
}
