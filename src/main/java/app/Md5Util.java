package app;

import com.torbedor.read.welriria.PvLOG;

import java.security.MessageDigest;

public class Md5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final String md5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            instance.update(str.getBytes());
            return toHex(instance.digest()).toLowerCase();
        } catch (Exception e9) {
            PvLOG.logError("log", e9.getMessage());
            // Any failure, including null input, returns an empty string.
            return "";
        }
    }

    private static final String toHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (int i7 = 0; i7 < bArr.length; i7++) {
            char[] cArr = HEX_DIGITS;
            // Writes the high nibble, then the low nibble. The masks stop sign extension, so byte
            // -1 gives FF.
            sb.append(cArr[(bArr[i7] & 240) >>> 4]);
            sb.append(cArr[bArr[i7] & 15]);
        }
        return sb.toString();
    }
}
