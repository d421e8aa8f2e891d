// Stands for the app's backend, which cannot be had: serves every call of net/RestClient from the data in stubs/server/data.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement backend. Answers under https://localhost:&lt;port&gt;/&lt;api path&gt; with the
 * certificate the build makes for localhost (target/tls/server.p12, -Dciyam.server.keystore), checks the
 * basic-auth credentials the app sends, builds each map's files with {@link MapBuilder}, and keeps
 * what the app sends to send-feedback, register-gcm and crash-report.
 */
public class ReplacementServer {

    /** Where the states, the place data (&lt;mapId&gt;.json) and the streets (&lt;mapId&gt;.osm) are kept. */
    private static final String SOURCE_FOLDER = "stubs/server/data";

    private static final String[] RECORDED = {"send-feedback", "register-gcm", "crash-report"};

    private final Gson gson = new Gson();

    private final List<State> states;

    private final Map<Long, Places> places = new HashMap<>();

    private final MapBuilder mapBuilder;

    private final File receivedFile;

    private final Map<String, List<JsonObject>> received = new HashMap<>();

    private HttpServer httpServer;

    private ExecutorService executor;

    /**
     * @param folder keeps the built map files and received.txt, where each recorded call is
     *               appended as "&lt;endpoint&gt; &lt;params as JSON&gt;" on one line
     */
    public ReplacementServer(File folder) throws IOException {
        File source = new File(SOURCE_FOLDER);
        try (Reader reader = reader(new File(source, "states.json"))) {
            states = Arrays.asList(gson.fromJson(reader, State[].class));
        }
        for (State state : states) {
            for (ServerMap map : state.maps) {
                try (Reader reader = reader(new File(source, map.id + ".json"))) {
                    places.put(map.id, gson.fromJson(reader, Places.class));
                }
            }
        }
        folder.mkdirs();
        mapBuilder = new MapBuilder(source, new File(folder, "maps"));
        receivedFile = new File(folder, "received.txt");
        for (String endpoint : RECORDED) {
            received.put(endpoint, new ArrayList<JsonObject>());
        }
    }

    private static int apiPort() {
        return Integer.parseInt(System.getProperty("ciyam.api.port", "8765"));
    }

    public static String apiPath() {
        return System.getProperty("ciyam.api.path", "api/");
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer(new File(System.getProperty("ciyam.server.folder", "target/replacement-server")));
        server.start(apiPort());
        System.out.println("Replacement server at https://localhost:" + server.getPort() + "/" + apiPath());
    }

