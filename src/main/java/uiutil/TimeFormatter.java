/*
 * Formats durations, dates and counts for display. Negative input is clamped to zero, and a
 * missing date becomes an empty string.
 */
package uiutil;

import java.util.Locale;

public final class TimeFormatter {

    /**
     * For example, 3,725,000 ms is 3725 s, giving 1:02:05. 65,000 ms has no hours and gives 01:05.
     * Sub-second remainders are dropped.
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    /**
     * Non-positive timestamps and formatting errors both give an empty string. Dates use the
     * default locale's medium style.
     */
    public static String formatDate(long timestamp) {
        if (timestamp <= 0L) {
            return "";
        }
        try {
            return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM)
                    .format(new java.util.Date(timestamp));
        } catch (Exception throwable) {
            return "";
        }
    }

    public static String formatCount(int count) {
        return String.valueOf(Math.max(0, count));
    }
}
