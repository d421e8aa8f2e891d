// Stand-in for mapsforge's MapScaleBar: only its visibility; this stand-in draws no scale bar.
package org.mapsforge.map.scalebar;

public class MapScaleBar {
    private boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
