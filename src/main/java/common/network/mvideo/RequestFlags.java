/*
 * Decodes the flags given to ApiClient.send; for example 5 means async with inline callbacks, and
 * bit 2 is not read here.
 */
package common.network.mvideo;

public final class RequestFlags {

    public static boolean isAsync(int flag) {
        return (flag & 1) > 0;
    }

    public static boolean isCallbackInline(int flag) {
        return (flag & 4) > 0;
    }

    public static boolean isStrictSign(int flag) {
        return (flag & 8) > 0;
    }

    public static boolean isLegacy(int flag) {
        return (flag & 0x10) > 0;
    }
}
