// Stand-in for mapsforge's AndroidPreferences: the model's preferences over SharedPreferences.
package org.mapsforge.map.android;

import android.content.SharedPreferences;

import org.mapsforge.map.model.common.PreferencesFacade;

/**
 * Doubles are kept as the long of their bits, bytes as ints.
 */
public class AndroidPreferences implements PreferencesFacade {
    private final SharedPreferences sharedPreferences;

    public AndroidPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        return Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    @Override
    public byte getByte(String key, byte defaultValue) {
        return (byte) sharedPreferences.getInt(key, defaultValue);
    }
}
