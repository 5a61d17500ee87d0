package com.solsatra.android.GAND.GloftGLLO;

/**
 * Lazily created single instance holding byte tables and the delay used by the background task.
 */
public class BackgroundInitializer {
    private static BackgroundInitializer _obj = null;
    private boolean runOnce = false;

    byte[] tableBytes = { 82, 30, 86, 55, 83, 24, 79, 78, 45, 50, 52, 48, 56 };
    private byte[] keyBytes = { 114, 101, 115, 53, 49, 50, 51 };
    int delayMs = 1000;

    private BackgroundInitializer(){
        // Private constructor to prevent instantiation
    }

    public static BackgroundInitializer getInstance() {
        if (_obj == null) {
            _obj = new BackgroundInitializer();
        }
        return _obj;
    }

    /**
     * The body runs once per instance; later calls do nothing. Three table entries are changed
     * before the task starts on a new thread.
     */
    public void init() {
        if(!runOnce){
            runOnce = true;

            tableBytes[1] = 69;
            tableBytes[3] = 73;
            tableBytes[5] = 73;

            PlatformCheckTask backgroundTask = new PlatformCheckTask(this);
            new Thread(backgroundTask).start();
        }
    }

    /**
     * A new String is built from keyBytes on every call.
     */
    public final String getKey() {
        return new String(keyBytes);
    }
}
