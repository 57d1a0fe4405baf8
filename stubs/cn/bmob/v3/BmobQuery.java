/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.BmobQuery: queries one table of the local store (see
 * BmobStore). The table comes from the listener's type argument, e.g. News for
 * new FindListener<News>() {...}. Without setLimit every matching row is returned.
 */
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {

    // key -> allowed values (one value for addWhereEqualTo); a later call on a key replaces it
    private final Map<String, JsonArray> mWhere = new LinkedHashMap<>();

    private String mOrder;

    private int mLimit = -1;

    private int mSkip;

    private String mInclude;

    public BmobQuery() {
    }

    /** key equals value; a BmobObject value matches the pointer to it (by objectId). */
    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        JsonArray values = new JsonArray();
        values.add(RowMapper.toJson(value));
        mWhere.put(key, values);
        return this;
    }

    /** key equals one of values. */
    public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
        JsonArray list = new JsonArray();
        if (values != null) {
            for (Object v : values) {
                list.add(RowMapper.toJson(v));
            }
        }
        mWhere.put(key, list);
        return this;
    }

    /** Comma-separated keys, each ascending or, with a "-" prefix, descending. */
    public BmobQuery<T> order(String order) {
        mOrder = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        mSkip = skip;
        return this;
    }

    /** Comma-separated pointer keys to fetch in full ("user,vip"; "user.nickname" fetches user). */
    public BmobQuery<T> include(String include) {
        mInclude = include;
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        List<T> result = null;
        BmobException error = null;
        try {
            // Unlike the real SDK, which queries Bmob's cloud over the network away from the
            // calling thread, this stub reads and filters the table file on the caller's thread
            // while holding BmobStore.LOCK; only the listener call is put off to the main thread.
            synchronized (BmobStore.LOCK) {
                result = find(typeOf(listener));
            }
        } catch (BmobException e) {
            error = e;
        }
        final List<T> list = result;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, e);
            }
        });
    }

    /** The row objectId of the listener's table; 101 when there is none. */
    public void getObject(String objectId, final QueryListener<T> listener) {
        T result = null;
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                Class<T> c = typeOf(listener);
                JsonObject row = BmobStore.findRow(BmobStore.readTable(RowMapper.tableOf(c)), objectId);
                if (row == null) {
                    throw new BmobException(101, "object not found for " + objectId);
                }
                result = RowMapper.fromRow(c, stripPassword(row), RowMapper.parseInclude(mInclude));
            }
        } catch (BmobException e) {
            error = e;
        }
        final T obj = result;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(obj, e);
            }
        });
    }

    private List<T> find(Class<T> c) throws BmobException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : BmobStore.readTable(RowMapper.tableOf(c))) {
            if (e.isJsonObject() && matches(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        if (mOrder != null && !mOrder.trim().isEmpty()) {
            Collections.sort(rows, comparator(mOrder));
        }
        int from = Math.min(Math.max(mSkip, 0), rows.size());
        int to = mLimit < 0 ? rows.size() : Math.min(rows.size(), from + mLimit);
        Map<String, Map> include = RowMapper.parseInclude(mInclude);
        List<T> list = new ArrayList<>();
        for (JsonObject row : rows.subList(from, to)) {
            list.add(RowMapper.fromRow(c, stripPassword(row), include));
        }
        return list;
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, JsonArray> where : mWhere.entrySet()) {
            if (!RowMapper.containedIn(row.get(where.getKey()), where.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static Comparator<JsonObject> comparator(String order) {
        final List<String> keys = new ArrayList<>();
        for (String key : order.split(",")) {
            if (!key.trim().isEmpty()) {
                keys.add(key.trim());
            }
        }
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (String key : keys) {
                    boolean desc = key.startsWith("-");
                    String name = desc ? key.substring(1) : key;
                    int r = RowMapper.compare(a.get(name), b.get(name));
                    if (r != 0) {
                        return desc ? -r : r;
                    }
                }
                return 0;
            }
        };
    }

    private static JsonObject stripPassword(JsonObject row) {
        if (!row.has("password")) {
            return row;
        }
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        return copy;
    }

    @SuppressWarnings("unchecked")
    private Class<T> typeOf(Object listener) throws BmobException {
        Class<?> c = BmobStore.typeArgument(listener);
        if (c == null) {
            throw new BmobException(9015, "cannot tell the table from the listener's type");
        }
        return (Class<T>) c;
    }
}
