// Stand-in for the Dark Sky forecast API (api.forecast.io, forecast and Time Machine requests): a plain
// climate formula by latitude, season and hour of day, with each day's weather drawn from a seed of
// place and date. Units are Dark Sky's "us" set: °F, mph, inches, mbar, miles; times in Unix seconds.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Forecast {

    private static final int CLEAR = 0, PARTLY = 1, CLOUDY = 2, PRECIP = 3, WIND = 4, FOG = 5;

    private final double lat, lng;
    private final ZoneId zone;
    private final long placeSeed;

    Forecast(double lat, double lng, ZoneId zone) {
        this.lat = lat;
        this.lng = lng;
        this.zone = zone;
        this.placeSeed = Math.round(lat * 10) * 1_000_003L + Math.round(lng * 10);
    }

    /** The forecast from the instant now; with atTime, hourly and daily cover only the day of now. */
    JsonObject build(long now, boolean atTime) {
        ZonedDateTime today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().atStartOfDay(zone);
        // The reply holds only latitude, longitude, timezone, offset, currently, hourly and daily,
        // whereas Dark Sky also sends a flags block and, where available, minutely and alerts.
        JsonObject root = new JsonObject();
        root.addProperty("latitude", lat);
        root.addProperty("longitude", lng);
        root.addProperty("timezone", zone.getId());
        put(root, "offset", zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0, 2);

        JsonObject currently = hour(now);
        root.add("currently", currently);

        JsonArray hours = new JsonArray();
        long start = atTime ? today.toEpochSecond()
                : Instant.ofEpochSecond(now).atZone(zone).truncatedTo(ChronoUnit.HOURS).toEpochSecond();
        long end = atTime ? today.plusDays(1).toEpochSecond() : start + 48 * 3600L;
        for (long t = start; t < end; t += 3600) {
            hours.add(hour(t));
        }
        root.add("hourly", block(hours, "throughout the day."));

        JsonArray days = new JsonArray();
        for (int i = 0; i < (atTime ? 1 : 8); i++) {
            days.add(day(today.toLocalDate().plusDays(i)));
        }
        JsonObject daily = block(days, "this week.");
        if (!atTime) {
            JsonObject warmest = days.get(0).getAsJsonObject();
            for (int i = 1; i < days.size(); i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                if (d.get("temperatureMax").getAsDouble() > warmest.get("temperatureMax").getAsDouble()) {
                    warmest = d;
                }
            }
            String weekday = Instant.ofEpochSecond(warmest.get("time").getAsLong()).atZone(zone)
                    .getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            String s = daily.get("summary").getAsString();
            daily.addProperty("summary", s.substring(0, s.length() - 1) + ", with high temperatures peaking at "
                    + Math.round(warmest.get("temperatureMax").getAsDouble()) + "°F on " + weekday + ".");
        }
        root.add("daily", daily);
        return root;
    }

    /** A block's icon is that of most entries, its summary that of one of them. */
    private static JsonObject block(JsonArray data, String period) {
        Map<String, Integer> counts = new HashMap<>();
        JsonObject common = null;
        for (int i = 0; i < data.size(); i++) {
            JsonObject o = data.get(i).getAsJsonObject();
            String icon = o.get("icon").getAsString().replace("-night", "-day");
            counts.merge(icon, 1, Integer::sum);
            if (common == null || counts.get(icon) > counts.get(common.get("icon").getAsString().replace("-night", "-day"))) {
                common = o;
            }
        }
        String summary = common.get("summary").getAsString().replaceAll(" (throughout the day|in the morning)?\\.$", "");
        JsonObject block = new JsonObject();
        block.addProperty("summary", summary.charAt(0) + summary.substring(1).toLowerCase(Locale.ROOT) + " " + period);
        block.addProperty("icon", common.get("icon").getAsString().replace("-night", "-day"));
        block.add("data", data);
        return block;
    }

    private JsonObject day(LocalDate date) {
        ZonedDateTime start = date.atStartOfDay(zone);
        long t0 = start.toEpochSecond(), t1 = start.plusDays(1).toEpochSecond();
        JsonObject d = new JsonObject();
        d.addProperty("time", t0);
        long noon = solarNoon(date);
        double decl = declination(noon);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(decl))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(decl));
        // When the sun never rises, half is 0 and sunrise and sunset both land on solar noon; when
        // it never sets, they become the day's first and last second. Dark Sky instead leaves
        // sunriseTime and sunsetTime undefined on such days.
        long half = cosW >= 1 ? 0 : cosW <= -1 ? -1 : Math.round(Math.toDegrees(Math.acos(cosW)) / 15 * 3600);
        d.addProperty("sunriseTime", half < 0 ? t0 : noon - half);
        d.addProperty("sunsetTime", half < 0 ? t1 - 1 : noon + half);
        put(d, "moonPhase", (((noon - 947182440L) / 86400.0 / 29.530588853) % 1 + 1) % 1, 2);

        List<JsonObject> hours = new ArrayList<>();
        for (long t = t0; t < t1; t += 3600) {
            hours.add(hour(t));
        }
        // Extremes with the time they occur: {field, hourly field, 1 for the highest or -1 for the lowest}
        for (String[] m : new String[][]{{"temperatureHigh", "temperature", "1"}, {"temperatureMax", "temperature", "1"},
                {"temperatureLow", "temperature", "-1"}, {"temperatureMin", "temperature", "-1"},
                {"apparentTemperatureHigh", "apparentTemperature", "1"}, {"apparentTemperatureMax", "apparentTemperature", "1"},
                {"apparentTemperatureLow", "apparentTemperature", "-1"}, {"apparentTemperatureMin", "apparentTemperature", "-1"},
                {"precipIntensityMax", "precipIntensity", "1"}, {"windGust", "windGust", "1"}, {"uvIndex", "uvIndex", "1"}}) {
            // temperatureHigh and temperatureLow come out the same as temperatureMax and
            // temperatureMin, and likewise for apparent temperature, all taken over the calendar
            // day. Dark Sky gives the daytime high and the overnight low, which reaches into the
            // next morning.
            JsonObject best = hours.get(0);
            for (JsonObject h : hours) {
                best = Integer.parseInt(m[2]) * (h.get(m[1]).getAsDouble() - best.get(m[1]).getAsDouble()) > 0 ? h : best;
            }
            put(d, m[0], best.get(m[1]).getAsDouble(), 4);
            d.addProperty(m[0] + "Time", best.get("time").getAsLong());
        }
        for (String key : new String[]{"precipIntensity", "precipProbability", "dewPoint", "humidity", "pressure", "windSpeed", "cloudCover", "visibility", "ozone"}) {
            put(d, key, hours.stream().mapToDouble(h -> h.get(key).getAsDouble()).average().orElse(0), key.equals("precipIntensity") ? 4 : 2);
        }
        int cond = dayCondition(date);
        String type = hours.get(12).get("precipType").getAsString();
        String[] text = describe(cond, type, d.get("precipIntensity").getAsDouble() * 3, true);
        d.addProperty("summary", text[0].charAt(0) + text[0].substring(1).toLowerCase(Locale.ROOT)
                + (cond == FOG ? " in the morning." : " throughout the day."));
        d.addProperty("icon", text[1]);
        if (cond == PRECIP) {
            put(d, "precipProbability", Math.max(0.6, d.get("precipProbability").getAsDouble()), 2);
        }
        // Written even when the day's precipIntensity is zero, unlike Dark Sky, which leaves
        // precipType undefined then.
        d.addProperty("precipType", type);
        put(d, "windBearing", Math.round(rnd(date.toEpochDay(), 4) * 360) % 360, 0);
        return d;
    }

    /** The weather at instant t, in Dark Sky's data point shape. */
    private JsonObject hour(long t) {
        LocalDate date = Instant.ofEpochSecond(t).atZone(zone).toLocalDate();
        long epochDay = date.toEpochDay();
        double dayFraction = (t - date.atStartOfDay(zone).toEpochSecond()) / 86400.0;
        long hourIndex = Math.floorDiv(t, 3600);
        int dayCond = dayCondition(date);

        double elevation = elevation(t);
        boolean daylight = elevation > Math.toRadians(-0.833);
        double n = rnd(hourIndex, 10);
        int cond = dayCond;
        if (dayCond == PRECIP) {
            cond = n < 0.55 ? PRECIP : CLOUDY;
        } else if (dayCond == PARTLY) {
            cond = n < 0.25 ? CLEAR : n < 0.85 ? PARTLY : CLOUDY;
        } else if (dayCond == CLEAR) {
            cond = n < 0.85 ? CLEAR : PARTLY;
        } else if (dayCond == FOG && Instant.ofEpochSecond(t).atZone(zone).getHour() >= 11) {
            cond = CLOUDY;
        }

        // Temperature in °C: yearly mean by latitude, the season (hemisphere aware), the day's
        // anomaly and the daily swing by solar time, the last two eased across midnight.
        double absLat = Math.abs(lat);
        int doy = date.getDayOfYear();
        double seasonPeak = lat >= 0 ? 200 : 17;
        double season = (lat >= 0 ? Math.min(16, 0.3 * absLat) : Math.min(10, 0.15 * absLat)) * Math.cos(2 * Math.PI * (doy - seasonPeak) / 365.25);
        double anomaly = lerp(anomaly(epochDay), anomaly(epochDay + 1), dayFraction);
        double range = lerp(range(dayCondition(date)), range(dayCondition(date.plusDays(1))), dayFraction);
        double solarHour = solarHour(t);
        double swing = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double celsius = 27 - 0.0055 * lat * lat + season + anomaly + swing * range / 2;
        double temperature = celsius * 9 / 5 + 32;

        double cloud = cond == CLEAR ? 0.05 + 0.1 * n : cond == PARTLY || cond == WIND ? 0.3 + 0.3 * rnd(hourIndex, 11)
                : 0.85 + 0.15 * rnd(hourIndex, 11);
        double baseHumidity = new double[]{0.45, 0.55, 0.7, 0.88, 0.45, 0.96}[cond] + (absLat < 23 ? 0.08 : 0);
        double humidity = clamp(baseHumidity - 0.12 * swing + 0.04 * (rnd(hourIndex, 12) - 0.5), 0.1, 1);
        double a = 17.27, b = 237.7, gamma = a * celsius / (b + celsius) + Math.log(humidity);
        double dewPoint = (b * gamma / (a - gamma)) * 9 / 5 + 32;

        double wind = (dayCond == WIND ? 18 + 12 * rnd(epochDay, 3) : 2 + 9 * rnd(epochDay, 3))
                * (0.75 + 0.5 * rnd(hourIndex, 13));
        double bearing = (rnd(epochDay, 4) * 360 + 40 * (rnd(hourIndex, 14) - 0.5) + 360) % 360;
        double apparent = temperature;
        if (temperature <= 50 && wind > 3) {
            double v = Math.pow(wind, 0.16);
            apparent = 35.74 + 0.6215 * temperature - 35.75 * v + 0.4275 * temperature * v;
        } else if (temperature >= 80) {
            double r = humidity * 100;
            apparent = -42.379 + 2.04901523 * temperature + 10.14333127 * r - 0.22475541 * temperature * r
                    - 0.00683783 * temperature * temperature - 0.05481717 * r * r
                    + 0.00122874 * temperature * temperature * r + 0.00085282 * temperature * r * r
                    - 0.00000199 * temperature * temperature * r * r;
        }

        String type = temperature <= 32 ? "snow" : temperature <= 35 ? "sleet" : "rain";
        double intensity = cond == PRECIP ? 0.01 + 0.3 * Math.pow(rnd(hourIndex, 15), 2) : 0;
        double probability = cond == PRECIP ? 0.55 + 0.4 * rnd(hourIndex, 16)
                : dayCond == PRECIP ? 0.1 + 0.2 * rnd(hourIndex, 16) : 0.05 * rnd(hourIndex, 16);
        double uv = daylight && elevation > 0 ? 12.5 * Math.pow(Math.sin(elevation), 2.5) * (1 - 0.7 * cloud) : 0;

        JsonObject h = new JsonObject();
        h.addProperty("time", t);
        String[] text = describe(cond, type, intensity, daylight);
        if (cond == PARTLY && cloud > 0.5) {
            text[0] = "Mostly Cloudy";
        }
        h.addProperty("summary", text[0]);
        h.addProperty("icon", text[1]);
        put(h, "precipIntensity", intensity, 4);
        put(h, "precipProbability", probability, 2);
        // Set on every hour, dry ones included; Dark Sky leaves precipType undefined when
        // precipIntensity is zero.
        h.addProperty("precipType", type);
        put(h, "temperature", temperature, 2);
        put(h, "apparentTemperature", apparent, 2);
        put(h, "dewPoint", dewPoint, 2);
        put(h, "humidity", humidity, 2);
        put(h, "pressure", 1000 + 25 * rnd(epochDay, 5) - (dayCond == PRECIP ? 8 : 0) + rnd(hourIndex, 17), 1);
        put(h, "windSpeed", wind, 2);
        put(h, "windGust", wind * (1.3 + 0.4 * rnd(hourIndex, 18)), 2);
        put(h, "windBearing", Math.round(bearing) % 360, 0);
        put(h, "cloudCover", cloud, 2);
        put(h, "uvIndex", Math.round(uv), 0);
        put(h, "visibility", cond == FOG ? 0.3 + 1.5 * n : cond == PRECIP ? 3 + 5 * n : 10, 3);
        put(h, "ozone", 270 + 80 * rnd(epochDay, 6) + 5 * rnd(hourIndex, 19), 1);
        return h;
    }

    /** Summary text and Dark Sky icon name of a condition. */
    private static String[] describe(int cond, String type, double intensity, boolean daylight) {
        String part = daylight ? "-day" : "-night";
        switch (cond) {
            case CLEAR:
                return new String[]{"Clear", "clear" + part};
            case PARTLY:
                return new String[]{"Partly Cloudy", "partly-cloudy" + part};
            case CLOUDY:
                return new String[]{"Overcast", "cloudy"};
            case WIND:
                return new String[]{"Windy", "wind"};
            case FOG:
                return new String[]{"Foggy", "fog"};
            default:
                String word = type.equals("sleet") ? "Sleet" : type.equals("snow") ? "Snow" : "Rain";
                String size = intensity < 0.05 ? "Light " : intensity > 0.2 ? "Heavy " : "";
                return new String[]{type.equals("sleet") ? word : size + word, type};
        }
    }

    /** The day's weather, drawn from place and date; wetter near the equator and in mid-latitudes. */
    private int dayCondition(LocalDate date) {
        double absLat = Math.abs(lat);
        double wet = absLat < 12 ? 0.5 : absLat < 35 ? 0.22 : absLat < 65 ? 0.42 : 0.3;
        double r = rnd(date.toEpochDay(), 2);
        double[] upTo = {wet * 0.6, wet * 0.6 + 0.05, wet * 0.6 + 0.1, wet * 0.6 + 0.3, wet * 0.6 + 0.6};
        int[] conds = {PRECIP, WIND, FOG, CLOUDY, PARTLY};
        for (int i = 0; i < upTo.length; i++) {
            if (r < upTo[i]) {
                return conds[i];
            }
        }
        return CLEAR;
    }

    private double anomaly(long epochDay) {
        return (rnd(epochDay, 1) - 0.5) * 8;
    }

    private static double range(int cond) {
        return new double[]{10, 8, 5, 4, 7, 5}[cond];
    }

    private double solarHour(long t) {
        return ((t % 86400 + 86400) % 86400 / 3600.0 + lng / 15 + 48) % 24;
    }

    private static double declination(long t) {
        double day = (t / 86400.0) % 365.2422;
        return Math.toRadians(-23.44) * Math.cos(2 * Math.PI * (day + 10) / 365.2422);
    }

    private double elevation(long t) {
        double phi = Math.toRadians(lat), decl = declination(t);
        double hourAngle = Math.toRadians((solarHour(t) - 12) * 15);
        return Math.asin(Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle));
    }

    /** The instant of solar noon nearest to local noon of the date. */
    private long solarNoon(LocalDate date) {
        long localNoon = date.atTime(LocalTime.NOON).atZone(zone).toEpochSecond();
        double shift = ((12 - solarHour(localNoon)) % 24 + 36) % 24 - 12;
        return localNoon + Math.round(shift * 3600);
    }

    /** A number in [0,1) fixed by the place, a day or hour index and a stream number. */
    private double rnd(long index, int stream) {
        long z = placeSeed * 0x9E3779B97F4A7C15L + index * 0xBF58476D1CE4E5B9L + stream * 0x94D049BB133111EBL;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) / (double) (1L << 53);
    }

    private static double lerp(double a, double b, double f) {
        return a + (b - a) * f;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** Rounded to the given decimals; a whole number is written without a fraction, as Dark Sky does. */
    static void put(JsonObject o, String key, double value, int decimals) {
        double scale = Math.pow(10, decimals);
        double v = Math.round(value * scale) / scale;
        if (v == Math.rint(v)) {
            o.addProperty(key, (long) v);
        } else {
            o.addProperty(key, v);
        }
    }
}
