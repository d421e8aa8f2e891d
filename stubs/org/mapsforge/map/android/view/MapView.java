// Stand-in for mapsforge's MapView: a plain View that keeps the model, draws the layers over a plain background (no map tiles) and hands taps and long presses to the layers.
package org.mapsforge.map.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidCanvas;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.util.MapViewProjection;

/**
 * The layers are drawn bottom first into a frame the size of the view, which is then drawn on
 * the view. A tap or long press goes to the layers top first, each with the layer's position in
 * view pixels (or null), until one handles it. A drag moves the centre.
 */
public class MapView extends View {
    private static final int BACKGROUND_COLOR = Color.rgb(238, 238, 238);

    private final Model model = new Model();
    private final LayerManager layerManager = new LayerManager(this, model.displayModel);
    private final MapScaleBar mapScaleBar = new MapScaleBar();
    private final MapViewProjection mapViewProjection = new MapViewProjection(this);
    private final GestureDetector gestureDetector;
    private android.graphics.Bitmap frameBuffer;

    public MapView(Context context) {
        super(context);
        // Only taps, long presses and drags are handled in this stub. mapsforge's MapView also
        // zooms on a double tap and on a pinch.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return pressLayers(event, false);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                pressLayers(event, true);
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
                model.mapViewPosition.setCenter(mapViewProjection.fromPixels(getWidth() / 2.0 + distanceX, getHeight() / 2.0 + distanceY));
                return true;
            }
        });
        model.mapViewPosition.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                postInvalidate();
            }
        });
    }

    public Model getModel() {
        return model;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public MapScaleBar getMapScaleBar() {
        return mapScaleBar;
    }

    /**
     * This stand-in has no built-in zoom controls to show.
     */
    public void setBuiltInZoomControls(boolean showZoomControls) {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        frameBuffer = width > 0 && height > 0 ? android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888) : null;
        model.mapViewDimension.setDimension(new Dimension(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameBuffer == null)
            return;
        frameBuffer.eraseColor(BACKGROUND_COLOR);
        BoundingBox boundingBox = mapViewProjection.getBoundingBox();
        Point topLeftPoint = mapViewProjection.getTopLeftPoint();
        byte zoomLevel = model.mapViewPosition.getZoomLevel();
        AndroidCanvas frameCanvas = new AndroidCanvas(new Canvas(frameBuffer));
        Layers layers = layerManager.getLayers();
        for (int i = 0; i < layers.size(); i++)
            layers.get(i).draw(boundingBox, zoomLevel, frameCanvas, topLeftPoint);
        // The scale bar is never drawn in this stub, unlike mapsforge's MapView, which draws it
        // over the frame.
        canvas.drawBitmap(frameBuffer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private boolean pressLayers(MotionEvent event, boolean longPress) {
        Point tapXY = new Point(event.getX(), event.getY());
        LatLong tapLatLong = mapViewProjection.fromPixels(tapXY.x, tapXY.y);
        Layers layers = layerManager.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            Point layerXY = layer.getPosition() == null ? null : mapViewProjection.toPixels(layer.getPosition());
            if (longPress ? layer.onLongPress(tapLatLong, layerXY, tapXY) : layer.onTap(tapLatLong, layerXY, tapXY))
                return true;
        }
        return false;
    }
}
