/*
 * Describes the current page and the page before it, with a source, and offers two factories.
 * create builds a fixed value in which every part except page defaults to an empty string. copyOf
 * reads the five properties of any provider once, so the copy keeps those values even if the
 * original's getters later return different ones.
 */
package com.baidu.drama.app.applog

interface PageInfoProvider {
    val page: String
    val subpage: String
    val prepage: String
    val presubpage: String
    val source: String

    companion object {

        fun create(
                page: String,
                subPage: String = "",
                prePage: String = "",
                preSubpage: String = "",
                source: String = ""
        ): PageInfoProvider {
            return PageInfoValue(page, subPage, prePage, preSubpage, source)
        }

        /**
         * run makes the provider's properties the receiver, so page and the other arguments are
         * read from srcProvider.
         */
        fun copyOf(srcProvider: PageInfoProvider): PageInfoProvider {
            return srcProvider.run {
                PageInfoCopy(page, subpage, prepage, presubpage, source)
            }
        }

        private class PageInfoValue(override val page: String,
                                    override val subpage: String,
                                    override val prepage: String,
                                    override val presubpage: String,
                                    override val source: String) : PageInfoProvider


        private class PageInfoCopy(override val page: String,
                                   override val subpage: String,
                                   override val prepage: String,
                                   override val presubpage: String,
                                   override val source: String) : PageInfoProvider
    }
}
