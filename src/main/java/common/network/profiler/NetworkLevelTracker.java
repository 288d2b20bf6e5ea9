/*
 * Holds the current network level. Setting it to BAD switches every channel in DispatcherHolder to
 * its secondary limit, and any other level switches them to their primary limit. The limits are
 * applied again on every call, even when the level has not changed.
 */
package common.network.profiler;

import common.network.channel.Channel;
import common.network.channel.DispatcherHolder;

import java.util.concurrent.atomic.AtomicReference;

public class NetworkLevelTracker {
    private static AtomicReference<NetworkLevel> level = new AtomicReference<>(NetworkLevel.NORMAL);

    public static void setLevel(NetworkLevel level) {
        NetworkLevelTracker.level.set(level);
        if (level == NetworkLevel.BAD)
            for (Channel channel : DispatcherHolder.channels) {
                channel.applySecondaryLimit();
            }
        else for (Channel channel : DispatcherHolder.channels) {
            channel.applyPrimaryLimit();
        }
    }

    public static NetworkLevel getLevel() {
        return level.get();
    }
}
