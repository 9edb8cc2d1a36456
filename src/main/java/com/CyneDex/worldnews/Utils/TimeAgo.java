package com.CyneDex.worldnews.Utils;

public class TimeAgo {
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago the given moment was, as the feed shows it. A moment in the future counts as
     * just now.
     */
    public static String getTimeAgo(long timeInMillis) {
        long diff = System.currentTimeMillis() - timeInMillis;
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < 2 * MINUTE) {
            return "a minute ago";
        } else if (diff < HOUR) {
            return diff / MINUTE + " minutes ago";
        } else if (diff < 2 * HOUR) {
            return "an hour ago";
        } else if (diff < DAY) {
            return diff / HOUR + " hours ago";
        } else if (diff < 2 * DAY) {
            return "yesterday";
        }
        return diff / DAY + " days ago";
    }
}
