// Stand-in for the app's outside servers: the weather proxy (api.php?param=..., types 1, 2, 4 and 5, with
// the Dark Sky forecast and Google geocoding behind it), the ipfind.co IP lookup (/me?auth=KEY), Apple's
// country code service (/pep/gcc) and the more-apps link (/store/apps/developer).
// Start: java -cp target/classes:<gson jar> standin.server.WeatherServer PORT CITY [CSV]
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WeatherServer {

    static final String DEFAULT_CSV = "stubs/standin/server/cities.csv";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Cities cities;
    private final Cities.City home;
    private final String key;
    private volatile boolean log;

    private WeatherServer(int port, Cities cities, Cities.City home) throws IOException {
        this.cities = cities;
        this.home = home;
        this.key = makeKey(home == null ? "" : home.formatted());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), with the CSV found from the working directory. */
    public static WeatherServer start(int port, String city) throws IOException {
        return start(port, city, null);
    }

    /** As start(port, city), reading the cities from csv; a null city leaves /me and /pep/gcc at 404. */
    public static WeatherServer start(int port, String city, Path csv) throws IOException {
        Cities cities = loadCities(csv);
        Cities.City home = city == null ? null : cities.find(city);
        if (city != null && home == null) {
            throw new IllegalArgumentException("no such city in the CSV: " + city);
        }
        return new WeatherServer(port, cities, home);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app as the system property "weather.server". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The key that type 1 hands out and /me accepts. */
    public String getKey() {
        return key;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: WeatherServer PORT CITY [CSV]");
            System.exit(2);
        }
        WeatherServer s = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? Paths.get(args[2]) : null);
        s.log = true;
        System.out.println("weather stand-in on " + s.getUrl() + " for " + s.home.formatted()
                + " (" + s.cities.size() + " cities)");
    }

    private static Cities loadCities(Path csv) throws IOException {
        if (csv != null) {
            return Cities.load(csv);
        }
        if (Files.exists(Paths.get(DEFAULT_CSV))) {
            return Cities.load(Paths.get(DEFAULT_CSV));
        }
        try (InputStream in = WeatherServer.class.getResourceAsStream("cities.csv")) {
            if (in == null) {
                throw new IOException("cities.csv not found (looked for " + DEFAULT_CSV + " and on the class path)");
            }
            return Cities.load(in);
        }
    }

    /** 32 hex digits derived from the server's city, so a key stays valid across restarts. */
    private static String makeKey(String seed) {
        return UUID.nameUUIDFromBytes(("ipfind-standin:" + seed).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                status = reply(ex, 405, "text/plain", "method not allowed");
            } else if (path.equals("/api.php")) {
                status = api(ex, query.get("param"));
            } else if (path.equals("/me")) {
                status = home == null ? reply(ex, 404, "text/plain", "no city")
                        : !key.equals(query.get("auth")) ? reply(ex, 401, "application/json", "{\"error\":\"Invalid API key\"}")
                        : reply(ex, 200, "application/json", GSON.toJson(ipLookup(ex.getRemoteAddress().getAddress().getHostAddress())));
            } else if (path.equals("/pep/gcc")) {
                status = home == null ? reply(ex, 404, "text/plain", "no city") : reply(ex, 200, "text/plain", home.code);
            } else if (path.equals("/store/apps/developer")) {
                status = reply(ex, 200, "application/json", GSON.toJson(Map.of("moreapp", "dev?id=" + query.getOrDefault("id", ""))));
            } else {
                status = reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>Stand-in</title></head><body></body></html>");
            }
        } catch (RuntimeException e) {
            status = reply(ex, 500, "text/plain", "error");
        }
        if (log) {
            System.out.println(status + " " + ex.getRequestURI());
        }
    }

    /** The proxy: param is URL-safe Base64 of "version=1&type=N&app_id=...&request=<upstream URL>". */
    private int api(HttpExchange ex, String param) throws IOException {
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(URLDecoder.decode(param, StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return reply(ex, 400, "text/plain", "bad param");
        }
        int at = text.indexOf("request=");
        if (at < 0) {
            return reply(ex, 400, "text/plain", "no request");
        }
        Map<String, String> head = parseQuery(text.substring(0, at));
        String request = text.substring(at + "request=".length());
        String type = head.getOrDefault("type", "");
        String body;
        try {
            switch (type) {
                case "1":
                    body = key;
                    break;
                case "2":
                case "5":
                    body = forecast(request, type.equals("5"));
                    break;
                case "4":
                    body = geocode(request);
                    break;
                default:
                    return reply(ex, 400, "text/plain", "unknown type");
            }
        } catch (IllegalArgumentException e) {
            return reply(ex, 400, "text/plain", "bad request: " + e.getMessage());
        }
        String encoded = Base64.getUrlEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
        return reply(ex, 200, "text/plain; charset=utf-8", encoded);
    }

    /** .../forecast/KEY/LAT,LNG or .../LAT,LNG,TIME (Unix seconds) */
    private String forecast(String request, boolean atTime) {
        // Only the last path segment is read, so the API key in the path is never checked, while
        // Dark Sky rejects an unknown key.
        String last = request.substring(request.lastIndexOf('/') + 1);
        int q = last.indexOf('?');
        // Everything after '?' is dropped, so options such as units, exclude, extend or lang have
        // no effect and the reply always uses us units with every block, unlike Dark Sky, which
        // honours them.
        String[] parts = (q < 0 ? last : last.substring(0, q)).split(",");
        if (parts.length != (atTime ? 3 : 2)) {
            throw new IllegalArgumentException("expected " + (atTime ? "LAT,LNG,TIME" : "LAT,LNG"));
        }
        double lat = coordinate(parts[0], 90), lng = coordinate(parts[1], 180);
        // TIME must be a whole number, in Unix seconds or in milliseconds reduced below. Dark Sky
        // also accepts an ISO 8601 date-time there, which here fails to parse and ends as a 400
        // reply.
        long time = atTime ? Long.parseLong(parts[2].trim()) : System.currentTimeMillis() / 1000;
        if (time > 100_000_000_000L) {
            time /= 1000;
        }
        Cities.City near = cities.nearest(lat, lng);
        return GSON.toJson(new Forecast(lat, lng, near.zone).build(time, atTime));
    }

    /** Google geocoding: ...geocode/json?latlng=LAT,LNG&key=.. or ...?address=NAME&key=.. */
    private String geocode(String request) {
        int q = request.indexOf('?');
        // The key parameter is never checked, while Google's geocoder refuses requests without a
        // valid key.
        Map<String, String> params = parseQuery(q < 0 ? "" : request.substring(q + 1));
        List<Cities.City> found;
        if (params.containsKey("latlng")) {
            String[] ll = params.get("latlng").split(",");
            if (ll.length != 2) {
                throw new IllegalArgumentException("latlng");
            }
            // Reverse geocoding gives exactly one locality result, the nearest listed city, where
            // Google returns several results of various types for the point.
            found = List.of(cities.nearest(coordinate(ll[0], 90), coordinate(ll[1], 180)));
        } else if (params.containsKey("address")) {
            found = cities.search(URLDecoder.decode(params.get("address"), StandardCharsets.UTF_8), 10);
        } else {
            // A request with neither parameter ends as a plain-text HTTP 400 from api, whereas
            // Google answers with JSON whose status is INVALID_REQUEST.
            throw new IllegalArgumentException("neither latlng nor address");
        }
        List<Object> results = new ArrayList<>();
        for (Cities.City c : found) {
            List<Object> components = new ArrayList<>();
            components.add(component(c.name, c.name, "locality"));
            if (!c.region.isEmpty()) {
                components.add(component(c.region, c.region, "administrative_area_level_1"));
            }
            components.add(component(c.country, c.code, "country"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("address_components", components);
            r.put("formatted_address", c.formatted());
            r.put("geometry", Map.of("location", coordinates("lat", c.lat, "lng", c.lng), "location_type", "APPROXIMATE"));
            r.put("types", List.of("locality", "political"));
            results.add(r);
        }
        return GSON.toJson(Map.of("results", results, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        return Map.of("long_name", longName, "short_name", shortName, "types", List.of(type, "political"));
    }

    private static Map<String, Object> coordinates(String latKey, double lat, String lngKey, double lng) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(latKey, lat);
        m.put(lngKey, lng);
        return m;
    }

    /** ipfind.co's /me answer, for the server's own city. */
    private Map<String, Object> ipLookup(String ip) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ip_address", ip);
        m.put("country", home.country);
        m.put("country_code", home.code);
        m.put("city", home.name);
        m.put("region", home.region);
        m.putAll(coordinates("latitude", home.lat, "longitude", home.lng));
        m.put("timezone", home.zone.getId());
        return m;
    }

    private static double coordinate(String s, double limit) {
        double v = Double.parseDouble(s.trim());
        if (Double.isNaN(v) || Math.abs(v) > limit) {
            throw new IllegalArgumentException("coordinate out of range: " + s);
        }
        return v;
    }

    /** key=value pairs split on '&'; values are left as sent (not URL-decoded). */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.putIfAbsent(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static int reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }
}
