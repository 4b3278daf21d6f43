package com.xh.libcommon.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xh-io");
        t.setDaemon(true);
        return t;
    });

    /** Pool for network and disk work off the main thread. */
    public static ExecutorService io() {
        return IO;
    }
}
