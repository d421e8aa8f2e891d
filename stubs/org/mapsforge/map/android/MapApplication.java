// Stand-in for the mapsforge fork's MapApplication: the app that readies the graphic factory and keeps the typeface.
package org.mapsforge.map.android;

import android.app.Application;
import android.graphics.Typeface;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class MapApplication extends Application {
    private Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidGraphicFactory.createInstance(this);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
