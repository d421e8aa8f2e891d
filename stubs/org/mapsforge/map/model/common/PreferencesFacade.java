// Stand-in for mapsforge's PreferencesFacade: the stored values the model reads its last position from.
package org.mapsforge.map.model.common;

public interface PreferencesFacade {
    boolean contains(String key);

    double getDouble(String key, double defaultValue);

    byte getByte(String key, byte defaultValue);
}
