/*
 * Bridges RecyclerView's adapter callbacks to PageHolder pages backed by a list of models. Each
 * RecyclerView callback is routed through an open hook that casts the ViewHolder to PageHolder, so
 * newHolder must return one. An optional PageAdapterListener is told after each holder is created
 * and after each successful bind; PageSelector installs itself this way.
 */
package com.baidu.minivideo.widget.pager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.ViewType

abstract class PageAdapter<T : ViewType>(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * A null list reads as zero items. setItems only swaps the reference and sends RecyclerView no
     * change notification, so a refresh has to be requested separately.
     */
    private var items: List<T>? = null
    private var listener: PageAdapterListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The unchecked cast throws ClassCastException if a holder not produced by newHolder
        // reaches this point.
        bindHolder(holder as PageHolder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        recycleHolder(holder as PageHolder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        attachHolder(holder as PageHolder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        detachHolder(holder as PageHolder)
    }

    abstract fun newHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): PageHolder
    fun setListener(listener: PageAdapterListener?) {
        this.listener = listener
    }

    fun setItems(items: List<T>?) {
        this.items = items
    }

    open fun createHolder(parent: ViewGroup, viewType: Int): PageHolder {
        // The inflater is created once, in init, from the constructor context.
        val holder = newHolder(inflater, parent, viewType)
        if (listener != null) {
            listener!!.onCreate(holder, parent, viewType)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    open fun bindHolder(holder: PageHolder, position: Int) {
        if (items != null) {
            // The holder binds before the listener hears about it. position must lie within items,
            // because direct indexing throws on an out-of-range value.
            holder.bindPage(position, items!![position])
            if (listener != null) {
                listener!!.onBind(holder, position, items!![position])
            }
        }
    }

    open fun attachHolder(holder: PageHolder) {
        holder.onRelease()
    }

    open fun detachHolder(holder: PageHolder) {
        holder.onAttach()
    }

    open fun recycleHolder(holder: PageHolder) {
        holder.onDetach()
    }

    fun getItem(position: Int): ViewType? {
        // Unlike bindHolder, this returns null for an out-of-range position instead of throwing;
        // for example, position 5 on a 3-item list gives null.
        return if (items == null) null else items!!.getOrNull(position)
    }

    interface PageAdapterListener {
        fun onCreate(holder: PageHolder, parent: ViewGroup, viewType: Int)
        fun onBind(holder: PageHolder, position: Int, pageModel: ViewType)
    }

    /**
     * This runs after the property initializers, so inflater is set before any holder can be
     * created.
     */
    init {
        inflater = LayoutInflater.from(this.context)
    }
}
