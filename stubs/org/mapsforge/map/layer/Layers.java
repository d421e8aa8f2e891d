// Stand-in for mapsforge's Layers: the map view's layers, bottom first.
package org.mapsforge.map.layer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.map.model.DisplayModel;

public class Layers {
    private final List<Layer> layersList = new CopyOnWriteArrayList<>();
    private final LayerManager layerManager;
    private final DisplayModel displayModel;

    Layers(LayerManager layerManager, DisplayModel displayModel) {
        this.layerManager = layerManager;
        this.displayModel = displayModel;
    }

    public void add(Layer layer) {
        layer.setDisplayModel(displayModel);
        // A layer added twice is listed twice here; mapsforge throws when a layer that is already
        // assigned is added again.
        layer.assign(layerManager);
        layersList.add(layer);
        layerManager.redrawLayers();
    }

    public boolean remove(Layer layer) {
        boolean removed = layersList.remove(layer);
        if (removed) {
            layer.assign(null);
            layerManager.redrawLayers();
        }
        return removed;
    }

    public Layer get(int index) {
        return layersList.get(index);
    }

    public int size() {
        return layersList.size();
    }
}
