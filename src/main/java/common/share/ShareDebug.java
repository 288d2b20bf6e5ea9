/*
 * Holds a global, mutable debug switch that starts off.
 */
package common.share;

/**
 * Debug开关
 *
 */
public class ShareDebug {
    public static boolean DEBUG = false;
}
