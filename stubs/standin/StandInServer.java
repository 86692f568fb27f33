// Stands in for the outside servers the app calls, which can't be had here: the Foreca point
// forecast API (current, daily, hourly, alerts), the WeatherKit weather API, the Google time zone
// lookup, the help and privacy pages and the radar tile server. It listens on 127.0.0.1 only.
// Every answer is computed from the location and time asked: the time zone from the longitude,
// the temperature from the latitude and the local hour, the condition from a hash of the rounded
// location and the day, sunrise and sunset from the solar declination, the moon phase from the
// synodic month. Locations whose rounded latitude is a multiple of 5 have weather alerts. The
// Foreca stand-in covers latitudes up to 80° and answers 404 beyond, where the app falls back to
// WeatherKit.
// start() sets the app's setting "stub.server" (app.core.AppConstants.serverOr) to this server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * No request is checked for an API key, token or signature, and query parameters other than the
 * ones read below are ignored, whereas the real weather and time zone APIs refuse calls that lack
 * their credentials.
 */
public final class StandInServer {

    private static HttpServer server;

    /** Kinds of weather: WeatherKit condition code, Foreca symbol digits, precipitation chance and mm. */
    private static final String[][] KINDS = {
            {"Clear", "000", "0", "0"}, {"MostlyClear", "100", "5", "0"}, {"PartlyCloudy", "200", "10", "0"},
            {"MostlyCloudy", "300", "20", "0"}, {"Cloudy", "400", "30", "0"}, {"Drizzle", "410", "60", "1"},
            {"Rain", "420", "80", "8"}, {"HeavyRain", "430", "90", "25"}, {"Thunderstorms", "340", "70", "12"},
            {"Foggy", "600", "10", "0"}, {"Flurries", "412", "60", "1"}, {"Snow", "422", "80", "6"}};
    private static final String[] MOON = {"new", "waxingCrescent", "firstQuarter", "waxingGibbous", "full",
            "waningGibbous", "thirdQuarter", "waningCrescent"};
    private static final String[] ALERTS = {"Flood Watch", "Wind Advisory"};

    private StandInServer() {
    }

    /** Starts on 127.0.0.1:port (0: any free port) and points the app at it. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        System.setProperty("stub.server", baseUrl());
        return port();
    }

    public static int start() throws IOException {
        return start(0);
    }

    /** Stops answering; the app's setting stays, so its requests now fail. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Runs on its own: the port is the first argument (default 8089). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server: " + baseUrl() + " (run the app with -Dstub.server=" + baseUrl() + ")");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        long now = System.currentTimeMillis() / 1000;
        try {
            if (path.equals("/maps/api/timezone/json")) {
                String[] location = query.getOrDefault("location", "").split(",");
                String timestamp = query.getOrDefault("timestamp", "");
                if (location.length != 2 || !timestamp.matches("\\d+")) {
                    send(exchange, 200, "application/json", "{\"status\":\"INVALID_REQUEST\"}");
                    return;
                }
                // dstOffset is always 0 and the offset is a whole hour from the longitude, kept
                // within -12 to 14, whereas Google's lookup reports the place's actual zone,
                // fractional offsets and daylight saving included.
                int offset = offsetHours(Double.parseDouble(location[1]));
                send(exchange, 200, "application/json", String.format(Locale.US,
                        "{\"dstOffset\":0,\"rawOffset\":%d,\"status\":\"OK\",\"timeZoneId\":\"%s\",\"timeZoneName\":\"GMT%+03d:00\"}",
                        offset * 3600, zoneId(offset), offset));
            } else if (path.startsWith("/api/v1/weather/") && parts.length == 7) {
                // The language segment (parts[4]) and the dataSets, timezone, dailyEnd,
                // hourlyStart and countryCode parameters are never read, so current, daily, hourly
                // and alert data always come back together, whereas WeatherKit returns only the
                // datasets the request names.
                send(exchange, 200, "application/json", weatherKit(Double.parseDouble(parts[5]), Double.parseDouble(parts[6]),
                        now, query.containsKey("hourlyEnd") ? Instant.parse(query.get("hourlyEnd")).getEpochSecond() : now + 24 * 3600));
            } else if (path.startsWith("/api/v1/") && parts.length >= 4) {
                String[] location = parts[parts.length - 1].split(",");
                double lng = Double.parseDouble(location[0]);
                double lat = Double.parseDouble(location[1]);
                String kind = parts[parts.length - 2];
                if (Math.abs(lat) > 80) {
                    send(exchange, 404, "application/json", "{\"error\":\"location outside coverage\"}");
                    return;
                }
                int periods = Integer.parseInt(query.getOrDefault("periods", kind.equals("daily") ? "7" : "24"));
                send(exchange, 200, "application/json", foreca(kind, lat, lng, now, periods));
            } else if (path.equals("/android_help_v2.html") || path.equals("/privacy.html")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path.equals("/privacy.html")));
            } else if (path.startsWith("/v2/radar/") && parts.length == 10 && Long.parseLong(parts[3]) % 600 == 0
                    && Long.parseLong(parts[3]) <= now) {
                send(exchange, 200, "image/png", radarTile(Long.parseLong(parts[3]), Integer.parseInt(parts[6]), Integer.parseInt(parts[7])));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    // The weather at a place and time.

    private static int offsetHours(double lng) {
        return (int) Math.max(-12, Math.min(14, Math.round(lng / 15)));
    }

    /** The Etc zone of a whole-hour offset; its sign is reversed by convention (Etc/GMT-3 is UTC+3). */
    private static String zoneId(int offset) {
        return offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
    }

