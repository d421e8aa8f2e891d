// Stand-in for Android-Iconics 1.x's IconicsDrawable (renamed package): draws one icon's character from its font.
package com.velbevik.iconics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.velbevik.iconics.typeface.IIcon;

public class IconicsDrawable extends Drawable {
    private static final int ACTION_BAR_ICON_SIZE_DP = 24;

    private final Context context;
    private final IIcon icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = -1;

    public IconicsDrawable(Context context, IIcon icon) {
        this.context = context;
        this.icon = icon;
        paint.setTypeface(icon.getTypeface().getTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IconicsDrawable(Context context, String icon) {
        this(context, Iconics.findIcon(icon));
    }

    public IconicsDrawable color(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public IconicsDrawable actionBarSize() {
        return size((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ACTION_BAR_ICON_SIZE_DP,
                context.getResources().getDisplayMetrics()));
    }

    public IconicsDrawable sizeRes(int dimenRes) {
        return size(context.getResources().getDimensionPixelSize(dimenRes));
    }

    private IconicsDrawable size(int size) {
        this.size = size;
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setTextSize(bounds.height());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(String.valueOf(icon.getCharacter()), bounds.exactCenterX(),
                bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
