// Stand-in for mapsforge's AndroidCanvas: a core Canvas over an android.graphics.Canvas.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.Dimension;

public class AndroidCanvas implements Canvas {
    private final android.graphics.Canvas canvas;

    public AndroidCanvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public int getHeight() {
        return canvas.getHeight();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int left, int top) {
        canvas.drawBitmap(((AndroidBitmap) bitmap).bitmap, left, top, null);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        canvas.drawPath(((AndroidPath) path).path, ((AndroidPaint) paint).paint);
    }

    @Override
    public void destroy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Dimension getDimension() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawCircle(int x, int y, int radius, Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void drawTextRotated(String text, int x1, int y1, int x2, int y2, Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fillColor(Color color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fillColor(int color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetClip() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClip(int left, int top, int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClipDifference(int left, int top, int width, int height) {
        throw new UnsupportedOperationException();
    }
}
