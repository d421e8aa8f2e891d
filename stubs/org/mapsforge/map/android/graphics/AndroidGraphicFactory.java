// Stand-in for mapsforge's AndroidGraphicFactory: core graphics (paints, paths, bitmaps from drawables) over android.graphics.
package org.mapsforge.map.android.graphics;

import android.app.Application;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.graphics.ResourceBitmap;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.model.DisplayModel;

public final class AndroidGraphicFactory implements GraphicFactory {
    /**
     * Set by createInstance, which the application calls at its start.
     */
    public static AndroidGraphicFactory INSTANCE;

    private AndroidGraphicFactory() {
    }

    /**
     * Also scales the map's tiles by the screen's density.
     */
    public static void createInstance(Application application) {
        DisplayModel.setDeviceScaleFactor(application.getResources().getDisplayMetrics().density);
        INSTANCE = new AndroidGraphicFactory();
    }

    /**
     * Draws the drawable at its intrinsic size.
     */
    public static Bitmap convertToBitmap(Drawable drawable) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new android.graphics.Canvas(bitmap));
        return new AndroidBitmap(bitmap);
    }

    @Override
    public Paint createPaint() {
        return new AndroidPaint();
    }

    @Override
    public Path createPath() {
        return new AndroidPath();
    }

    @Override
    public Bitmap createBitmap(int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bitmap createBitmap(int width, int height, boolean isTransparent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Canvas createCanvas() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int createColor(Color color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int createColor(int alpha, int red, int green, int blue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Matrix createMatrix() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Paint createPaint(Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PointTextContainer createPointTextContainer(Point xy, Display display, int priority, String text, Paint paintFront,
                                                       Paint paintBack, SymbolContainer symbolContainer, Position position, int maxTextWidth) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResourceBitmap createResourceBitmap(InputStream inputStream, int hash) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TileBitmap createTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TileBitmap createTileBitmap(int tileSize, boolean isTransparent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream platformSpecificSources(String relativePathPrefix, String src) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResourceBitmap renderSvg(InputStream inputStream, float scaleFactor, int width, int height, int percent, int hash) {
        throw new UnsupportedOperationException();
    }
}
