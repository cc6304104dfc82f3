/*
 * Formats a millisecond duration as an optional day count followed by hh:mm:ss, or mm:ss when the
 * hour part is zero, and gives today's date as yyyy-MM-dd.
 */
package com.example.threelibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities related to time
 *
 */
public class TimeFormatter {
    /**
     * 格式化毫秒显示成 天 时:分：秒
     * @param timeCost
     * @return
     */
    public static String formatDuration(Long timeCost) {
        Integer mSecond = 1000;
        Integer mMinute = 1000 * 60;
        Integer mHour = 1000 * 60 * 60;
        Integer mDay = 1000 * 60 * 60 * 24;

        // Each unit is what remains once the larger ones are taken out, and leftover milliseconds
        // are dropped: 90061000 gives 1 day, 1 hour, 1 minute and 1 second, so "1天01:01:01".
        Long day =  timeCost / mDay;
        Long hour = (timeCost - day * mDay) / mHour;
        Long minute = (timeCost - day * mDay - hour * mHour) / mMinute;
        Long second = (timeCost - day * mDay - hour * mHour - minute * mMinute) / mSecond;

        StringBuffer sb = new StringBuffer();
        if(day > 0) {
            sb.append(day + "天");
        }
        // Hours are left out when zero, so 65000 gives "01:05", 0 gives "00:00" and exactly one
        // day gives "1天00:00".
        if(hour > 0) {
            if (hour<10) {
                sb.append("0"+hour + ":");
            }else {
                sb.append(hour + ":");
            }
        }
        if(minute > 0) {
            if (minute<10) {
                sb.append("0"+minute + ":");
            }else {
                sb.append(minute + ":");
            }

        }else {
            sb.append("00:");
        }
        if(second > 0){
            if (second<10) {
                sb.append("0"+second);
            }else {
                sb.append(""+second);
            }

        }else {
            sb.append("00");
        }
        return sb.toString();
    }

    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date =new Date(System.currentTimeMillis());
        return formatter.format(date);
    }
}
