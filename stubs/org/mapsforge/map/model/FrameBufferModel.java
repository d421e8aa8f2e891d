// Stand-in for mapsforge's FrameBufferModel: only the overdraw factor that the tile cache is sized by.
package org.mapsforge.map.model;

public class FrameBufferModel {
    private double overdrawFactor = 1.2;

    public synchronized double getOverdrawFactor() {
        return overdrawFactor;
    }
}
