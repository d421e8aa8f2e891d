/*
 * Pairs a FavoriteItem with its distance so favorites can be ordered by ascending distance.
 */
package com.braritra.ciyam.core;

public class SortableFavoriteItem extends SortableItem<FavoriteItem> {

    public SortableFavoriteItem(FavoriteItem item, double distance) {
        super(item, distance);
    }

}
