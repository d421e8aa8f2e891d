// Stand-in for mapsforge's LayerManager: holds the layers and redraws the view they are drawn on.
package org.mapsforge.map.layer;

import android.view.View;

import org.mapsforge.map.model.DisplayModel;

public class LayerManager {
    private final View view;
    private final Layers layers;

    public LayerManager(View view, DisplayModel displayModel) {
        this.view = view;
        this.layers = new Layers(this, displayModel);
    }

    public Layers getLayers() {
        return layers;
    }

    public void redrawLayers() {
        view.postInvalidate();
    }
}
