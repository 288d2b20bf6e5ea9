/*
 * Loads the native inet library when the class loads and declares its native ping call.
 */
package common.network;

public class Inet {
    static {
        System.loadLibrary("inet");
    }
    public static long pingResult = -1;

    public static native long ping4(int ip, int ttl, short send_bytes);
}
