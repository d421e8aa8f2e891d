// Stand-in for mapsforge's XmlRenderTheme: a render theme, which this stand-in never reads as no tiles are rendered.
package org.mapsforge.map.rendertheme;

public interface XmlRenderTheme {
}
