// Stand-in for the place data behind the Google geocoding API and the ipfind.co IP lookup: the world
// cities of cities.csv (name, region, country, country code, latitude, longitude, IANA time zone).
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Cities {

    static final class City {
        final String name, region, country, code;
        final double lat, lng;
        final ZoneId zone;

        City(String[] f) {
            name = f[0].trim();
            region = f[1].trim();
            country = f[2].trim();
            code = f[3].trim();
            lat = Double.parseDouble(f[4].trim());
            lng = Double.parseDouble(f[5].trim());
            zone = ZoneId.of(f[6].trim());
        }

        /** "City, Region, Country", a part equal to the one before it left out. */
        String formatted() {
            StringBuilder sb = new StringBuilder(name);
            String last = name;
            for (String part : new String[]{region, country}) {
                if (!part.isEmpty() && !part.equalsIgnoreCase(last)) {
                    sb.append(", ").append(part);
                }
                last = part;
            }
            return sb.toString();
        }
    }

    private final List<City> cities = new ArrayList<>();

    static Cities load(Path csv) throws IOException {
        try (InputStream in = Files.newInputStream(csv)) {
            return load(in);
        }
    }

    static Cities load(InputStream in) throws IOException {
        Cities result = new Cities();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("name,")) {
                continue;
            }
            String[] f = line.split(",", -1);
            if (f.length != 7) {
                throw new IOException("cities.csv line " + number + ": expected 7 fields");
            }
            result.cities.add(new City(f));
        }
        return result;
    }

    int size() {
        return cities.size();
    }

    /** The first row whose name or formatted address equals the given text (case-insensitive). */
    City find(String name) {
        for (City c : cities) {
            if (c.name.equalsIgnoreCase(name) || c.formatted().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    City nearest(double lat, double lng) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities) {
            double d = distanceKm(lat, lng, c.lat, c.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * Cities whose name matches the query: equal first, then starting with it, then containing it;
     * ties keep the file's order. Text after a comma must occur in the formatted address.
     */
    List<City> search(String query, int limit) {
        String[] parts = fold(query).split(",", 2);
        String name = parts[0].trim();
        String rest = parts.length > 1 ? parts[1].replace(",", " ").trim() : "";
        List<City> result = new ArrayList<>();
        if (name.isEmpty()) {
            return result;
        }
        for (int rank = 0; rank < 3; rank++) {
            for (City c : cities) {
                String n = fold(c.name);
                boolean match = rank == 0 ? n.equals(name)
                        : rank == 1 ? n.startsWith(name) && !n.equals(name)
                        : n.contains(name) && !n.startsWith(name);
                if (match && containsWords(fold(c.formatted() + " " + c.code), rest) && result.size() < limit) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    private static boolean containsWords(String text, String words) {
        for (String w : words.split("\\s+")) {
            if (!w.isEmpty() && !text.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Lower case without accents, so "São Paulo" finds "Sao Paulo". */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
