/*
 * Hashes any string to a fixed-length hexadecimal name that contains only 0-9 and a-f. If MD5 or
 * UTF-8 were unavailable, it falls back to the decimal String.hashCode, which may begin with a
 * minus sign.
 */
package net.cybelia.star.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns any string (e.g. a URL) into a name usable as a DiskLruCache key.
 */
public class MD5Utils {

    /**
     * @return the 32 lower-case hex digits of the MD5 of key (UTF-8), or the decimal hash code of
     * key if MD5 is not available
     */
    public static String hashKey(String key) {
        // A null key hashes the same as the empty string instead of throwing.
        if (key == null) {
            key = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xFF reads the signed byte as 0..255. A byte of -1 gives "ff", and
                // 10 gives "a", which is padded to "0a" below. Every byte thus takes exactly two
                // digits, so the 16 digest bytes give 32.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
