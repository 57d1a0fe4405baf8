/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.BmobUser: accounts in the local store's _User table
 * (see BmobStore). Passwords are kept there only as hashes. The logged-in user is cached in the
 * store folder (session/current_user.json) and so survives restarts.
 *
 * Error codes: 101 wrong account or password / no such row, 202 username taken, 203 email taken,
 * 205 no user with that email, 206 changing another user's row, 207 bad SMS code, 209 mobile
 * number taken, 210 old password wrong, 211 no current user or its row is gone, 301 bad email,
 * 304 username or password empty, 9018 empty argument.
 */
package cn.bmob.v3;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {

    private static final long serialVersionUID = 1L;

    private String username;

    private String password;

    private String email;

    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Creates the account from this object's non-null fields and logs it in. Username, email and
     * mobile number must be unused.
     */
    public <T> void signUp(final SaveListener<T> listener) {
        T result = null;
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                if (isEmpty(username) || isEmpty(password)) {
                    throw new BmobException(304, "username or password is empty");
                }
                JsonArray rows = BmobStore.readTable(BmobStore.USER_TABLE);
                JsonObject fields = RowMapper.toRow(this);
                checkUnique(rows, fields, null);
                String id = BmobStore.newObjectId(rows);
                String now = BmobStore.now();
                JsonObject row = new JsonObject();
                row.addProperty("objectId", id);
                row.addProperty("createdAt", now);
                row.addProperty("updatedAt", now);
                for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
                    row.add(entry.getKey(), entry.getValue());
                }
                row.addProperty("password", BmobStore.hashPassword(password));
                rows.add(row);
                BmobStore.writeTable(BmobStore.USER_TABLE, rows);
                BmobStore.writeCurrentUser(row);
                setObjectId(id);
                setCreatedAt(now);
                setUpdatedAt(now);
                password = null;
                result = userOf(listener, row, getClass());
            }
        } catch (BmobException e) {
            error = e;
        }
        deliver(listener, result, error);
    }

    /** The logged-in user as an object of class c, or null when nobody is logged in. */
    public static <T> T getCurrentUser(Class<T> c) {
        JsonObject row = BmobStore.readCurrentUser();
        if (row == null) {
            return null;
        }
        try {
            return RowMapper.fromRow(c, row, null);
        } catch (BmobException e) {
            return null;
        }
    }

    public static void logOut() {
        try {
            synchronized (BmobStore.LOCK) {
                if (BmobStore.getDir() != null) {
                    BmobStore.writeCurrentUser(null);
                }
            }
        } catch (BmobException e) {
            // nothing cached
        }
    }

    /** Logs in by username, mobile number or email together with the password. */
    public static <T> void loginByAccount(String account, String password,
            final LogInListener<T> listener) {
        T result = null;
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                if (isEmpty(account) || isEmpty(password)) {
                    throw new BmobException(304, "username or password is empty");
                }
                JsonArray rows = BmobStore.readTable(BmobStore.USER_TABLE);
                JsonObject row = findBy(rows, "username", account);
                if (row == null) {
                    row = findBy(rows, "mobilePhoneNumber", account);
                }
                if (row == null) {
                    row = findBy(rows, "email", account);
                }
                // The account and password are checked here against the hashes in the local _User
                // table, whereas the real Bmob SDK sends them to the Bmob server, which returns
                // error 101 for a wrong account or password.
                if (row == null || !BmobStore.checkPassword(
                        RowMapper.string(row.get("password")), password)) {
                    throw new BmobException(101, "username or password incorrect");
                }
                BmobStore.writeCurrentUser(row);
                result = userOf(listener, row, BmobUser.class);
            }
        } catch (BmobException e) {
            error = e;
        }
        final T user = result;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, e);
            }
        });
    }

    /** Changes the logged-in user's password; 210 when oldPwd is wrong. */
    public static void updateCurrentUserPassword(String oldPwd, String newPwd,
            UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                String id = BmobStore.currentUserId();
                if (id == null) {
                    throw new BmobException(211, "no user is logged in");
                }
                JsonArray rows = BmobStore.readTable(BmobStore.USER_TABLE);
                JsonObject row = BmobStore.findRow(rows, id);
                if (row == null) {
                    throw new BmobException(211, "user not found");
                }
                if (!BmobStore.checkPassword(RowMapper.string(row.get("password")), oldPwd)) {
                    throw new BmobException(210, "old password incorrect");
                }
                if (isEmpty(newPwd)) {
                    throw new BmobException(9018, "new password is empty");
                }
                setPasswordOf(rows, row, newPwd);
            }
        } catch (BmobException e) {
            error = e;
        }
        deliver(listener, error);
    }

    /**
     * Sends the password reset mail. The mail gateway is a device, so the mail is written to the
     * log (tag "BmobEmail").
     */
    public static void resetPasswordByEmail(String email, UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                if (isEmpty(email)) {
                    throw new BmobException(9018, "email is empty");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new BmobException(301, "email format invalid");
                }
                JsonObject row = findBy(BmobStore.readTable(BmobStore.USER_TABLE), "email", email);
                if (row == null) {
                    throw new BmobException(205, "no user found with email " + email);
                }
                Log.i("BmobEmail", "password reset mail sent to " + email + " for user "
                        + RowMapper.string(row.get("username")));
            }
        } catch (BmobException e) {
            error = e;
        }
        deliver(listener, error);
    }

    /**
     * Sets a new password for the account whose mobile number received smsCode
     * (BmobSMS.requestSMSCode); the code is used up. 207 for an unknown or expired code.
     */
    public static void resetPasswordBySMSCode(String smsCode, String newPassword,
            UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                if (isEmpty(newPassword)) {
                    throw new BmobException(9018, "new password is empty");
                }
                String phone = BmobSMS.phoneOfCode(smsCode);
                if (phone == null) {
                    throw new BmobException(207, "sms code incorrect");
                }
                JsonArray rows = BmobStore.readTable(BmobStore.USER_TABLE);
                JsonObject row = findBy(rows, "mobilePhoneNumber", phone);
                if (row == null) {
                    throw new BmobException(101, "no user with mobile number " + phone);
                }
                setPasswordOf(rows, row, newPassword);
                BmobSMS.useCode(smsCode);
            }
        } catch (BmobException e) {
            error = e;
        }
        deliver(listener, error);
    }

    // ---- helpers shared with BmobObject ----

    /** A _User row may be changed only by its logged-in user. */
    static void checkSessionFor(String objectId) throws BmobException {
        String current = BmobStore.currentUserId();
        if (current == null) {
            throw new BmobException(211, "no user is logged in");
        }
        if (!current.equals(objectId)) {
            throw new BmobException(206, "a user can change only its own row");
        }
    }

    /** Fails with 202/203/209 when changes take a username, email or mobile of another row. */
    static void checkUnique(JsonArray rows, JsonObject changes, String selfId) throws BmobException {
        String[] keys = { "username", "email", "mobilePhoneNumber" };
        int[] codes = { 202, 203, 209 };
        for (int i = 0; i < keys.length; i++) {
            String value = RowMapper.string(changes.get(keys[i]));
            JsonObject other = value == null ? null : findBy(rows, keys[i], value);
            if (other != null && (selfId == null
                    || !selfId.equals(RowMapper.string(other.get("objectId"))))) {
                throw new BmobException(codes[i], keys[i] + " '" + value + "' already taken");
            }
        }
    }

    private static void setPasswordOf(JsonArray rows, JsonObject row, String password)
            throws BmobException {
        String now = BmobStore.now();
        row.addProperty("password", BmobStore.hashPassword(password));
        row.addProperty("updatedAt", now);
        BmobStore.writeTable(BmobStore.USER_TABLE, rows);
        JsonObject current = BmobStore.readCurrentUser();
        String id = RowMapper.string(row.get("objectId"));
        if (current != null && id != null && id.equals(RowMapper.string(current.get("objectId")))) {
            current.addProperty("updatedAt", now);
            BmobStore.writeCurrentUser(current);
        }
    }

    private static JsonObject findBy(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (e.isJsonObject() && value.equals(RowMapper.string(e.getAsJsonObject().get(key)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The row as the listener's user class (fallback when it cannot be read from the listener). */
    @SuppressWarnings("unchecked")
    private static <T> T userOf(Object listener, JsonObject row, Class<?> fallback)
            throws BmobException {
        Class<?> c = BmobStore.typeArgument(listener);
        if (c == null || !BmobUser.class.isAssignableFrom(c)) {
            c = fallback;
        }
        return (T) RowMapper.fromRow(c, row, null);
    }

    private static <T> void deliver(final SaveListener<T> listener, final T result,
            final BmobException e) {
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
