/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.BmobSMS. The SMS gateway is a device, so a requested
 * code is written to the log instead: tag "BmobSMS", message "SMS code for <phone>: <6 digits>".
 * Codes are kept in the store folder (session/sms_codes.json) for ten minutes and are used by
 * BmobUser.resetPasswordBySMSCode.
 */
package cn.bmob.v3;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class BmobSMS {

    public static final String TAG = "BmobSMS";

    private static final long VALID_MILLIS = 10 * 60 * 1000L;

    /** Issues a 6-digit code for phone and passes its SMS id. */
    public static void requestSMSCode(String phone, String template,
            final QueryListener<Integer> listener) {
        Integer result = null;
        BmobException error = null;
        try {
            synchronized (BmobStore.LOCK) {
                if (phone == null || phone.trim().isEmpty()) {
                    throw new BmobException(9018, "mobile number is empty");
                }
                phone = phone.trim();
                if (!phone.matches("\\+?[0-9]{5,20}")) {
                    throw new BmobException(9019, "mobile number format invalid");
                }
                JsonArray codes = readCodes();
                String code;
                do {
                    // In the real SDK, Bmob's server makes and checks the code, but here it is
                    // drawn on the device. A code that is already pending is drawn again because
                    // phoneOfCode and useCode look an entry up by its digits alone.
                    code = String.format(Locale.US, "%06d", BmobStore.randomInt(1000000));
                } while (find(codes, code) != null);
                int smsId = 1;
                for (JsonElement e : codes) {
                    smsId = Math.max(smsId, e.getAsJsonObject().get("smsId").getAsInt() + 1);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("smsId", smsId);
                entry.addProperty("phone", phone);
                entry.addProperty("code", code);
                entry.addProperty("template", template);
                entry.addProperty("expires", System.currentTimeMillis() + VALID_MILLIS);
                codes.add(entry);
                BmobStore.writeJson(codesFile(), codes);
                Log.i(TAG, "SMS code for " + phone + ": " + code);
                result = smsId;
            }
        } catch (BmobException e) {
            error = e;
        }
        final Integer smsId = result;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(smsId, e);
            }
        });
    }

    /** The phone a valid code was sent to, or null. */
    static String phoneOfCode(String code) throws BmobException {
        JsonObject entry = code == null ? null : find(readCodes(), code.trim());
        return entry == null ? null : entry.get("phone").getAsString();
    }

    static void useCode(String code) throws BmobException {
        JsonArray codes = readCodes();
        JsonObject entry = find(codes, code.trim());
        if (entry != null) {
            codes.remove(entry);
            BmobStore.writeJson(codesFile(), codes);
        }
    }

    private static JsonObject find(JsonArray codes, String code) {
        for (JsonElement e : codes) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The pending codes, without the expired ones. */
    private static JsonArray readCodes() throws BmobException {
        JsonElement e = BmobStore.readJson(codesFile());
        JsonArray codes = e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        long now = System.currentTimeMillis();
        for (Iterator<JsonElement> it = codes.iterator(); it.hasNext(); ) {
            JsonElement entry = it.next();
            if (!entry.isJsonObject() || entry.getAsJsonObject().get("expires").getAsLong() < now) {
                it.remove();
            }
        }
        return codes;
    }

    private static File codesFile() throws BmobException {
        return BmobStore.sessionFile("sms_codes.json");
    }
}
