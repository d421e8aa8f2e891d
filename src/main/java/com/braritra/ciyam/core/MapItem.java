/*
 * Menu entry that may carry a map; an entry built with a null map is a plain item with only a
 * title.
 */
package com.braritra.ciyam.core;

import com.braritra.ciyam.models.app.MapModel;

import org.telsanix.entities.MenuItem;

public class MapItem extends MenuItem {
    private final MapModel map;

    public MapItem(String title, MapModel map) {
        super(title);
        this.map = map;
    }

    public MapModel getMap() {
        return map;
    }

    public boolean isMap() {
        return map != null;
    }
}