    private static int hash(double lat, double lng, long day, int part) {
        int h = (int) (Math.round(lat) * 73856093L ^ Math.round(lng) * 19349663L ^ day * 83492791L ^ part * 2654435761L);
        return (h ^ (h >>> 15)) & 0x7fffffff;
    }

    /** The local day number (days since 1970-01-01 in the place's zone). */
    private static long day(double lng, long t) {
        return Math.floorDiv(t + offsetHours(lng) * 3600L, 86400);
    }

    private static double localHour(double lng, long t) {
        return Math.floorMod(t + offsetHours(lng) * 3600L, 86400) / 3600.0;
    }

    private static double temperature(double lat, double lng, long t) {
        return 28 - 0.45 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (localHour(lng, t) - 9) / 24)
                + hash(lat, lng, day(lng, t), 0) % 7 - 3;
    }

    /** The kind of weather in the six-hour part of the local day holding t; snow instead of rain when freezing. */
    private static String[] kind(double lat, double lng, long t) {
        int k = hash(lat, lng, day(lng, t), 1 + (int) (localHour(lng, t) / 6)) % 10;
        if (temperature(lat, lng, t) < 1 && k >= 5 && k <= 8) {
            k = k == 5 ? 10 : 11;
        }
        return KINDS[k];
    }

    /** Sunrise and sunset (epoch seconds) of a local day, from the sun's declination; polar days and nights are clamped. */
    private static long[] sun(double lat, double lng, long day) {
        int dayOfYear = ZonedDateTime.ofInstant(Instant.ofEpochSecond(day * 86400), ZoneOffset.UTC).getDayOfYear();
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365));
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        double noon = day * 86400 + (12 - lng / 15) * 3600;
        return new long[]{(long) (noon - halfDayHours * 3600), (long) (noon + halfDayHours * 3600)};
    }

    private static boolean daylight(double lat, double lng, long t) {
        long[] sun = sun(lat, lng, day(lng, t));
        return t >= sun[0] && t < sun[1];
    }

    /** The moon's age as a fraction of the synodic month, from the new moon of 2000-01-06 18:14 UTC. */
    private static double moon(long t) {
        double month = 29.530588853;
        return Math.floorMod((long) ((t - 947182440L) / 86400.0 * 1000), (long) (month * 1000)) / (month * 1000);
    }

    private static boolean hasAlerts(double lat) {
        return Math.round(lat) % 5 == 0;
    }

    // The providers' answers.

    private static String iso(long t) {
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(t));
    }

    private static String local(double lng, long t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(
                Instant.ofEpochSecond(t).atOffset(ZoneOffset.ofHours(offsetHours(lng))));
    }

    private static String weatherKit(double lat, double lng, long now, long hourlyEnd) {
        int h = hash(lat, lng, day(lng, now), 5);
        double temp = temperature(lat, lng, now);
        double humidity = (35 + h % 55) / 100.0;
        double wind = 4 + h % 30;
        String[] current = kind(lat, lng, now);
        StringBuilder json = new StringBuilder();
        json.append(String.format(Locale.US, "{\"currentWeather\":{\"name\":\"CurrentWeather\",\"asOf\":\"%s\",\"conditionCode\":\"%s\","
                        + "\"daylight\":%b,\"humidity\":%.2f,\"precipitationIntensity\":%.1f,\"pressure\":%d,\"temperature\":%.1f,"
                        + "\"temperatureApparent\":%.1f,\"temperatureDewPoint\":%.1f,\"uvIndex\":%d,\"visibility\":%d,"
                        + "\"windDirection\":%d,\"windGust\":%.1f,\"windSpeed\":%.1f},",
                iso(now), current[0], daylight(lat, lng, now), humidity, Double.parseDouble(current[3]) / 8,
                995 + h % 35, temp, temp - (wind > 15 ? 2 : 0), temp - (1 - humidity) * 20, uv(lat, lng, now),
                current[1].equals("600") ? 800 : 20000 + h % 20 * 1000, h % 360, wind * 1.6, wind));
        json.append("\"forecastDaily\":{\"name\":\"DailyForecast\",\"days\":[");
        for (int i = 0; i < 10; i++) {
            long day = day(lng, now) + i;
            long noon = day * 86400 + (12 - offsetHours(lng)) * 3600L;
            long[] sun = sun(lat, lng, day);
            String[] kind = kind(lat, lng, noon);
            boolean snow = kind[0].equals("Snow") || kind[0].equals("Flurries");
            int d = hash(lat, lng, day, 6);
            json.append(String.format(Locale.US, "%s{\"forecastStart\":\"%s\",\"conditionCode\":\"%s\",\"moonPhase\":\"%s\","
                            + "\"precipitationAmount\":%s,\"precipitationChance\":%.2f,\"precipitationType\":\"%s\","
                            + "\"snowfallAmount\":%s,\"sunrise\":\"%s\",\"sunset\":\"%s\",\"temperatureMax\":%.1f,\"temperatureMin\":%.1f,"
                            + "\"daytimeForecast\":{\"humidity\":%.2f,\"windSpeed\":%.1f}}",
                    i > 0 ? "," : "", iso(noon - 12 * 3600), kind[0], MOON[(int) (moon(noon) * 8 + 0.5) % 8],
                    snow ? "0" : kind[3], Integer.parseInt(kind[2]) / 100.0, snow ? "snow" : kind[3].equals("0") ? "clear" : "rain",
                    snow ? kind[3] : "0", iso(sun[0]), iso(sun[1]), temperature(lat, lng, noon + 3 * 3600),
                    temperature(lat, lng, noon - 9 * 3600), (35 + d % 55) / 100.0, 4.0 + d % 30));
        }
        json.append("]},\"forecastHourly\":{\"name\":\"HourlyForecast\",\"hours\":[");
        long first = now - now % 3600;
        for (long t = first; t < Math.min(hourlyEnd, first + 240 * 3600L); t += 3600) {
            String[] kind = kind(lat, lng, t);
            json.append(String.format(Locale.US, "%s{\"forecastStart\":\"%s\",\"conditionCode\":\"%s\",\"daylight\":%b,"
                            + "\"precipitationChance\":%.2f,\"temperature\":%.1f}",
                    t > first ? "," : "", iso(t), kind[0], daylight(lat, lng, t), Integer.parseInt(kind[2]) / 100.0, temperature(lat, lng, t)));
        }
        json.append("]},\"weatherAlerts\":{\"name\":\"WeatherAlerts\",\"alerts\":[");
        for (int i = 0; hasAlerts(lat) && i < 1 + hash(lat, lng, 0, 7) % 2; i++) {
            json.append(String.format(Locale.US, "%s{\"id\":\"%d-%d\",\"areaName\":\"%.0f, %.0f\",\"description\":\"%s\","
                            + "\"detailsUrl\":\"%s/alerts/%d-%d.html\",\"effectiveTime\":\"%s\",\"expireTime\":\"%s\",\"severity\":\"moderate\","
                            + "\"source\":\"Stand-in Weather Service\"}",
                    i > 0 ? "," : "", hash(lat, lng, 0, 7), i, lat, lng, ALERTS[i], baseUrl(), hash(lat, lng, 0, 7), i,
                    iso(first), iso(first + 12 * 3600)));
        }
        return json.append("]}}").toString();
    }

    private static int uv(double lat, double lng, long t) {
        long[] sun = sun(lat, lng, day(lng, t));
        if (t < sun[0] || t >= sun[1]) {
            return 0;
        }
        return (int) Math.round(11 * Math.cos(Math.toRadians(lat)) * Math.sin(Math.PI * (t - sun[0]) / (sun[1] - sun[0])));
    }

    private static String foreca(String kind, double lat, double lng, long now, int periods) {
        int h = hash(lat, lng, day(lng, now), 5);
        if (kind.equals("current")) {
            double temp = temperature(lat, lng, now);
            int humidity = 35 + h % 55;
            String[] weather = kind(lat, lng, now);
            return String.format(Locale.US, "{\"current\":{\"time\":\"%s\",\"symbol\":\"%s%s\",\"temperature\":%.0f,"
                            + "\"feelsLikeTemp\":%.0f,\"relHumidity\":%d,\"dewPoint\":%.0f,\"windSpeed\":%d,\"windDir\":%d,"
                            + "\"windGust\":%d,\"precipRate\":%.1f,\"pressure\":%d,\"visibility\":%d,\"uvIndex\":%d}}",
                    local(lng, now, "yyyy-MM-dd'T'HH:mmxxx"), daylight(lat, lng, now) ? "d" : "n", weather[1], temp,
                    temp - (4 + h % 30 > 15 ? 2 : 0), humidity, temp - (100 - humidity) / 5.0, 4 + h % 30, h % 360,
                    (int) ((4 + h % 30) * 1.6), Double.parseDouble(weather[3]) / 8, 995 + h % 35,
                    weather[1].equals("600") ? 800 : 20000 + h % 20 * 1000, uv(lat, lng, now));
        }
        StringBuilder json = new StringBuilder(kind.equals("alerts") ? "{\"alerts\":[" : "{\"forecast\":[");
        if (kind.equals("daily")) {
            for (int i = 0; i < periods; i++) {
                long day = day(lng, now) + i;
                long noon = day * 86400 + (12 - offsetHours(lng)) * 3600L;
                long[] sun = sun(lat, lng, day);
                String[] weather = kind(lat, lng, noon);
                boolean snow = weather[1].endsWith("2");
                int d = hash(lat, lng, day, 6);
                json.append(String.format(Locale.US, "%s{\"date\":\"%s\",\"symbol\":\"d%s\",\"maxTemp\":%.0f,\"minTemp\":%.0f,"
                                + "\"precipProb\":%s,\"precipAccum\":%s,\"snowAccum\":%s,\"maxWindSpeed\":%d,\"relHumidity\":%d,"
                                + "\"sunrise\":\"%s\",\"sunset\":\"%s\",\"moonPhase\":%d}",
                        i > 0 ? "," : "", local(lng, noon, "yyyy-MM-dd"), weather[1], temperature(lat, lng, noon + 3 * 3600),
                        temperature(lat, lng, noon - 9 * 3600), weather[2], snow ? "0" : weather[3],
                        snow ? weather[3] : "0", 4 + d % 30, 35 + d % 55, local(lng, sun[0], "HH:mm:ss"),
                        local(lng, sun[1], "HH:mm:ss"), (int) (moon(noon) * 360)));
            }
        } else if (kind.equals("hourly")) {
            long first = now - now % 3600;
            for (int i = 0; i < periods; i++) {
                long t = first + i * 3600L;
                String[] weather = kind(lat, lng, t);
                json.append(String.format(Locale.US, "%s{\"time\":\"%s\",\"symbol\":\"%s%s\",\"temperature\":%.0f,\"precipProb\":%s}",
                        i > 0 ? "," : "", local(lng, t, "yyyy-MM-dd'T'HH:mmxxx"), daylight(lat, lng, t) ? "d" : "n",
                        weather[1], temperature(lat, lng, t), weather[2]));
            }
        } else {
            long first = now - now % 3600;
            for (int i = 0; hasAlerts(lat) && i < 1 + hash(lat, lng, 0, 7) % 2; i++) {
                json.append(String.format(Locale.US, "%s{\"id\":\"%d-%d\",\"title\":\"%s\",\"description\":\"%s for the area around %.0f, %.0f.\","
                                + "\"severity\":\"moderate\",\"startTime\":\"%s\",\"endTime\":\"%s\"}",
                        i > 0 ? "," : "", hash(lat, lng, 0, 7), i, ALERTS[i], ALERTS[i], lat, lng,
                        local(lng, first, "yyyy-MM-dd'T'HH:mmxxx"), local(lng, first + 12 * 3600, "yyyy-MM-dd'T'HH:mmxxx")));
            }
        }
        return json.append("]}").toString();
    }

    private static String page(boolean privacy) {
        String title = privacy ? "Privacy Policy" : "Help";
        String text = privacy
                ? "<p>We keep your saved cities on your device. Locations are sent to the weather providers only to get their weather.</p>"
                : "<p>Swipe between your cities; pull down on a page to refresh it.</p><p>My Support Id is:<br>A1B2C3</p>"
                + "<p>See also our <a href=\"" + baseUrl() + "/privacy.html\">privacy policy</a>.</p>";
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><header>" + title + "</header>"
                + "<main id=\"content\"><h1>" + title + "</h1>" + text
                + "<p>Questions? Write to <a href=\"mailto:support@mail.example\">support@mail.example</a>.</p></main></body></html>";
    }

    /** A translucent rain cell whose place on the tile moves with the frame time. */
    private static byte[] radarTile(long frame, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 180, 60, 140));
        int shift = (int) (frame / 600 % 16) * 8;
        g.fillOval((shift + x * 37) % 200, (shift + y * 53) % 200, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
