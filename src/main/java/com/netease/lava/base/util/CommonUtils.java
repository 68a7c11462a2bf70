package com.netease.lava.base.util;

/**
 * Small numeric helpers shared by the video classes.
 */
public class CommonUtils {

    /**
     * The int's 32 bits read as an unsigned value, e.g. 0x80FF0000 gives 2164195328.
     */
    public static long intToUnsignedLong(int value) {
        return value & 0xFFFFFFFFL;
    }
}
