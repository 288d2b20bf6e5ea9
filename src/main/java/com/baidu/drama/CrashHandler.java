package com.baidu.drama;

/**
 * Installs the framework's process-wide crash handler for the app.
 */
public final class CrashHandler {

    private CrashHandler() {
    }

    /**
     * Installs the handler, which needs the application instance, then runs onReady, so that
     * anything that wraps the default handler (Xray) is set up after it.
     */
    public static void installWhenReady(Runnable onReady) {
        com.baidu.hao123.framework.CrashHandler.getInstance();
        if (onReady != null) {
            onReady.run();
        }
    }
}
