/*
 * Pairs a Mark with its distance so marks can be ordered by ascending distance.
 */
package com.braritra.ciyam.core;

import com.braritra.ciyam.models.marks.Mark;

public class SortableMark extends SortableItem<Mark> {

    public SortableMark(Mark item, double distance) {
        super(item, distance);
    }

}
