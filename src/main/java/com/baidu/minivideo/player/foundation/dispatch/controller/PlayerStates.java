/*
 * Static helpers that classify a provider's integer state code. Each helper treats a null provider
 * as not being in the queried state, so callers need no null check.
 */
package com.baidu.minivideo.player.foundation.dispatch.controller;

public class PlayerStates {

    public static boolean isActive(PlayerStateProvider provider) {
        if (provider == null) {
            return false;
        }
        // Only -1, 0, 1 and 6 count as inactive. Any other code therefore makes this true,
        // including the codes 2, 7 and 8 that isPaused accepts and the code 5 that isCompleted
        // accepts, so a paused or completed player is also active.
        switch (provider.getCurrentState()) {
            case -1:
            case 0:
            case 1:
            case 6:
                return false;
            default:
                break;
        }
        return true;
    }

    public static boolean isIdle(PlayerStateProvider provider) {
        return provider != null && provider.getCurrentState() == 0;
    }

    public static boolean isPreparing(PlayerStateProvider provider) {
        return provider != null && provider.getCurrentState() == 1;
    }

    public static boolean isPaused(PlayerStateProvider provider) {
        if (provider == null) {
            return false;
        }
        switch (provider.getCurrentState()) {
            case 2:
            case 7:
            case 8:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean isError(PlayerStateProvider provider) {
        return provider != null && provider.getCurrentState() == -1;
    }

    public static boolean isCompleted(PlayerStateProvider provider) {
        return provider != null && provider.getCurrentState() == 5;
    }

    /**
     * A null provider and a negative position both give 0. For example, -1 becomes 0, while 1200
     * stays 1200.
     */
    public static int getSafePosition(PlayerStateProvider provider) {
        int position = provider != null ? provider.getCurrentPosition() : -1;
        if (position < 0) {
            position = 0;
        }
        return position;
    }
}
