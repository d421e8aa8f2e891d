// Stand-in for mapsforge's Layer (with the fork's press listener and tag): something drawn on the map view that may take taps and long presses.
package org.mapsforge.map.layer;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.model.DisplayModel;

public abstract class Layer {
    protected DisplayModel displayModel;
    private LayerManager layerManager;
    private OnLayerPressListener onLayerPressListener;
    private Object tag;

    /**
     * Draws the layer for the visible box at the zoom level; topLeftPoint is the canvas' top left
     * corner in the map's absolute pixels.
     */
    public abstract void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint);

    /**
     * The position handed back as layerXY (in view pixels) with a tap, or null.
     */
    public LatLong getPosition() {
        return null;
    }

    /**
     * Returns true when the tap is handled, which ends its way down the layers.
     */
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        return onLayerPressListener != null && onLayerPressListener.onTapLayer(this, tapLatLong, layerXY, tapXY);
    }

    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        return onLayerPressListener != null && onLayerPressListener.onLongPressLayer(this, tapLatLong, layerXY, tapXY);
    }

    public final void requestRedraw() {
        LayerManager layerManager = this.layerManager;
        if (layerManager != null)
            layerManager.redrawLayers();
    }

    public void setDisplayModel(DisplayModel displayModel) {
        this.displayModel = displayModel;
    }

    public void setOnLayerPressListener(OnLayerPressListener onLayerPressListener) {
        this.onLayerPressListener = onLayerPressListener;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    void assign(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public interface OnLayerPressListener {
        boolean onTapLayer(Layer layer, LatLong tapLatLong, Point layerXY, Point tapXY);

        boolean onLongPressLayer(Layer layer, LatLong tapLatLong, Point layerXY, Point tapXY);
    }
}
