/*
 * Formats a second count as mm:ss and a numeric epoch timestamp string as local yyyy-MM-dd
 * HH:mm:ss.
 */
package com.example.threelibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    // 将数字改变为时间
    public static String formatSeconds(int time) {
        // Minutes are not wrapped into hours, so 3725 gives "62:05".
        int m = time / 60;
        int s = time % 60;
        String mStr = "";
        String sStr = "";
        if (m < 10) {
            mStr = "0" + m;
        } else {
            mStr = "" + m;
        }
        if (s < 10) {
            sStr = mStr + ":" + "0" + s;
        } else {
            sStr = mStr + ":" + s;
        }
        return sStr;
    }


    public static String formatTimestamp(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Long timestampAsLong = new Long(s);
        // A string shorter than 13 characters is taken as seconds and scaled to milliseconds;
        // non-numeric text throws NumberFormatException.
        if(s.length()<13){
            // 当时间戳不足13位，先乘一个1000变成毫秒
            timestampAsLong = timestampAsLong*1000;
        }

        return sdf.format(new Date(timestampAsLong));
    }
}
