// Stand-in for mapsforge's AndroidBitmap: a core Bitmap over an android.graphics.Bitmap.
package org.mapsforge.map.android.graphics;

import java.io.OutputStream;

import org.mapsforge.core.graphics.Bitmap;

/**
 * Counts its users from 0; the bitmap is recycled once the count falls to 0 or below.
 */
public class AndroidBitmap implements Bitmap {
    final android.graphics.Bitmap bitmap;
    private int refCount;

    AndroidBitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public synchronized void incrementRefCount() {
        refCount++;
    }

    @Override
    public synchronized void decrementRefCount() {
        if (--refCount <= 0)
            bitmap.recycle();
    }

    @Override
    public void compress(OutputStream outputStream) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void scaleTo(int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColor(int color) {
        throw new UnsupportedOperationException();
    }
}
