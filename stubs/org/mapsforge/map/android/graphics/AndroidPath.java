// Stand-in for mapsforge's AndroidPath: a core Path over an android.graphics.Path.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.FillRule;
import org.mapsforge.core.graphics.Path;

/**
 * Only moveTo and lineTo work in this stub; the rest throw, unlike mapsforge, which implements
 * them.
 */
public class AndroidPath implements Path {
    final android.graphics.Path path = new android.graphics.Path();

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFillRule(FillRule fillRule) {
        throw new UnsupportedOperationException();
    }
}
