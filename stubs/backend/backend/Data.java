// Backend stand-in: the in-memory state, seeded from seed.json, and the helpers the handlers share.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Every array of the seed file becomes a table of JSON objects whose field names are the app's
 * model property names; fields starting with "_" are the stand-in's own (gson on the app side
 * ignores them). Strings "now", "now-90m", "now+2d" (s, m, h, d) in the seed become epoch millis.
 */
final class Data {
    static final String ME = "_phone";
    private static final Pattern REL = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final JsonObject singles = new JsonObject();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> aliases = new HashMap<>();
    final Map<String, Runnable> pending = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();
    private long ids = 90000;

    Data(Path seed) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = now();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            JsonElement v = relTimes(e.getValue(), now);
            if (v.isJsonArray() && (v.getAsJsonArray().size() == 0 || v.getAsJsonArray().get(0).isJsonObject())) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement x : v.getAsJsonArray()) list.add(x.getAsJsonObject());
                tables.put(e.getKey(), list);
            } else singles.add(e.getKey(), v);
        }
        for (JsonObject u : t("users")) u.addProperty("_key", u.get("mobile").getAsString());
        for (JsonObject park : t("parks")) {
            JsonArray occupied = park.has("_occupied") ? park.getAsJsonArray("_occupied") : new JsonArray();
            String prefix = park.get("_lotPrefix").getAsString();
            for (int i = 1; i <= park.get("totalLot").getAsInt(); i++) {
                JsonObject lot = new JsonObject();
                lot.addProperty("id", park.get("id").getAsLong() * 1000 + i);
                lot.addProperty("lotCode", String.format("%s%03d", prefix, i));
                lot.addProperty("parkId", park.get("id").getAsLong());
                lot.addProperty("parkingStatus", occupied.contains(new JsonPrimitive(lot.get("lotCode").getAsString())) ? 2 : 1);
                t("lots").add(lot);
            }
        }
    }

    private static JsonElement relTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(relTimes(x.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, relTimes(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                if (m.group(1) == null) return new JsonPrimitive(now);
                long unit = "s".equals(m.group(2)) ? 1000L : "m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L;
                return new JsonPrimitive(now + Long.parseLong(m.group(1)) * unit);
            }
        }
        return e;
    }

    static long now() { return System.currentTimeMillis(); }

    long nextId() { return ++ids; }

    List<JsonObject> t(String table) { return tables.computeIfAbsent(table, k -> new ArrayList<>()); }

    JsonObject single(String key) { return singles.has(key) ? singles.getAsJsonObject(key) : new JsonObject(); }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    List<JsonObject> mine(String table, String phone) { return where(table, o -> phone.equals(str(o, ME))); }

    JsonObject find(String table, String field, Object value) {
        if (value == null) return null;
        for (JsonObject o : t(table)) if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        return null;
    }

    JsonObject get(String table, String field, Object value, String what) {
        JsonObject o = find(table, field, value);
        if (o == null) throw new BackendServer.Fail("NOT_FOUND", what + "不存在");
        return o;
    }

    /** Like get, for a row of the member's own: another member's row is not found either. */
    JsonObject getMine(String table, String field, Object value, String what, String phone) {
        JsonObject o = get(table, field, value, what);
        if (!phone.equals(str(o, ME))) throw new BackendServer.Fail("NOT_FOUND", what + "不存在");
        return o;
    }

    JsonObject add(String table, JsonObject o) { t(table).add(o); return o; }

    /**
     * The user of the key (its phone, or "wx:" + open id before a phone is bound), created with
     * zero balance if new.
     */
    JsonObject user(String key) {
        JsonObject u = find("users", "_key", key);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("_key", key);
            u.addProperty("id", nextId());
            u.addProperty("mobile", key.startsWith("wx:") ? null : key);
            u.addProperty("nickname", "用户" + key.substring(Math.max(0, key.length() - 4)));
            u.addProperty("balance", BigDecimal.ZERO.setScale(2));
            u.addProperty("electronicCouponBalance", BigDecimal.ZERO.setScale(2));
            u.addProperty("integral", 0);
            u.addProperty("historyIntegral", 0);
            u.addProperty("createTime", now());
            add("users", u);
        }
        return u;
    }

    /** A fresh 6-digit code for the phone (or open id), kept for login and for the tests. */
    String sendCode(String key) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(key, c);
        return c;
    }

    /** Checks and consumes the code last sent to the key. */
    void checkCode(String key, String code) {
        if (code == null || !code.equals(codes.get(key))) throw new BackendServer.Fail("VERIFY_CODE_ERROR", "验证码错误");
        codes.remove(key);
    }

    /** Items whose time field is below ltTime (all when null), newest first, at most size. */
    static List<JsonObject> page(List<JsonObject> items, String timeField, Long ltTime, int size) {
        return items.stream()
                .filter(o -> ltTime == null || time(o, timeField) < ltTime)
                .sorted(Comparator.comparingLong((JsonObject o) -> time(o, timeField)).reversed())
                .limit(size).collect(Collectors.toList());
    }

    static long time(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsLong() : 0L; }

    static String str(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : null; }

    static long longValue(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsLong() : 0L; }

    static int integer(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsInt() : 0; }

    static boolean bool(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean(); }

    static BigDecimal money(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsBigDecimal().setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO.setScale(2);
    }

    static JsonObject copy(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.entrySet().removeIf(e -> e.getKey().startsWith("_"));
        return c;
    }

    static List<JsonObject> copies(List<JsonObject> l) { return l.stream().map(Data::copy).collect(Collectors.toList()); }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
    }
}
