/*
 * A lazily created singleton holding one Gson instance that maps JSON text onto a given class.
 * Blank input, a null class and any parse failure all come back as null rather than an exception.
 */
package net.cybelia.star.util;

import com.google.gson.Gson;

/**
 * JSON to object mapping by Java field names (Gson).
 */
public class JsonUtils {

    private static JsonUtils mInstance;
    private final Gson mGson;

    private JsonUtils() {
        mGson = new Gson();
    }

    public static synchronized JsonUtils getInstance() {
        if (mInstance == null) {
            mInstance = new JsonUtils();
        }
        return mInstance;
    }

    /**
     * @return the object, or null when json is null, empty or cannot be parsed into clazz
     */
    public <T> T toObject(String json, Class<T> clazz) {
        // Whitespace-only text counts as empty here, as does a null class.
        if (json == null || json.trim().length() == 0 || clazz == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            // JsonSyntaxException, JsonIOException, or a type that does not fit the data
            LogUtils.i("JsonUtils", "cannot parse into " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
