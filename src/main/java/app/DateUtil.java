/*
 * Formats epoch milliseconds and compares calendar days in the device's default time zone. A
 * formatter is created on each call, so no SimpleDateFormat instance is shared between threads.
 * Day comparisons go through epochDay, which shifts a timestamp by the local UTC offset before
 * dividing it into whole days.
 */
package app;

import android.os.Build;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static final String formatTime(long timeMillis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(timeMillis));
    }

    public static final String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static final String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));
    }

    public static final String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
    }

    public static int dayOfYear(long timeMillis) {
        // java.time needs API 26, so older devices get 0 rather than a day of the year.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Instant.ofEpochMilli(timeMillis).atZone(ZoneId.systemDefault()).toLocalDate().getDayOfYear();
        }
        return 0;
    }

    /**
     * Calendar-day difference, timeMillis minus otherTimeMillis, in local days. Jan 1 against the
     * previous Dec 31 gives 1.
     */
    public static int dayDifference(long timeMillis, long otherTimeMillis) {
        return (int) (epochDay(timeMillis) - epochDay(otherTimeMillis));
    }

    public static boolean isSameDay(long timeMillis, long otherTimeMillis) {
        long diff = timeMillis - otherTimeMillis;
        // The 24-hour window is only a quick filter and the epochDay match decides; for example,
        // 23:00 and 01:00 the next day are two hours apart but fail.
        if (diff < DateUtils.DAY_IN_MILLIS && diff > -DateUtils.DAY_IN_MILLIS && epochDay(timeMillis) == epochDay(otherTimeMillis)) {
            return true;
        }
        return false;
    }

    public static long epochDay(long timeMillis) {
        // Example at UTC+8: 57,600,000 ms (16:00 UTC on day 0) plus 28,800,000 gives 86,400,000,
        // which divides to local day 1, because it is already midnight of the next day locally.
        return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / DateUtils.DAY_IN_MILLIS;
    }
}
