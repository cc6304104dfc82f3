/*
 * Checks the relative time labels and timestamp formatting against the real clock. Each bucket
 * case builds a date that far before the current moment and compares the label. formatTimestamp is
 * expected to accept a seconds or a milliseconds value for the same instant and to reject text
 * that is not a number.
 */
package com.example.threelibrary.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;

/** The "time ago" text under posts: TimeUtils.formatTimestamp then RelativeTime.parseTimeAgo. */
public class TimeDisplayTest {
    private static String ago(long millis) {
        // The date is taken from the clock at call time, so an offset such as 30_500 lands 30.5 s
        // back and still reads 30秒前 while the check runs within half a second.
        return RelativeTime.toTimeAgo(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void relativeTimeBuckets() {
        assertEquals("30秒前", ago(30_500));
        // A date 5 s in the future still reads 1秒前, so the label never shows zero or negative
        // seconds.
        assertEquals("1秒前", ago(-5_000));
        assertEquals("10分钟前", ago(10 * 60_000 + 500));
        // Fifty minutes already reads 1小时前, so the minute labels stop short of a full hour.
        assertEquals("1小时前", ago(50 * 60_000));
        assertEquals("5小时前", ago(5 * 3_600_000L + 500));
        // Thirty hours back reads 昨天 rather than an hour count.
        assertEquals("昨天", ago(30 * 3_600_000L));
        assertEquals("3天前", ago(3 * 86_400_000L + 500));
        assertEquals("2月前", ago(61 * 86_400_000L));
        assertEquals("2年前", ago(800 * 86_400_000L));
    }

    @Test
    public void secondsAndMillisecondTimestampsGiveTheSameDate() throws Exception {
        // now is rounded down to a whole second so that dividing by 1000 loses nothing and both
        // inputs below name the same instant; it sits two days and one minute back.
        long now = System.currentTimeMillis() / 1000 * 1000 - 2 * 86_400_000L - 60_000;
        String fromMillis = TimeUtils.formatTimestamp(Long.toString(now));
        assertEquals(fromMillis, TimeUtils.formatTimestamp(Long.toString(now / 1000)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), fromMillis);
        assertEquals("2天前", RelativeTime.parseTimeAgo(fromMillis));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericTimestampIsRejected() {
        TimeUtils.formatTimestamp("abc");
    }

    @Test
    public void playerTimeKeepsMinutesPastAnHour() {
        assertEquals("00:07", TimeUtils.formatSeconds(7));
        // 3725 s is 62 min 5 s; minutes are not carried into hours.
        assertEquals("62:05", TimeUtils.formatSeconds(3725));
    }
}
