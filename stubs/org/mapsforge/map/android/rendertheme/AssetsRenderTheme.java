// Stand-in for mapsforge's AssetsRenderTheme: a theme file among the app's assets, which must exist.
package org.mapsforge.map.android.rendertheme;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.mapsforge.map.rendertheme.XmlRenderTheme;

public class AssetsRenderTheme implements XmlRenderTheme {

    public AssetsRenderTheme(Context context, String relativePathPrefix, String fileName) throws IOException {
        InputStream inputStream = context.getAssets().open(relativePathPrefix + fileName);
        inputStream.close();
    }
}
