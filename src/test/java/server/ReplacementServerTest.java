package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sqlite.SQLiteConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReplacementServerTest {

    /** Shared by every test so each map is built once; the builds depend only on map and versions. */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private ReplacementServer server;

    private String auth = "ciyam:ciyam";

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(new File(folder.getRoot(), "server"));
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadedMapRoutesAndFindsStreets() throws Exception {
        JsonArray states = get("states?m=1").getAsJsonArray("items");
        assertEquals(2, states.size());
        JsonObject map = states.get(0).getAsJsonObject().getAsJsonArray("maps").get(0).getAsJsonObject();
        assertEquals("tehran-route.zip", map.get("routeFile").getAsString());

        File mapFolder = folder.newFolder();
        List<String> entries = unzip(post("map/download", "{\"id\":1,\"info\":\"{}\",\"_elapsed\":3}"), mapFolder);
        assertEquals(4, entries.size());
        assertTrue(entries.containsAll(Arrays.asList("tehran.map", "tehran-route.zip", "tehran-road.sqlite", "data.db")));
        assertEquals(0, new File(mapFolder, "data.db").length());
        try (DataInputStream header = new DataInputStream(new FileInputStream(new File(mapFolder, "tehran.map")))) {
            byte[] magic = new byte[20];
            header.readFully(magic);
            assertEquals("mapsforge binary OSM", new String(magic, StandardCharsets.US_ASCII));
            header.readInt();
            assertEquals(3, header.readInt());
        }

        // the folder name MainActivity.onMapSelected derives from the route file
        File routeFolder = new File(mapFolder, "tehran-routr");
        routeFolder.mkdir();
        unzip(Files.readAllBytes(new File(mapFolder, "tehran-route.zip").toPath()), routeFolder);
        GraphHopper hopper = new GraphHopper().forMobile().setCHEnable(true).setCHWeighting("fastest").setEncodingManager(new EncodingManager("car"));
        assertTrue(hopper.load(routeFolder.getAbsolutePath()));
        GHResponse route = hopper.route(new GHRequest(35.7012, 51.3892, 35.7198, 51.4068));
        assertFalse(route.getErrors().toString(), route.hasErrors());
        assertEquals(3700, route.getDistance(), 50);

        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        try (Connection db = config.createConnection("jdbc:sqlite:" + new File(mapFolder, "tehran-road.sqlite")); Statement statement = db.createStatement()) {
            statement.execute("SELECT load_extension('mod_spatialite')");
            assertEquals(5, count(db, "SELECT count(name) FROM road where name like ? ORDER BY name;", "%خیابان%"));
            assertEquals(2, count(db, String.format(Locale.US, "SELECT count(name)FROM road where name like ? and ST_Intersects(geom,st_buffer(GeomFromText('POINT(%f %f)'),%f));", 51.398, 35.7015, 0.002), "%%"));
            PreparedStatement near = db.prepareStatement(String.format(Locale.US, "SELECT name,AsText(geom),St_AsText(Envelope(geom))as bb,distance(geom,GeomFromText('POINT(%f %f)')) as dis FROM road where name like ? and ST_Intersects(geom,st_buffer(GeomFromText('POINT(%f %f)'),%f)) ORDER BY dis;", 51.398, 35.7015, 51.398, 35.7015, 0.002));
            near.setString(1, "%%");
            ResultSet rows = near.executeQuery();
            assertTrue(rows.next());
            assertEquals("خیابان فلسطین", rows.getString(1));
            assertEquals("LINESTRING(51.398 35.701, 51.398 35.71, 51.398 35.72)", rows.getString(2));
            assertTrue(rows.getString(3).startsWith("POLYGON(("));
        }
    }

    @Test
    public void checkUpdateFollowsVersionsAndSyncToken() throws Exception {
        String versions = "2/check-update?rov=1&ruv=1&tv=1&dv=1";
        assertEquals("data", get(versions).get("kind").getAsString());
        JsonObject data = get("2/update-data");
        assertEquals(3, data.getAsJsonArray("marks").size());
        String lastSync = data.get("lastSync").getAsString();
        assertFalse(get(versions + "&ls=" + lastSync).get("available").getAsBoolean());

        JsonObject mark = new JsonParser().parse("{\"id\":204,\"title\":\"باغ\",\"active\":true,\"latitude\":32.66,\"longitude\":51.67,"
                + "\"tags\":[],\"categories\":[{\"markId\":204,\"categoryId\":3}],\"facilities\":[]}").getAsJsonObject();
        server.putMark(2, mark);
        assertEquals("data", get(versions + "&ls=" + lastSync).get("kind").getAsString());
        JsonObject changed = get("2/update-data?ls=" + lastSync);
        assertEquals(0, changed.getAsJsonArray("categories").size());
        assertEquals(1, changed.getAsJsonArray("marks").size());
        assertEquals(204, changed.getAsJsonArray("marks").get(0).getAsJsonObject().get("id").getAsInt());

        // the app sends its route version one lower after its graph failed to load
        assertEquals("file", get("2/check-update?rov=1&ruv=0&tv=1&dv=1&ls=" + server.getLastSync(2)).get("kind").getAsString());
    }

    @Test
    public void mapUpdateSendsOnlyNewerFiles() throws Exception {
        String stored = "[{\"id\":2,\"dataVersion\":1,\"routeVersion\":1,\"roadVersion\":1,\"themeVersion\":1,\"isDownloaded\":true}]";
        assertEquals(0, postForJson("map/refresh", json("maps", stored)).getAsJsonArray("items").size());

        server.bumpVersion(2, "road");
        JsonArray items = postForJson("map/refresh", json("maps", stored)).getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getAsJsonObject().get("roadVersion").getAsInt());
        List<String> entries = unzip(post("map/update", json("map", stored.substring(1, stored.length() - 1)).toString()), folder.newFolder());
        assertEquals(Collections.singletonList("isfahan-road.sqlite"), entries);
    }

    @Test
    public void recordsFeedbackAndRejectsWrongCredentials() throws Exception {
        String feedback = "{\"email\":\"a@b.example\",\"message\":\"نام خیابان اشتباه است\",\"type\":\"ld\",\"lat\":35.7,\"lng\":51.4}";
        assertTrue(get("send-feedback?info=%7B%7D&feedback=" + URLEncoder.encode(feedback, "UTF-8")).get("success").getAsBoolean());
        List<JsonObject> received = server.getReceived("send-feedback");
        assertEquals(feedback, received.get(received.size() - 1).get("feedback").getAsString());
        assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "server/received.txt").toPath()), StandardCharsets.UTF_8).contains("نام خیابان اشتباه است"));

        auth = "ciyam:wrong";
        HttpURLConnection connection = open("states");
        assertEquals(401, connection.getResponseCode());
        assertTrue(connection.getHeaderField("WWW-Authenticate").startsWith("Basic"));
    }

    @Test
    public void reviewsCarryRatingsAndLikesCount() throws Exception {
        JsonObject reviews = get("1/reviews?markId=102");
        assertEquals(2, reviews.getAsJsonArray("reviewDetails").size());
        assertEquals(3.5, reviews.getAsJsonObject("ratingSummary").get("rating").getAsDouble(), 0.001);
        assertEquals(2, reviews.getAsJsonObject("ratingSummary").get("count").getAsInt());
        JsonObject first = reviews.getAsJsonArray("reviewDetails").get(0).getAsJsonObject();
        assertEquals(4, first.getAsJsonObject("ratingDetail").get("rating").getAsInt());

        get("1/like-review?reviewId=" + first.get("id").getAsLong());
        assertEquals(first.get("helpfulCount").getAsInt() + 1,
                get("1/reviews?markId=102").getAsJsonArray("reviewDetails").get(0).getAsJsonObject().get("helpfulCount").getAsInt());
        assertEquals(404, open("1/like-review?reviewId=99").getResponseCode());
    }

    private long count(Connection db, String sql, String name) throws Exception {
        PreparedStatement statement = db.prepareStatement(sql);
        statement.setString(1, name);
        ResultSet result = statement.executeQuery();
        result.next();
        return result.getLong(1);
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/" + ReplacementServer.apiPath() + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    private JsonObject get(String path) throws IOException {
        HttpURLConnection connection = open(path);
        assertEquals(200, connection.getResponseCode());
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Posts a chunked JSON body, as the app's JsonStreamerEntity does. */
    private byte[] post(String path, String body) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(64);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            byte[] bytes = new byte[connection.getContentLength()];
            new DataInputStream(in).readFully(bytes);
            assertEquals(-1, in.read());
            return bytes;
        }
    }

    private JsonObject postForJson(String path, JsonObject body) throws IOException {
        return new JsonParser().parse(new String(post(path, body.toString()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject json(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    private static List<String> unzip(byte[] zip, File target) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                names.add(entry.getName());
                Files.copy(in, new File(target, entry.getName()).toPath());
            }
        }
        return names;
    }
}
