package com.zk.chameleon.channel.utils;

public class TimeUtil {
    /** Seconds since the epoch. */
    public static String unixTimeString() {
        // Integer division truncates, so 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
