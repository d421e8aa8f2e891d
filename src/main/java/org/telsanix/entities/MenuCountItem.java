/*
 * Menu entry that adds an integer counter, and a flag for whether the counter is shown, to the
 * title and icon held by MenuItem.
 */
package org.telsanix.entities;

public class MenuCountItem extends MenuItem {

    private boolean isCounterVisible = false;
    private int count;


    public MenuCountItem(String title, int iconRes, boolean isCounterVisible, int count) {
        super(title, iconRes);
        this.isCounterVisible = isCounterVisible;
        this.count = count;

    }

    /**
     * Short form: the counter starts hidden and at zero.
     */
    public MenuCountItem(String title, int iconRes) {
        this(title, iconRes, false, 0);
    }

    public boolean isCounterVisible() {
        return isCounterVisible;
    }

    public void setCounterVisible(boolean isCounterVisible) {
        this.isCounterVisible = isCounterVisible;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
