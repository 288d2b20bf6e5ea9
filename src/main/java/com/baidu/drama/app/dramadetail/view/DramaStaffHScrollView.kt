/*
 * Shows a drama's staff as a horizontal strip with a title and a count label. The view hides
 * itself when there is no data. The adapter is built on the first setData and refreshed on later
 * calls, showing up to 20 staff plus a trailing "more" cell. Tapping a staff cell launches that
 * person's scheme command, while the count label or the more cell opens StaffListDialog. The
 * constructor subscribes the view to EventBus for follow-state updates, so the owner must call
 * onDestroy to unsubscribe.
 */
package com.baidu.drama.app.dramadetail.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger
import com.baidu.drama.app.dramadetail.model.StaffItem
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.drama.app.dramadetail.view.staff.EmptyViewHolder
import com.baidu.drama.app.dramadetail.view.staff.StaffLabelViewHolder
import com.baidu.drama.app.popular.entity.PopularCommand
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.adapter.AdapterBuilder
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayTraceInstrument
import com.pridatec.view.CommentUnderLineTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Instrumented
class DramaStaffHScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Passed to the logger on each event and to view holders when they are created, so set it
     * before setData to cover the first holders.
     */
    private var logProvider: PageInfoProvider? = null

    private var titleView: CommentUnderLineTextView? = null
    private var recyclerView: RecyclerView? = null
    private var staffList: StaffList? = null
    private var adapter: BaseRecyclerAdapter<Any>? = null
    private var numView: TextView? = null
    private var moreView: ImageView? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Created lazily on the first showPanel and reused afterwards.
     */
    private var panel: StaffListDialog? = null
    private var dramaId = ""

    /**
     * Registration happens here, so every instance is subscribed from construction.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflateView(inflater)
        initViews()
    }

    private fun inflateView(inflater: LayoutInflater): View {
        // With a non-null root and attachToRoot left true, the layout's children are added to this
        // RelativeLayout and the root itself is returned.
        return inflater.inflate(R.layout.view_staff_scroll_list, this)
    }

    private fun initViews() {
        titleView = findViewById<CommentUnderLineTextView>(R.id.staff_title)
        numView = findViewById<TextView>(R.id.staff_num)
        recyclerView = findViewById<RecyclerView>(R.id.hscroll_recycler)
        recyclerView?.setHasFixedSize(true)
        moreView?.setOnClickListener(this)
        numView?.setOnClickListener(this)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        register()
    }

    fun setLogProvider(logProvider: PageInfoProvider) {
        this.logProvider = logProvider
    }

    fun setData(staffList: StaffList?, dramaId: String) {
        // An empty or null list hides the view and returns before dramaId or staffList change, so
        // the adapter keeps its earlier items.
        if ((staffList?.staffs?.size ?: 0) <= 0) {
            visibility = View.GONE
            return
        }
        this.dramaId = dramaId
        visibility = View.VISIBLE
        titleView?.setText(numView?.context?.getString(R.string.drama_staff_list))
        val str = numView?.context?.getString(R.string.drama_staff_num) ?: ""
        // The label gets the full staff count, not the at-most-20 shown; for example, 25 staff
        // shows 25.
        numView?.text = String.format(str, staffList?.staffs?.size ?: 0)
        this.staffList = staffList
        if (adapter == null) {
            // Cannot be null here, because the guard above returned for empty or null data.
            initAdapter(this.staffList!!)
        } else {
            setDataList(this.staffList)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * For 25 staff this gives 20 StaffItems plus one PopularCommand (21 rows); exactly 20 gives no
     * extra cell.
     */
    private fun setDataList(staffList: StaffList?) {
        val dataList = ArrayList<Any>()
        var needMore = false
        staffList?.staffs?.apply {
            for (item in this) {
                if (dataList.size < 20) {
                    dataList.add(item)
                } else {
                    needMore = true
                }
            }
        }
        if (needMore) {
            dataList.add(PopularCommand(true))
        }
        adapter?.setItems(dataList)
    }

    private fun initAdapter(staffList: StaffList) {
        // Two row types: StaffItem rows use StaffLabelViewHolder, and the PopularCommand row uses
        // EmptyViewHolder.
        adapter = AdapterBuilder.create(context).register(StaffItem::class.java, R.layout.drama_detail_staff_item, StaffLabelViewHolder::class.java).register(PopularCommand::class.java, R.layout.drama_detail_staff_more_view, EmptyViewHolder::class.java).build()
        adapter?.setViewHolderListener(object : BaseRecyclerAdapter.ViewHolderListener {
            // Hands each holder the logProvider and dramaId current when the holder is created.
            override fun onCreate(viewHolder: BaseViewHolder<*>?, parent: ViewGroup?, viewType: Int) {
                val holder = viewHolder
                if (holder is StaffLabelViewHolder) {
                    holder.setDramaInfo(logProvider, dramaId)
                }
            }

            // Runs on every bind, so a staff cell scrolled back into view logs another show event.
            override fun onBind(holder: BaseViewHolder<*>?, position: Int, model: Any?) {
                val item = model
                if (item is StaffItem) {
                    DramaDetailLogger.logSingleActorShow(logProvider, dramaId, item)
                }
            }
        })
        adapter?.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, viewHolder: BaseViewHolder<*>?, position: Int) {
                handleItemClick(recyclerView?.context, adapter?.getItem(position), position)
            }
        })
        // Items are set before the adapter is attached to the RecyclerView.
        setDataList(staffList)
        recyclerView?.adapter = adapter
    }

    /**
     * Header clicks log view-all with false; the in-list more cell logs true in handleItemClick.
     */
    override fun onClick(v: View?) {
        XrayTraceInstrument.enterViewOnClick(this, v)
        when (v) {
            moreView, numView -> {
                showPanel()
                DramaDetailLogger.logViewAll(logProvider, dramaId, false)
            }
        }
        XrayTraceInstrument.exitViewOnClick()
    }

    private fun handleItemClick(context: Context?, item: Any?, position: Int) {
        if (item is StaffItem) {
            DramaDetailLogger.logSingleActorClick(logProvider, dramaId, item)
            val data = Bundle()
            // A value of 1 is cleared and its row redrawn. The "channel" extra is only added when
            // no marker was set.
            if (item.dynamicUpdate == 1) {
                item.dynamicUpdate = 0
                adapter?.notifyItemChanged(position)
            } else {
                data.putString("channel", "")
            }
            val itemCount = adapter?.itemCount ?: 0
            // Also clears the marker on any other row with the same id; an itemCount of 0 gives
            // the empty range 0..-1.
            for (i in 0..itemCount - 1) {
                val rowItem = adapter?.getItem(i)
                if (rowItem is StaffItem) {
                    if (rowItem.id == item.id && rowItem.dynamicUpdate == 1) {
                        rowItem.dynamicUpdate = 0
                        adapter?.notifyItemChanged(i)
                    }
                }
            }
            // cmd is null when the item has no userInfo and is passed on unchanged.
            val cmd = item.userInfo?.cmd
            SchemeLauncher.launchSchemeWithExtras(context, cmd, data)
        } else if (item is PopularCommand) {
            showPanel()
            DramaDetailLogger.logViewAll(logProvider, dramaId, true)
        }
    }

    /**
     * Needs staffList from a successful setData. The view's context must be a FragmentActivity for
     * the cast below. Each call passes the current list and page info to the single reused dialog.
     */
    private fun showPanel() {
        if (staffList == null) {
            return
        }
        if (panel == null) {
            panel = StaffListDialog()
            panel?.setListHeightRatio(0.9f)
        }
        if (panel == null) {
            return
        }
        panel?.setStaffEntity(staffList!!)
        panel?.initPageInfo(logProvider, "episode_panel", dramaId)
        panel?.show((context as FragmentActivity).supportFragmentManager, "")
        panel?.setDismissListener(object : StaffListDialog.DismissListener {
            override fun onDismiss() {
                // Redraws the strip after the panel closes.
                adapter?.notifyDataSetChanged()
            }

        })
    }

    /**
     * Finds staff whose userInfo.uk equals the event id and sets their followInfo.isFans to
     * detailParam.enabled. Only rows whose value actually changes are redrawn.
     */
    private fun updateItemState(detailParam: DetailParam) {
        // Events that arrive while the panel's dialog is showing are dropped rather than queued.
        if (panel != null && panel?.getDialog()?.isShowing == true) {
            return
        }
        if (detailParam.type == 1) {
            if (TextUtils.isEmpty(detailParam.id)) return
            (staffList?.staffs as ArrayList<StaffItem>?)?.apply {
                val staffSize = this.size
                for (i in 0..staffSize - 1) {
                    val item = this.get(i)
                    val userInfo = item.userInfo
                    if (userInfo != null) {
                        if (userInfo.followInfo != null && userInfo.uk == detailParam.id) {
                            if (userInfo.followInfo?.isFans != detailParam.enabled) {
                                userInfo.followInfo?.isFans = detailParam.enabled
                                adapter?.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread, where adapter notifications must run. Null events and any type
     * other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusArrive(detailParam: DetailParam?) {
        if (detailParam == null) {
            return
        }
        if (detailParam.type == 1) {
            updateItemState(detailParam)
        }
    }

    /**
     * The isRegistered check keeps repeated calls from registering twice, which EventBus would
     * reject.
     */
    fun register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Must be called by the owner; otherwise the default EventBus keeps a reference to this view.
     */
    fun onDestroy() {
        unregister()
    }

    companion object {

    }
}
