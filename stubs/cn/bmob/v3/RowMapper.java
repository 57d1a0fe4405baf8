/*
 * Stand-in helper for the Bmob SDK (not part of the real SDK): turns model objects into store
 * rows and back by reflection (the row format is described in BmobStore), and does the value
 * comparisons used by BmobQuery.
 */
package cn.bmob.v3;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;

final class RowMapper {

    private static final Gson GSON = new Gson();

    private RowMapper() {
    }

    static String tableOf(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? BmobStore.USER_TABLE : c.getSimpleName();
    }

    /** The column fields of a model: declared fields up to (not including) BmobObject. */
    static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != BmobObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                // The password never travels between rows and objects here.
                if (f.getDeclaringClass() == BmobUser.class && "password".equals(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** The non-null columns of o (system fields are not included). */
    static JsonObject toRow(BmobObject o) {
        JsonObject row = new JsonObject();
        for (Field f : columns(o.getClass())) {
            try {
                JsonElement e = toJson(f.get(o));
                if (e != null) {
                    row.add(f.getName(), e);
                }
            } catch (IllegalAccessException ex) {
                // not readable: left out
            }
        }
        return row;
    }

    /** A query or column value as stored; null for null. */
    static JsonElement toJson(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BmobObject) {
            String id = ((BmobObject) v).getObjectId();
            return id == null ? null : new JsonPrimitive(id);
        }
        if (v instanceof BmobFile) {
            BmobFile file = (BmobFile) v;
            JsonObject o = new JsonObject();
            if (file.getFilename() != null) {
                o.addProperty("filename", file.getFilename());
            }
            if (file.getUrl() != null) {
                o.addProperty("url", file.getUrl());
            }
            return o;
        }
        if (v instanceof BmobDate) {
            String date = ((BmobDate) v).getDate();
            return date == null ? null : new JsonPrimitive(date);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof String) {
            return new JsonPrimitive(v.toString());
        }
        return GSON.toJsonTree(v);
    }

    /** Builds an object of class c from a row; include is a tree of pointer keys to resolve. */
    static <T> T fromRow(Class<T> c, JsonObject row, Map<String, Map> include) throws BmobException {
        T obj = newInstance(c);
        if (obj instanceof BmobObject) {
            BmobObject b = (BmobObject) obj;
            b.setObjectId(string(row.get("objectId")));
            b.setCreatedAt(string(row.get("createdAt")));
            b.setUpdatedAt(string(row.get("updatedAt")));
        }
        for (Field f : columns(c)) {
            JsonElement e = row.get(f.getName());
            if (e == null || e.isJsonNull()) {
                continue;
            }
            Map<String, Map> sub = include == null ? null : include.get(f.getName());
            try {
                Object value = fromJson(e, f, sub);
                if (value != null) {
                    f.set(obj, value);
                }
            } catch (RuntimeException | IllegalAccessException ex) {
                // a value that does not fit the field type leaves the field unset
            }
        }
        return obj;
    }

    private static Object fromJson(JsonElement e, Field f, Map<String, Map> include)
            throws BmobException {
        Class<?> t = f.getType();
        if (t == String.class) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (t == Integer.class || t == int.class) {
            return number(e).intValue();
        }
        if (t == Long.class || t == long.class) {
            return number(e).longValue();
        }
        if (t == Double.class || t == double.class) {
            return number(e).doubleValue();
        }
        if (t == Boolean.class || t == boolean.class) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isBoolean() ? p.getAsBoolean()
                    : p.isNumber() ? p.getAsDouble() != 0 : Boolean.parseBoolean(p.getAsString());
        }
        if (BmobFile.class.isAssignableFrom(t)) {
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                return new BmobFile(string(o.get("filename")), string(o.get("url")));
            }
            return new BmobFile(null, e.getAsString());
        }
        if (BmobDate.class.isAssignableFrom(t)) {
            String s = e.isJsonObject() ? string(e.getAsJsonObject().get("iso")) : e.getAsString();
            return s == null ? null : BmobDate.createBmobDate(BmobStore.DATE_FORMAT, s);
        }
        if (BmobObject.class.isAssignableFrom(t)) {
            return pointer(t, pointerId(e), include);
        }
        return GSON.fromJson(e, f.getGenericType());
    }

    /** The object a pointer names: the full row when included, otherwise only its objectId. */
    private static Object pointer(Class<?> t, String id, Map<String, Map> include)
            throws BmobException {
        if (id == null) {
            return null;
        }
        if (include != null) {
            JsonObject row = BmobStore.findRow(BmobStore.readTable(tableOf(t)), id);
            if (row != null) {
                return fromRow(t, row, include);
            }
        }
        BmobObject stub = (BmobObject) newInstance(t);
        stub.setObjectId(id);
        return stub;
    }

    private static <T> T newInstance(Class<T> c) throws BmobException {
        try {
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new BmobException(9015, "cannot create " + c.getName() + ": " + ex);
        }
    }

    /** "user.nickname,user.gender,news" -> {user: {nickname: {}, gender: {}}, news: {}}. */
    static Map<String, Map> parseInclude(String include) {
        Map<String, Map> tree = new LinkedHashMap<>();
        if (include == null) {
            return tree;
        }
        for (String path : include.split(",")) {
            Map<String, Map> node = tree;
            for (String key : path.trim().split("\\.")) {
                if (key.isEmpty()) {
                    continue;
                }
                Map<String, Map> next = node.get(key);
                if (next == null) {
                    next = new LinkedHashMap<>();
                    node.put(key, next);
                }
                node = next;
            }
        }
        return tree;
    }

    // ---- values ----

    static String string(JsonElement e) {
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A pointer cell: "objectId" or {"objectId": "..."}. */
    static String pointerId(JsonElement e) {
        if (e != null && e.isJsonObject()) {
            return string(e.getAsJsonObject().get("objectId"));
        }
        return string(e);
    }

    private static Number number(JsonElement e) {
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? 1 : 0;
        }
        return p.isNumber() ? p.getAsNumber() : new BigDecimal(p.getAsString().trim());
    }

    /** Normalizes a cell for comparing: pointers become their objectId, booleans 1/0. */
    private static JsonElement plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonObject() && e.getAsJsonObject().has("objectId")) {
            return new JsonPrimitive(pointerId(e));
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return new JsonPrimitive(e.getAsBoolean() ? 1 : 0);
        }
        return e;
    }

    static boolean equal(JsonElement cell, JsonElement want) {
        JsonElement a = plain(cell);
        JsonElement b = plain(want);
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return new BigDecimal(a.getAsString()).compareTo(new BigDecimal(b.getAsString())) == 0;
        }
        return a.equals(b);
    }

    static boolean containedIn(JsonElement cell, JsonArray values) {
        for (JsonElement v : values) {
            if (equal(cell, v)) {
                return true;
            }
        }
        return false;
    }

    /** Sort order of two cells: missing/null first, numbers by value, others as text. */
    static int compare(JsonElement x, JsonElement y) {
        JsonElement a = plain(x);
        JsonElement b = plain(y);
        if (a.isJsonNull() || b.isJsonNull()) {
            return a.isJsonNull() ? (b.isJsonNull() ? 0 : -1) : 1;
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return new BigDecimal(a.getAsString()).compareTo(new BigDecimal(b.getAsString()));
        }
        String sa = a.isJsonPrimitive() ? a.getAsString() : a.toString();
        String sb = b.isJsonPrimitive() ? b.getAsString() : b.toString();
        return sa.compareTo(sb);
    }
}
