/*
 * Formats times, percentages and byte counts as display text. Numbers use the US locale, except
 * formatProgress, whose outer pattern uses the default locale.
 */
package com.mivorio.dev86290.app221258;

import java.util.Locale;

/**
 * Text for play times, percentages and download sizes.
 */
final class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatUtils() {
    }

    /** 75000 ms gives "1:15", 3725000 ms "1:02:05". */
    static String formatMillis(int millis) {
        // Integer division drops leftover milliseconds: 75999 ms still shows "1:15".
        return formatSeconds(millis / 1000);
    }

    /** 75 s gives "1:15", 3725 s "1:02:05". */
    static String formatSeconds(int seconds) {
        // Negative input shows as "0:00". For 3725 s: 3725 / 3600 = 1 hour, 62 % 60 = 2 minutes
        // and 3725 % 60 = 5 seconds, giving "1:02:05".
        int s = Math.max(seconds, 0);
        int hours = s / 3600;
        int minutes = (s / 60) % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, s % 60);
    }

    /** Position 30 s of 120 s gives "25%". */
    static String formatPercent(int positionSeconds, int durationSeconds) {
        // 100L keeps the product in long so large positions don't overflow int. A duration of zero
        // or less gives "0%", and 150 of 120 gives "125%".
        int percent = durationSeconds > 0 ? (int) (100L * positionSeconds / durationSeconds) : 0;
        return percent + "%";
    }

    /**
     * A byte count in the largest unit that keeps the value at 1 or more, formatted with a
     * pattern taking the value (double) and the unit: 1536 with "%.1f %s" gives "1.5 KB".
     */
    static String formatSize(long bytes, String format) {
        double value = bytes;
        int unit = 0;
        // 1536 passes once to give 1.5 with unit KB, while 1023 stays "1023.0 B". Scaling stops at
        // TB, so 2^50 bytes shows "1024.0 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, format, value, UNITS[unit]);
    }

    /** Downloaded and total sizes put into a pattern that takes both as strings. */
    static String formatProgress(long progress, long total, String format) {
        return String.format(format, formatSize(progress, "%.1f %s"), formatSize(total, "%.1f %s"));
    }

    /** A byte count as a ProgressBar value, capped at the int range. */
    static int toProgressValue(long bytes) {
        // Values above Integer.MAX_VALUE are capped at it; negative values pass through unchanged.
        return (int) Math.min(bytes, Integer.MAX_VALUE);
    }
}
