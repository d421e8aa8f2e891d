// Stand-in for mapsforge's InternalRenderTheme: the built-in theme.
package org.mapsforge.map.rendertheme;

public enum InternalRenderTheme implements XmlRenderTheme {
    OSMARENDER
}
