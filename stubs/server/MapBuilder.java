// Stands for the backend's map builds: makes a map's download files from its OSM file for the replacement server.
package server;

import com.graphhopper.GraphHopper;
import com.graphhopper.reader.OSMElement;
import com.graphhopper.reader.OSMInputFile;
import com.graphhopper.reader.OSMNode;
import com.graphhopper.reader.OSMWay;
import com.graphhopper.routing.util.EncodingManager;

import org.sqlite.SQLiteConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds, once per map and file versions, the four files a map folder needs (the map file, the
 * zipped route graph, the road database and an empty data.db) and the zips that carry them.
 */
class MapBuilder {

    private static final byte START_ZOOM = 14;

    private final File sourceFolder;

    private final File workFolder;

    MapBuilder(File sourceFolder, File workFolder) {
        this.sourceFolder = sourceFolder;
        this.workFolder = workFolder;
    }

    /**
     * The zip for map/download: the map's four files at its root.
     */
    File download(ReplacementServer.ServerMap map) throws Exception {
        File folder = build(map);
        File zip = new File(folder, "download.zip");
        if (!zip.exists()) {
            zip(zip, new File(folder, map.dataFile), new File(folder, map.routeFile), new File(folder, map.roadFile), new File(folder, "data.db"));
        }
        return zip;
    }

    /**
     * The zip for map/update: only the files whose version is newer than the app's.
     */
    File update(ReplacementServer.ServerMap map, ReplacementServer.ServerMap current) throws Exception {
        File folder = build(map);
        List<File> files = new ArrayList<>();
        if (map.dataVersion > current.dataVersion) {
            files.add(new File(folder, map.dataFile));
        }
        if (map.routeVersion > current.routeVersion) {
            files.add(new File(folder, map.routeFile));
        }
        if (map.roadVersion > current.roadVersion) {
            files.add(new File(folder, map.roadFile));
        }
        File zip = new File(folder, "update-" + current.dataVersion + "-" + current.routeVersion + "-" + current.roadVersion + ".zip");
        if (!zip.exists()) {
            zip(zip, files.toArray(new File[0]));
        }
        return zip;
    }

    private File build(ReplacementServer.ServerMap map) throws Exception {
        File folder = new File(workFolder, map.id + "-" + map.dataVersion + "-" + map.routeVersion + "-" + map.roadVersion);
        File done = new File(folder, "data.db");
        if (done.exists()) {
            return folder;
        }
        File osm = new File(sourceFolder, map.id + ".osm");
        File graph = new File(folder, "graph");
        delete(folder);
        graph.mkdirs();

        Map<Long, double[]> nodes = new HashMap<>();
        List<String> roadNames = new ArrayList<>();
        List<String> roadLines = new ArrayList<>();
        try (OSMInputFile input = new OSMInputFile(osm).open()) {
            OSMElement element;
            while ((element = input.getNext()) != null) {
                if (element.isType(OSMElement.NODE)) {
                    nodes.put(element.getId(), new double[]{((OSMNode) element).getLon(), ((OSMNode) element).getLat()});
                } else if (element.isType(OSMElement.WAY) && element.hasTag("highway") && element.hasTag("name")) {
                    StringBuilder line = new StringBuilder();
                    for (long id : ((OSMWay) element).getNodes().toArray()) {
                        line.append(line.length() > 0 ? ", " : "").append(nodes.get(id)[0]).append(' ').append(nodes.get(id)[1]);
                    }
                    roadNames.add(element.getTag("name"));
                    roadLines.add("LINESTRING(" + line + ")");
                }
            }
        }
        writeMapFile(new File(folder, map.dataFile), nodes.values(), map);
        writeRoads(new File(folder, map.roadFile), roadNames, roadLines);

        // Small road networks are kept, so a road that no other road reaches stays routable on its own.
        GraphHopper hopper = new GraphHopper().forDesktop().setCHEnable(true).setCHWeighting("fastest")
                .setEncodingManager(new EncodingManager("car")).setMinNetworkSize(1, 1)
                .setOSMFile(osm.getPath()).setGraphHopperLocation(graph.getPath());
        hopper.importOrLoad();
        hopper.close();
        zip(new File(folder, map.routeFile), graph.listFiles());

        done.createNewFile();
        return folder;
    }

    /**
     * The header that the mapsforge stand-in's MapFile reads: the nodes' bounding box, the map's centre
     * as start position and START_ZOOM as start zoom, in microdegrees, big-endian.
     */
    private static void writeMapFile(File file, Iterable<double[]> points, ReplacementServer.ServerMap map) throws IOException {
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
        for (double[] point : points) {
            minLon = Math.min(minLon, point[0]);
            maxLon = Math.max(maxLon, point[0]);
            minLat = Math.min(minLat, point[1]);
            maxLat = Math.max(maxLat, point[1]);
        }
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(rest);
        header.writeLong(System.currentTimeMillis());
        header.writeInt(micro(minLat));
        header.writeInt(micro(minLon));
        header.writeInt(micro(maxLat));
        header.writeInt(micro(maxLon));
        header.writeShort(256);
        header.writeUTF("Mercator");
        header.writeByte(0x40 | 0x20);
        header.writeInt(micro(map.centerLat));
        header.writeInt(micro(map.centerLng));
        header.writeByte(START_ZOOM);
        // Unlike a real mapsforge map file, the header here ends at the start zoom byte: no POI or
        // way tag lists, no zoom interval configuration and no tile data follow it.
        int remaining = 4 + 8 + rest.size();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("mapsforge binary OSM");
            out.writeInt(remaining);
            out.writeInt(3);
            out.writeLong(20 + 4 + remaining);
            rest.writeTo(out);
        }
    }

    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1e6);
    }

    /**
     * A SpatiaLite database with table road(name, geom): one lon/lat LINESTRING per named way.
     */
    private static void writeRoads(File file, List<String> names, List<String> lines) throws Exception {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        try (Connection db = config.createConnection("jdbc:sqlite:" + file.getPath()); Statement statement = db.createStatement()) {
            statement.execute("SELECT load_extension('mod_spatialite')");
            statement.execute("SELECT InitSpatialMetadata(1, 'WGS84')");
            statement.execute("CREATE TABLE road(name TEXT)");
            statement.execute("SELECT AddGeometryColumn('road', 'geom', 4326, 'LINESTRING', 'XY')");
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO road(name, geom) VALUES (?, GeomFromText(?, 4326))")) {
                for (int i = 0; i < names.size(); i++) {
                    insert.setString(1, names.get(i));
                    insert.setString(2, lines.get(i));
                    insert.executeUpdate();
                }
            }
        }
    }

    private static void zip(File zip, File... files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
