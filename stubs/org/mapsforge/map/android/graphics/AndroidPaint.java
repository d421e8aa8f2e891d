// Stand-in for mapsforge's AndroidPaint: a core Paint over an anti-aliased android.graphics.Paint.
package org.mapsforge.map.android.graphics;

import android.graphics.DashPathEffect;

import org.mapsforge.core.graphics.Align;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Cap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.FontFamily;
import org.mapsforge.core.graphics.FontStyle;
import org.mapsforge.core.graphics.Join;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.Point;

/**
 * Only the colour, dash, stroke width and style reach the Android paint in this stub; every other
 * Paint method throws UnsupportedOperationException, unlike mapsforge's AndroidPaint, which
 * implements them.
 */
public class AndroidPaint implements Paint {
    final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * The lengths alternate between drawn and left out, starting with drawn.
     */
    @Override
    public void setDashPathEffect(float[] strokeDasharray) {
        paint.setPathEffect(new DashPathEffect(strokeDasharray, 0));
    }

    @Override
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public void setStyle(Style style) {
        paint.setStyle(style == Style.STROKE ? android.graphics.Paint.Style.STROKE : android.graphics.Paint.Style.FILL);
    }

    @Override
    public int getTextHeight(String text) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTextWidth(String text) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isTransparent() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBitmapShader(Bitmap bitmap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBitmapShaderShift(Point origin) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColor(Color color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStrokeCap(Cap cap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStrokeJoin(Join join) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTextAlign(Align align) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTextSize(float textSize) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTypeface(FontFamily fontFamily, FontStyle fontStyle) {
        throw new UnsupportedOperationException();
    }
}
