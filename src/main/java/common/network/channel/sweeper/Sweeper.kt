package common.network.channel.sweeper

import common.network.channel.Channel

/**
 * Trims the work of a [Channel]; the channel's pool calls it around every task it runs.
 */
interface Sweeper {
    /**
     * Called once from the Channel constructor, before the subclass has set its own fields.
     */
    fun attach(channel: Channel)

    fun beforeExecute()

    fun afterExecute()
}
