/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if hashing
 * fails, for example on null input.
 */
package app;

import com.torbedor.read.welriria.PvLOG;

import java.security.MessageDigest;

public class Md5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final String md5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            messageDigest.update(input.getBytes());
            return toHex(messageDigest.digest()).toLowerCase();
        } catch (Exception e) {
            PvLOG.logError("log", e.getMessage());
            return "";
        }
    }

    private static final String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: byte 0xAB gives A and then B, which md5 lowercases to ab.
            sb.append(HEX_DIGITS[(bytes[i] & 240) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 15]);
        }
        return sb.toString();
    }
}
