// Stand-in for mapsforge's ExternalRenderTheme: a theme file, which must exist.
package org.mapsforge.map.rendertheme;

import java.io.File;
import java.io.FileNotFoundException;

public class ExternalRenderTheme implements XmlRenderTheme {
    public ExternalRenderTheme(File renderThemeFile) throws FileNotFoundException {
        if (!renderThemeFile.isFile())
            throw new FileNotFoundException("no render theme file: " + renderThemeFile);
    }
}
