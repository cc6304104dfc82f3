/*
 * Turns a past moment into a short Chinese "time ago" label by measuring the milliseconds up to
 * now and picking a unit from fixed thresholds; parseTimeAgo parses a text timestamp first.
 */
package com.example.threelibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeTime {
    public static String parseTimeAgo(String inputTime) throws ParseException {
        // SimpleDateFormat ignores the letter count for numbers when parsing, so both 5:7 and
        // 05:07 are accepted for minutes and seconds.
        return toTimeAgo(new SimpleDateFormat("yyyy-MM-dd HH:m:s").parse(inputTime));
    }

    public static String toTimeAgo(Date previousDate) {
        long duration = new Date().getTime() - previousDate.getTime();
        // Each count is clamped to at least 1, so a future date, whose duration is negative, reads
        // as 1 second ago.
        if (duration < 60000) {
            long seconds = toSeconds(duration);
            return (seconds > 0 ? seconds : 1) + "秒前";
        } else if (duration < 2700000) {
            long minutes = toMinutes(duration);
            return (minutes > 0 ? minutes : 1) + "分钟前";
        } else if (duration < 86400000L) {
            long hours = toHours(duration);
            return (hours > 0 ? hours : 1) + "小时前";
        } else if (duration < 172800000) {
            return "昨天";
        } else if (duration < 2592000000L) {
            long days = toDays(duration);
            return (days > 0 ? days : 1) + "天前";
        } else if (duration < 29030400000L) {
            long months = toMonths(duration);
            return (months > 0 ? months : 1) + "月前";
        } else {
            long years = toYears(duration);
            return (years > 0 ? years : 1) + "年前";
        }
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }
}
