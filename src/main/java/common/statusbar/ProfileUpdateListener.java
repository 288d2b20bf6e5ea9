package common.statusbar;

/**
 * Implemented by activities that want a tinted status bar; the base activities read both values
 * when they set up the window and again when the tint is reapplied.
 */
public interface ProfileUpdateListener {
    /**
     * Colour resource painted behind the status bar; 0 falls back to the default tint.
     */
    int getBackgroundColorRes();

    /**
     * True when that colour is light, so the status bar icons are drawn dark.
     */
    boolean isLightBackground();
}
