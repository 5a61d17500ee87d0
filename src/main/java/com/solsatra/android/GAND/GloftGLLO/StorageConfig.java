package com.solsatra.android.GAND.GloftGLLO;

/**
 * Storage defaults. downloadPath starts and ends with a slash.
 */
public final class StorageConfig {
    public static boolean useExternalStorage = false;
    public static String downloadPath = "/Android/data/com.solsatra.android/files/download/";
}
