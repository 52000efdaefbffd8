package app;

import java.util.Random;

public class RandomUtil {
    /**
     * Returns a value in [min, max), or 0 when the range is empty.
     */
    private static int nextIntInRange(Random random, int min, int max) {
        if (max > min) {
            if (random == null) {
                random = new Random();
            }
            return random.nextInt(max - min) + min;
        }
        return 0;
    }

    public static String randomDigits(int length) {
        if (length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Random random = new Random(System.currentTimeMillis());
        // The first digit is 1-9, so the result has exactly length digits with no leading zero.
        sb.append(nextIntInRange(random, 1, 10));
        for (int i = 0; i < length - 1; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
