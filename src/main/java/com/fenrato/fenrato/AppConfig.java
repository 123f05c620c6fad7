/*
 * Holds app-wide compile-time constants, which Java copies into each caller's compiled code, so
 * changing a value means rebuilding the code that uses it.
 */
package com.fenrato.fenrato;

public class AppConfig {
    public static final int MIN_HEAP_SIZE = 8 * 1024 * 1024;

    public static final float TARGET_HEAP_UTILIZATION = 0.75f;

    public static final int SDCARD_SPACE_UNVALIABLE = 100;

    public static final int SD_AVAIABLE_SIZE = 100;

    public static final String APP_VERSION = "1.4";

    public static final boolean IS_TEST = false;

    public static final boolean IS_DEBUG = false;

    //请求超时时间
    public static final int CONNECT_TIME_OUT = 9000;

}
