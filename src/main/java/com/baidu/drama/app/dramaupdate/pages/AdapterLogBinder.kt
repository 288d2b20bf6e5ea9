/*
 * Attaches page log info to every DramaUpdateProgressHolder once, when the adapter creates it;
 * other holder types are left alone.
 */
package com.baidu.drama.app.dramaupdate.pages

import android.view.ViewGroup
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.holder.DramaUpdateProgressHolder
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.drama.infrastructure.adapter.BaseViewHolder

class AdapterLogBinder(private val pageInfo: PageInfoProvider) : BaseRecyclerAdapter.ViewHolderListener {

    override fun onCreate(holder: BaseViewHolder<*>?, parent: ViewGroup?, viewType: Int) {
        if (holder is DramaUpdateProgressHolder) {
            holder.setLogProvider(pageInfo)
        }
    }

    /**
     * Nothing is needed per bind, because the page info is set once when the holder is created.
     */
    override fun onBind(holder: BaseViewHolder<*>?, position: Int, item: Any?) {
    }
}