    /**
     * Listens on the loopback address; port 0 takes any free port.
     */
    public void start(int port) throws IOException {
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        httpServer = httpsServer;
        httpServer.createContext("/" + apiPath(), this::handle);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.start();
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("ciyam.server.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("ciyam.server.keystore", "target/tls/server.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdown();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * What the app sent to one of send-feedback, register-gcm and crash-report, oldest first: the
     * query parameters, or the JSON body of a POST, as strings and numbers the way they arrived.
     */
    public synchronized List<JsonObject> getReceived(String endpoint) {
        return new ArrayList<>(received.get(endpoint));
    }

    /**
     * Raises one version of a map by one, so check-update answers "file" and map/refresh lists it.
     *
     * @param role "data", "route", "road" or "theme"
     */
    public synchronized void bumpVersion(long mapId, String role) {
        ServerMap map = findMap(mapId);
        switch (role) {
            case "data":
                map.dataVersion++;
                break;
            case "route":
                map.routeVersion++;
                break;
            case "road":
                map.roadVersion++;
                break;
            case "theme":
                map.themeVersion++;
                break;
            default:
                throw new IllegalArgumentException(role);
        }
    }

    /**
     * Adds a mark, or replaces the one with its id, in the update-data shape (with tags, categories
     * and facilities), under a new sync token.
     */
    public synchronized void putMark(long mapId, JsonObject mark) {
        Places data = places.get(mapId);
        data.revision++;
        JsonObject stored = mark.deepCopy();
        stored.addProperty("revision", data.revision);
        for (int i = 0; i < data.marks.size(); i++) {
            if (data.marks.get(i).get("id").getAsLong() == mark.get("id").getAsLong()) {
                data.marks.set(i, stored);
                return;
            }
        }
        data.marks.add(stored);
    }

    /**
     * The current sync token of a map's place data, the lastSync update-data sends.
     */
    public synchronized String getLastSync(long mapId) {
        return String.valueOf(places.get(mapId).revision);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (System.getProperty("ciyam.api.user", "ciyam") + ":" + System.getProperty("ciyam.api.password", "ciyam")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ciyam\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath().substring(apiPath().length() + 1);
            Object answer;
            try {
                answer = answer(path, "POST".equals(exchange.getRequestMethod()) ? body(exchange) : query(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (answer instanceof File) {
                File file = (File) answer;
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                byte[] bytes = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject query(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /**
     * The answer to one call: a JSON element, a zip file, or null for an unknown path, map, mark
     * or review.
     */
    private synchronized Object answer(String path, JsonObject params) throws Exception {
        if (received.containsKey(path)) {
            received.get(path).add(params);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(receivedFile, true), StandardCharsets.UTF_8)) {
                writer.write(path + " " + gson.toJson(params) + "\n");
            }
            return success();
        }
        switch (path) {
            case "states":
                return states(params);
            case "map/download": {
                ServerMap map = findMap(params.get("id").getAsLong());
                return map == null ? null : mapBuilder.download(map);
            }
            case "map/refresh":
                return refresh(gson.fromJson(params.get("maps").getAsString(), ServerMap[].class));
            case "map/update": {
                ServerMap current = gson.fromJson(params.get("map").getAsString(), ServerMap.class);
                ServerMap map = findMap(current.id);
                return map == null ? null : mapBuilder.update(map, current);
            }
        }
        String[] parts = path.split("/");
        if (parts.length != 2 || !parts[0].matches("\\d+") || findMap(Long.parseLong(parts[0])) == null) {
            return null;
        }
        long mapId = Long.parseLong(parts[0]);
        switch (parts[1]) {
            case "check-update":
                return checkUpdate(mapId, params);
            case "update-data":
                return updateData(mapId, params);
            case "reviews":
                return reviews(mapId, params.get("markId").getAsLong());
            case "like-review":
                return likeReview(mapId, params.get("reviewId").getAsLong());
            default:
                return null;
        }
    }

    private JsonObject states(JsonObject params) throws Exception {
        List<String> ids = params.has("ids") ? Arrays.asList(params.get("ids").getAsString().split(",")) : new ArrayList<String>();
        JsonArray items = new JsonArray();
        for (State state : states) {
            JsonObject item = new JsonObject();
            item.addProperty("id", state.id);
            item.addProperty("title", state.title);
            JsonArray maps = new JsonArray();
            for (ServerMap map : state.maps) {
                JsonObject json = mapJson(map);
                json.addProperty("isDownloaded", ids.contains(String.valueOf(map.id)));
                maps.add(json);
            }
            item.add("maps", maps);
            items.add(item);
        }
        return items(items);
    }

    /**
     * The server's models of the given maps that have a newer version of any file.
     */
    private JsonObject refresh(ServerMap[] current) throws Exception {
        JsonArray items = new JsonArray();
        for (ServerMap client : current) {
            ServerMap map = findMap(client.id);
            if (map != null && map.isNewerThan(client)) {
                JsonObject json = mapJson(map);
                json.addProperty("updateAvailable", true);
                items.add(json);
            }
        }
        return items(items);
    }

    private JsonObject checkUpdate(long mapId, JsonObject params) {
        ServerMap client = new ServerMap();
        client.dataVersion = params.get("dv").getAsInt();
        client.routeVersion = params.get("ruv").getAsInt();
        client.roadVersion = params.get("rov").getAsInt();
        client.themeVersion = params.get("tv").getAsInt();
        JsonObject status = new JsonObject();
        if (findMap(mapId).isNewerThan(client)) {
            status.addProperty("available", true);
            status.addProperty("kind", "file");
        } else if (!params.has("ls") || !params.get("ls").getAsString().equals(getLastSync(mapId))) {
            status.addProperty("available", true);
            status.addProperty("kind", "data");
        } else {
            status.addProperty("available", false);
        }
        status.addProperty("mapId", mapId);
        return status;
    }

    /**
     * The categories, facilities and marks changed after the given sync token (all of them
     * without one), and the current token.
     */
    private JsonObject updateData(long mapId, JsonObject params) {
        Places data = places.get(mapId);
        int since = 0;
        if (params.has("ls") && params.get("ls").getAsString().matches("\\d+")) {
            since = Integer.parseInt(params.get("ls").getAsString());
        }
        JsonObject result = new JsonObject();
        result.addProperty("lastSync", String.valueOf(data.revision));
        result.add("categories", changedAfter(data.categories, since));
        result.add("facilities", changedAfter(data.facilities, since));
        result.add("marks", changedAfter(data.marks, since));
        return result;
    }

    private JsonArray changedAfter(List<JsonObject> items, int revision) {
        JsonArray changed = new JsonArray();
        for (JsonObject item : items) {
            if ((item.has("revision") ? item.get("revision").getAsInt() : 1) > revision) {
                JsonObject copy = item.deepCopy();
                copy.remove("revision");
                changed.add(copy);
            }
        }
        return changed;
    }

    /**
     * A mark's reviews, each with its rating as ratingDetail, the ratings, and their average and
     * count as ratingSummary.
     */
    private JsonObject reviews(long mapId, long markId) {
        JsonArray reviewDetails = new JsonArray();
        JsonArray ratingDetails = new JsonArray();
        double sum = 0;
        for (JsonObject review : places.get(mapId).reviews) {
            if (review.get("markId").getAsLong() == markId) {
                JsonObject rating = new JsonObject();
                rating.add("id", review.get("id"));
                rating.addProperty("markId", markId);
                rating.add("rating", review.get("rating"));
                rating.add("userName", review.get("userName"));
                rating.add("submittedDate", review.get("submittedDate"));
                JsonObject detail = review.deepCopy();
                detail.remove("rating");
                detail.add("ratingDetailId", review.get("id"));
                detail.add("ratingDetail", rating);
                reviewDetails.add(detail);
                ratingDetails.add(rating);
                sum += review.get("rating").getAsDouble();
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("id", markId);
        summary.addProperty("markId", markId);
        summary.addProperty("rating", ratingDetails.size() == 0 ? 0 : sum / ratingDetails.size());
        summary.addProperty("count", ratingDetails.size());
        JsonObject result = new JsonObject();
        result.add("reviewDetails", reviewDetails);
        result.add("ratingDetails", ratingDetails);
        result.add("ratingSummary", summary);
        return result;
    }

    private JsonObject likeReview(long mapId, long reviewId) {
        for (JsonObject review : places.get(mapId).reviews) {
            if (review.get("id").getAsLong() == reviewId) {
                review.addProperty("helpfulCount", review.get("helpfulCount").getAsInt() + 1);
                return success();
            }
        }
        return null;
    }

    private JsonObject mapJson(ServerMap map) throws Exception {
        JsonObject json = gson.toJsonTree(map).getAsJsonObject();
        json.addProperty("downloadSize", mapBuilder.download(map).length() / 1000.0 / 1000.0);
        return json;
    }

    private ServerMap findMap(long id) {
        for (State state : states) {
            for (ServerMap map : state.maps) {
                if (map.id == id) {
                    return map;
                }
            }
        }
        return null;
    }

    private static Reader reader(File file) throws IOException {
        return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
    }

    private static JsonObject items(JsonArray items) {
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    private static JsonObject success() {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }

    private static class State {
        long id;
        String title;
        List<ServerMap> maps;
    }

    /**
     * A map as the app's MapModel carries it; also read back from the models the app sends.
     */
    static class ServerMap {
        long id;
        String title;
        byte minZoom;
        byte maxZoom;
        String description;
        int dataVersion;
        int routeVersion;
        int roadVersion;
        int themeVersion;
        String dataFile;
        String routeFile;
        String roadFile;
        String themeFile;
        double centerLat;
        double centerLng;
        long stateId;

        boolean isNewerThan(ServerMap other) {
            return dataVersion > other.dataVersion || routeVersion > other.routeVersion
                    || roadVersion > other.roadVersion || themeVersion > other.themeVersion;
        }
    }

    /**
     * A map's place data. Items read from the data file belong to revision 1; putMark gives its
     * mark the next revision. The revision is the sync token.
     */
    private static class Places {
        List<JsonObject> categories;
        List<JsonObject> facilities;
        List<JsonObject> marks;
        List<JsonObject> reviews;
        int revision = 1;
    }
}
