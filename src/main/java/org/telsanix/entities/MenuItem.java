package org.telsanix.entities;

/**
 * A menu entry: its title and an icon resource, -1 when it has none.
 */
public class MenuItem {

    private final String title;
    private final int iconRes;

    public MenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public MenuItem(String title) {
        this(title, -1);
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
