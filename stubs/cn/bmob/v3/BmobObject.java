/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.BmobObject: the base of the app's cloud models. Rows
 * are kept in the local store (see BmobStore); the work runs on the calling thread and every
 * listener is called later on the main thread.
 */
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectId;

    private String createdAt;

    private String updatedAt;

    public BmobObject() {
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /** The model's simple class name; "_User" for BmobUser and its subclasses. */
    public String getTableName() {
        return RowMapper.tableOf(getClass());
    }

    /**
     * Adds a new row made of the non-null fields, sets objectId/createdAt/updatedAt on this
     * object and passes the objectId.
     */
    public void save(final SaveListener<String> listener) {
        String id = null;
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                String table = getTableName();
                JsonArray rows = BmobStore.readTable(table);
                id = BmobStore.newObjectId(rows);
                String now = BmobStore.now();
                JsonObject row = new JsonObject();
                row.addProperty("objectId", id);
                row.addProperty("createdAt", now);
                row.addProperty("updatedAt", now);
                for (Map.Entry<String, JsonElement> entry : RowMapper.toRow(this).entrySet()) {
                    row.add(entry.getKey(), entry.getValue());
                }
                rows.add(row);
                BmobStore.writeTable(table, rows);
                objectId = id;
                createdAt = now;
                updatedAt = now;
            }
        } catch (BmobException e) {
            id = null;
            error = e;
        }
        final String result = id;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }

    /**
     * Writes the non-null fields of this object into the row objectId and bumps its updatedAt.
     * A _User row may be changed only by its logged-in user, and the change is merged into the
     * cached current user.
     */
    public void update(String objectId, UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                updateRow(objectId);
            }
        } catch (BmobException e) {
            error = e;
        }
        deliver(listener, error);
    }

    private void updateRow(String id) throws BmobException {
        if (id == null || id.isEmpty()) {
            throw new BmobException(9018, "objectId is empty");
        }
        String table = getTableName();
        boolean user = BmobStore.USER_TABLE.equals(table);
        if (user) {
            BmobUser.checkSessionFor(id);
        }
        JsonArray rows = BmobStore.readTable(table);
        JsonObject row = BmobStore.findRow(rows, id);
        if (row == null) {
            throw user ? new BmobException(211, "user not found")
                    : new BmobException(101, "object not found for " + id);
        }
        JsonObject changes = RowMapper.toRow(this);
        if (user) {
            BmobUser.checkUnique(rows, changes, id);
        }
        changes.addProperty("updatedAt", BmobStore.now());
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            row.add(entry.getKey(), entry.getValue());
        }
        BmobStore.writeTable(table, rows);
        if (user) {
            JsonObject current = BmobStore.readCurrentUser();
            if (current != null && id.equals(RowMapper.string(current.get("objectId")))) {
                for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
                    current.add(entry.getKey(), entry.getValue());
                }
                BmobStore.writeCurrentUser(current);
            }
        }
    }

    /** Deletes this object's own row. */
    public void delete(UpdateListener listener) {
        delete(objectId, listener);
    }

    /** Deletes the row objectId of this object's table. */
    public void delete(String objectId, UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                if (objectId == null || objectId.isEmpty()) {
                    throw new BmobException(9018, "objectId is empty");
                }
                String table = getTableName();
                boolean user = BmobStore.USER_TABLE.equals(table);
                if (user) {
                    BmobUser.checkSessionFor(objectId);
                }
                JsonArray rows = BmobStore.readTable(table);
                JsonObject row = BmobStore.findRow(rows, objectId);
                if (row == null) {
                    throw user ? new BmobException(211, "user not found")
                            : new BmobException(101, "object not found for " + objectId);
                }
                rows.remove(row);
                BmobStore.writeTable(table, rows);
            }
        } catch (BmobException e) {
            error = e;
        }
        deliver(listener, error);
    }

    static void deliver(final UpdateListener listener, final BmobException e) {
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
