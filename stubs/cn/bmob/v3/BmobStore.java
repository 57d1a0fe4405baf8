/*
 * Stand-in for the Bmob cloud service (not part of the real SDK): the local store that the
 * cn.bmob.v3 stand-ins read and write instead of the network.
 *
 * Folder: the one given by Bmob.initialize(context, appId), which is
 * new File(context.getFilesDir(), "bmob").
 * Everything lives in that folder:
 *
 *   <Table>.json                 one file per table: a JSON array of row objects. The table is the
 *                                model's simple class name (News, CycleAd, OrderForm, ...);
 *                                BmobUser and its subclasses use "_User".
 *   files/                       files stored by BmobFile.uploadblock (their url is a file: URI)
 *   session/current_user.json    the logged-in user's row (without password), kept across restarts
 *   session/sms_codes.json       SMS codes issued by BmobSMS.requestSMSCode and not yet used
 *
 * A row, e.g. in OrderForm.json:
 *
 *   [
 *     {
 *       "objectId": "a1B2c3D4e5",                 system field, needed by getObject/update/delete
 *       "createdAt": "2024-01-31 08:00:00",       system field, "yyyy-MM-dd HH:mm:ss"
 *       "updatedAt": "2024-01-31 08:00:00",       system field, "yyyy-MM-dd HH:mm:ss"
 *       "name": "VIP",                            columns are the model's field names
 *       "isPay": true,                            Boolean / Integer / Long / Double as JSON values
 *       "user": "u1u2u3u4u5",                     a field typed as a BmobObject: the objectId it
 *                                                 points to (in the field type's table)
 *       "vip": "v1v2v3v4v5"
 *     }
 *   ]
 *
 * Other shapes: BmobFile is {"filename": "a.png", "url": "file:///..."} (a plain url string is
 * read too); BmobDate is its date string "yyyy-MM-dd HH:mm:ss". Missing keys read as null.
 * Rows in _User hold "password" as made by hashPassword(String); it is never copied into the
 * app's objects. Tables are read from disk on every call, so a test may write or replace a table
 * file at any time (see writeTable). Query equality compares numbers by value and treats
 * true/false as 1/0, so a "visibility" column may hold either form.
 */
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bmob.v3.exception.BmobException;

public final class BmobStore {

    public static final String USER_TABLE = "_User";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static final Object LOCK = new Object();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static File sDefaultDir;

    private BmobStore() {
    }

    static void setDefaultDir(File dir) {
        sDefaultDir = dir;
    }

    /** The store folder (created if needed), or null when nothing has named one. */
    public static File getDir() {
        File dir = sDefaultDir;
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The folder, or a 9001 error when Bmob.initialize has not given one. */
    static File requireDir() throws BmobException {
        File dir = getDir();
        if (dir == null) {
            throw new BmobException(9001, "Bmob.initialize has not been called");
        }
        return dir;
    }

    /** All rows of a table; an absent file is an empty table. */
    public static JsonArray readTable(String table) throws BmobException {
        JsonElement e = readJson(new File(requireDir(), table + ".json"));
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Replaces a table; tests may use it to seed rows. */
    public static void writeTable(String table, JsonArray rows) throws BmobException {
        writeJson(new File(requireDir(), table + ".json"), rows);
    }

    static JsonObject findRow(JsonArray rows, String objectId) {
        for (JsonElement e : rows) {
            if (e.isJsonObject() && objectId != null
                    && objectId.equals(RowMapper.string(e.getAsJsonObject().get("objectId")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonElement readJson(File file) throws BmobException {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException | RuntimeException ex) {
            throw new BmobException(9015, "cannot read " + file + ": " + ex);
        }
    }

    static void writeJson(File file, JsonElement value) throws BmobException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(value, writer);
        } catch (IOException | RuntimeException ex) {
            tmp.delete();
            throw new BmobException(9015, "cannot write " + file + ": " + ex);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new BmobException(9015, "cannot write " + file);
        }
    }

    // ---- session (current user) ----

    static File sessionFile(String name) throws BmobException {
        return new File(new File(requireDir(), "session"), name);
    }

    /** The cached current user's row, or null when logged out or no folder is named. */
    static JsonObject readCurrentUser() {
        try {
            if (getDir() == null) {
                return null;
            }
            JsonElement e = readJson(sessionFile("current_user.json"));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (BmobException ex) {
            return null;
        }
    }

    static void writeCurrentUser(JsonObject row) throws BmobException {
        if (row == null) {
            File file = sessionFile("current_user.json");
            if (file.exists()) {
                file.delete();
            }
            return;
        }
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        writeJson(sessionFile("current_user.json"), copy);
    }

    static String currentUserId() {
        JsonObject row = readCurrentUser();
        return row == null ? null : RowMapper.string(row.get("objectId"));
    }

    // ---- small helpers ----

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    static String newObjectId(JsonArray rows) {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
            }
            String id = sb.toString();
            if (findRow(rows, id) == null) {
                return id;
            }
        }
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** Hashes a password for a _User row ("sha256:salt:hash"); tests may use it to seed users. */
    public static String hashPassword(String password) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        String saltHex = hex(salt);
        return "sha256:" + saltHex + ":" + sha256(saltHex + password);
    }

    static boolean checkPassword(String stored, String password) {
        if (stored == null || password == null) {
            return false;
        }
        String[] parts = stored.split(":");
        return parts.length == 3 && "sha256".equals(parts[0])
                && MessageDigest.isEqual(parts[2].getBytes(StandardCharsets.UTF_8),
                        sha256(parts[1] + password).getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Runs r later on the main thread: every listener is called this way. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The class given as type argument to an anonymous listener, e.g. News for FindListener<News>. */
    static Class<?> typeArgument(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Class<?> found = firstArgument(c.getGenericSuperclass());
            for (Type t : c.getGenericInterfaces()) {
                if (found == null) {
                    found = firstArgument(t);
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Class<?> firstArgument(Type type) {
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        return null;
    }
}
