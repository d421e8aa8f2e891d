// Stand-in for mapsforge's MapFile: reads the map file's header (bounding box, start position, start zoom); there is no tile data.
package org.mapsforge.map.reader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.LatLongUtils;

/**
 * The header, big-endian: 20 bytes "mapsforge binary OSM", int remaining header size, int version
 * (3), long file size, long creation date, int minLat, minLon, maxLat, maxLon (microdegrees),
 * short tile size, UTF projection name, byte flags (0x40 start position, 0x20 start zoom), then
 * int startLat, startLon if 0x40 and byte start zoom if 0x20.
 */
public class MapFile {
    private static final String MAGIC = "mapsforge binary OSM";
    private static final int VERSION = 3;
    private static final int START_POSITION_FLAG = 0x40;
    private static final int START_ZOOM_FLAG = 0x20;
    private static final byte DEFAULT_START_ZOOM_LEVEL = 12;

    private final BoundingBox boundingBox;
    private final LatLong startPosition;
    private final byte startZoomLevel;

    /**
     * Throws IllegalArgumentException when the file cannot be read or is not a version 3 map file.
     * Without a start position the box's centre is used.
     */
    public MapFile(File file) {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] magic = new byte[MAGIC.length()];
            input.readFully(magic);
            input.readInt();
            if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)) || input.readInt() != VERSION)
                throw new IllegalArgumentException("not a version " + VERSION + " map file: " + file);
            input.readLong();
            input.readLong();
            boundingBox = new BoundingBox(degrees(input.readInt()), degrees(input.readInt()), degrees(input.readInt()), degrees(input.readInt()));
            input.readShort();
            input.readUTF();
            byte flags = input.readByte();
            startPosition = (flags & START_POSITION_FLAG) != 0 ? new LatLong(degrees(input.readInt()), degrees(input.readInt())) : boundingBox.getCenterPoint();
            startZoomLevel = (flags & START_ZOOM_FLAG) != 0 ? input.readByte() : DEFAULT_START_ZOOM_LEVEL;
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read map file: " + file, e);
        }
    }

    public BoundingBox boundingBox() {
        return boundingBox;
    }

    public LatLong startPosition() {
        return startPosition;
    }

    public Byte startZoomLevel() {
        return startZoomLevel;
    }

    private static double degrees(int microdegrees) {
        return LatLongUtils.microdegreesToDegrees(microdegrees);
    }
}
