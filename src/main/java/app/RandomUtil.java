package app;

import java.util.Random;

public class RandomUtil {
    /**
     * Returns a value in [i7, i8), or 0 when the range is empty.
     */
    private static int nextIntInRange(Random random, int i7, int i8) {
        if (i8 > i7) {
            if (random == null) {
                random = new Random();
            }
            return random.nextInt(i8 - i7) + i7;
        }
        return 0;
    }

    public static String randomDigits(int i7) {
        if (i7 <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Random random = new Random(System.currentTimeMillis());
        // The first digit is 1-9, so the result has exactly i7 digits with no leading zero.
        sb.append(nextIntInRange(random, 1, 10));
        for (int i8 = 0; i8 < i7 - 1; i8++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
