package app;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    /**
     * A new SimpleDateFormat per call keeps these methods usable from any thread. Output uses the
     * default zone and locale.
     */
    public static final String formatTime(long j9) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(j9));
    }

    public static final String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static final String formatDate(long j9) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(j9));
    }

    public static final String formatDateTime(long j9) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(j9));
    }

    public static int dayOfYear(long j9) {
        // java.time needs API 26, so older releases get 0.
        if (Build.VERSION.SDK_INT >= 26) {
            return Instant.ofEpochMilli(j9).atZone(ZoneId.systemDefault()).toLocalDate().getDayOfYear();
        }
        return 0;
    }

    /**
     * Calendar-day difference, j9 minus j10, in local days. Jan 1 against the previous Dec 31 gives 1.
     */
    public static int dayDifference(long j9, long j10) {
        return (int) (epochDay(j9) - epochDay(j10));
    }

    public static boolean isSameDay(long j9, long j10) {
        long j11 = j9 - j10;
        // The 24-hour window is a quick pre-check. epochDay then compares local calendar days.
        if (j11 < 86400000 && j11 > -86400000 && epochDay(j9) == epochDay(j10)) {
            return true;
        }
        return false;
    }

    public static long epochDay(long j9) {
        // Adds the zone offset at that instant before dividing, so days start at local midnight.
        // Under UTC+8, 16:00 UTC falls on the next day.
        return (j9 + TimeZone.getDefault().getOffset(j9)) / 86400000;
    }
}
