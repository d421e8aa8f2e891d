/*
 * Wraps any item with a distance and orders wrappers by distance alone, ascending under natural
 * ordering. Two wrappers with equal distance compare as 0 whatever their items are.
 */
package com.braritra.ciyam.core;

import android.support.annotation.NonNull;

public class SortableItem<T> implements Comparable<SortableItem<T>> {
    public final T item;
    public final Double distance;

    public SortableItem(T item, double distance) {
        this.item = item;
        this.distance = distance;
    }

    @Override
    public int compareTo(@NonNull SortableItem<T> other) {
        return distance.compareTo(other.distance);
    }
}
