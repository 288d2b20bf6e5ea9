/*
 * Default sweeper whose hooks do nothing, so a channel built with it never cancels calls.
 */
package common.network.channel.sweeper

import common.network.channel.Channel

object NoOpSweeper: Sweeper {
    override fun attach(channel: Channel) {

    }

    override fun beforeExecute() {

    }

    override fun afterExecute() {

    }
}
