package common.statusbar;

/**
 * Marker for activities that draw their own content under a transparent status bar; the base
 * activities lay the window out full screen for them.
 */
public interface StatusBarStyle {
}
