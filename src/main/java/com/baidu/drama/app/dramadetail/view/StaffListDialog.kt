/*
 * Shows a bottom dialog with a vertical list of staff items, each bound by StaffFollowViewHolder,
 * and opens a staff member's page when a row is tapped. Callers configure it with
 * setListHeightRatio, setTitle, setStaffEntity and initPageInfo; values given before the view
 * exists are stored and applied in onCreateView, which builds the adapter through updateAdapter.
 * While its view exists it is registered on EventBus and rewrites a row's isFans when a type 1
 * DetailParam arrives for that row's uk. It also serves as its own PageInfoProvider for its logs,
 * copying page fields from the provider given to initPageInfo.
 */
package com.baidu.drama.app.dramadetail.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.drama.Application
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger
import com.baidu.drama.app.dramadetail.model.StaffItem
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.drama.app.dramadetail.view.staff.StaffFollowViewHolder
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.adapter.AdapterBuilder
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayTraceInstrument
import com.pridatec.view.CommentTouchView
import common.network.CommonParams
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Instrumented
class StaffListDialog : DialogFragment(), View.OnClickListener, PageInfoProvider {
    /**
     * Set in onCreate and cleared in onDestroy; setStaffEntity uses it to tell whether the
     * fragment has been created, and the adapter and dialog are built with it.
     */
    private var mContext: Context? = null
    private var rootView: View? = null
    private var commentLayout: CommentTouchView? = null
    private var blankView: View? = null
    private var titleView: TextView? = null
    private var hideButton: ImageView? = null
    private var scrollDownListener: CommentTouchView.ScrollDownListener? = null
    private var adapter: BaseRecyclerAdapter<Any>? = null
    private var dismissListener: DismissListener? = null
    private var staffRecyclerView: RecyclerView? = null

    private var layoutManager: LinearLayoutManager? = null

    private var pageInfo: PageInfoProvider? = null


    /**
     * Only initPageInfo changes these; a null provider leaves them empty.
     */
    override var page = ""
        private set
    override var subpage = ""
        private set
    override var prepage = ""
        private set
    override var presubpage = ""
        private set
    override var source = ""
        private set


    private var dramaId = ""

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Pixel height for the list container; 0 keeps the layout's own height.
     */
    private var listHeight: Int = 0
    private var staffEntity: StaffList? = null
    private var title: String? = null
    private var loc: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Points logging at the dialog itself; because initPageInfo copied the caller's page
        // fields into this dialog, logs still carry them even when initPageInfo ran before this
        // replaced the stored provider.
        pageInfo = this
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.drama_staff_list_dialog, container, false)
        commentLayout = rootView?.findViewById(R.id.comment_layout)
        blankView = rootView?.findViewById(R.id.blank_view)
        titleView = rootView?.findViewById(R.id.top_bar_title)
        hideButton = rootView?.findViewById(R.id.hide_btn)
        staffRecyclerView = rootView?.findViewById<RecyclerView>(R.id.staff_list)
        staffRecyclerView?.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        staffRecyclerView?.layoutManager = layoutManager

        //设置演员列表
        if (adapter != null) {
            // An adapter built for an earlier view is reattached to the new RecyclerView.
            staffRecyclerView?.adapter = adapter
        }
        // listHeight only takes effect here, so setListHeightRatio must be called before the view
        // is created.
        if (listHeight > 0) {
            val params = commentLayout?.layoutParams
            if (null != params) {
                params.height = listHeight
            }
            commentLayout?.layoutParams = params
        }
        if (!TextUtils.isEmpty(title)) {
            titleView?.text = title
        }
        initListeners()
        // Registration comes before updateAdapter and is undone in onDestroyView, so follow events
        // reach the dialog only while its view exists.
        register()
        updateAdapter()
        return rootView
    }

    /**
     * With no staff list nothing happens; the first call builds the adapter, later calls swap in
     * the new staffs and redraw every row.
     */
    private fun updateAdapter() {
        if (staffEntity != null) {
            if (adapter == null) {
                bindAdapter(staffEntity!!)
            } else {
                adapter?.setItems(staffEntity?.staffs as List<Any>?)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Example: a screen height of 2000 px and a ratio of 0.6 give a list height of 1200 px.
     */
    fun setListHeightRatio(ratio: Float) {
        listHeight = (CommonParams.getScreenHeight(Application.getInstance()) * ratio).toInt()
    }

    /**
     * Null or empty titles are ignored and the old one stays; before the view exists titleView is
     * null, so the title is only stored and onCreateView applies it.
     */
    fun setTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            titleView?.text = title
            this.title = title
        }
    }

    /**
     * Before onCreate mContext is null and the list is only stored; onCreateView binds it later.
     */
    fun setStaffEntity(staffEntity: StaffList) {
        this.staffEntity = staffEntity
        if (mContext != null) {
            updateAdapter()
        }
    }

    /**
     * Maps StaffItem to the vertical item layout. Each bind logs an actor exposure, so a row
     * scrolled back into view logs again, and hands the log context to the holder. If the
     * RecyclerView does not exist yet, onCreateView attaches the adapter later.
     */
    private fun bindAdapter(staffList: StaffList) {
        adapter = AdapterBuilder.create(mContext)
                .register(StaffItem::class.java, R.layout.drama_staff_vertical_item, StaffFollowViewHolder::class.java)
                .build()
        adapter?.setViewHolderListener(object : BaseRecyclerAdapter.ViewHolderListener {
            override fun onBind(holder: BaseViewHolder<*>?, position: Int, item: Any?) {
                if (item is StaffItem) {
                    DramaDetailLogger.logActorLoc(pageInfo, dramaId, (item), true)
                }
                if (holder is StaffFollowViewHolder) {
                    (holder as StaffFollowViewHolder).bindLogInfo(pageInfo, loc, dramaId)
                }
            }

            override fun onCreate(viewHolder: BaseViewHolder<*>?, parent: ViewGroup?, viewType: Int) {}
        })
        adapter?.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(v: View, vh: BaseViewHolder<*>?, position: Int) {
                if (adapter?.getItem(position) is StaffItem) {
                    onStaffClicked(v.context, adapter?.getItem(position) as StaffItem, position)
                }
            }
        })
        adapter?.setItems(staffList.staffs as List<Any>?)
        staffRecyclerView?.adapter = adapter
    }


    /**
     * Logs the click, then clears dynamicUpdate on the tapped row and on every other row with the
     * same id, redrawing each changed row; the channel extra is added only when the tapped row had
     * no flag. Example: rows 0 and 3 share an id and both have dynamicUpdate 1; tapping row 0
     * clears both and redraws rows 0 and 3. The user's cmd is then launched through
     * SchemeLauncher.
     */
    private fun onStaffClicked(context: Context, item: StaffItem, position: Int) {

        DramaDetailLogger.logActorLoc(pageInfo, dramaId, item, false)

        val extras = Bundle()
        if (item.dynamicUpdate == 1) {
            item.dynamicUpdate = 0
            adapter?.notifyItemChanged(position)

        } else {
            extras.putString("channel", "")
        }
        val count = adapter?.itemCount ?: 0
        for (i in 0..count - 1) {
            val rowItem = adapter?.getItem(i)
            if (rowItem is StaffItem) {
                if (rowItem.id == item.id) {
                    if (rowItem.dynamicUpdate == 1) {
                        rowItem.dynamicUpdate = 0
                        adapter?.notifyItemChanged(i)
                    }
                }
            }
        }
        SchemeLauncher.launchSchemeWithExtras(context, item.userInfo?.cmd, extras)
    }

    override fun onStart() {
        super.onStart()
        // Each time the dialog starts, its window is stretched to screen width, pinned to the
        // bottom, and kept from resizing for the keyboard.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                params.width = DisplayUtils.getScreenWidth(mContext)
                window.attributes = params
                window.setGravity(Gravity.BOTTOM)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // mContext is already set here because the fragment's onCreate runs before onCreateDialog.
        return Dialog(mContext!!, R.style.DramaStaffListDialogStyle)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {

        hideButton?.setOnClickListener(this)
        blankView?.setOnClickListener(this)
        // A downward scroll gesture reported by commentLayout calls onDestroyView directly, which
        // drops the dismiss listener and unregisters from EventBus.
        scrollDownListener = object : CommentTouchView.ScrollDownListener {
            override fun onScrollDown() {
                onDestroyView()
            }
        }
        commentLayout?.setOnSrollDownListener(scrollDownListener)
        // Tells commentLayout on every scroll whether the list sits at its top: false first, then
        // true once it can no longer scroll up.
        staffRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                commentLayout?.setIsListTop(false)
                if (staffRecyclerView != null && !staffRecyclerView!!.canScrollVertically(-1)) {
                    commentLayout?.setIsListTop(true)
                }
            }
        })
        // Returning true consumes the touch, so the blank area's click listener never fires; each
        // finger lift instead dismisses the dialog after 200 ms unless the fragment has been
        // detached by then.
        blankView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        blankView?.postDelayed({
                            if (!isDetached) {
                                dismiss()
                            }
                        }, 200)
                    }
                }
                return true
            }
        })
    }

    /**
     * Removes this instance from the manager before adding it again; an exception from either step
     * is printed and the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Skips events that are null, not type 1 or have an empty id, and a missing or empty list.
     * Every row whose uk equals the id and whose isFans differs takes the new value and is
     * redrawn; rows without user, uk or follow info are left alone. Example: the id matches row 2,
     * whose isFans is false, and enabled is true, so row 2 becomes true and is redrawn.
     */
    private fun updateFollowState(param: DetailParam?) {
        if (param == null || param?.type != 1 || TextUtils.isEmpty(param?.id)) {
            return
        }
        val list: List<StaffItem> = staffEntity?.staffs ?: return
        if (list == null || list.size <= 0) {
            return
        }
        for (i in 0..list.size - 1) {
            val userInfo: UserInfo = list.get(i).userInfo ?: continue
            if (userInfo.uk == null) {
                continue
            }
            if (userInfo.followInfo == null) {
                continue
            }
            if (userInfo.uk != param.id) {
                continue
            }
            if (userInfo.followInfo != null && userInfo.followInfo!!.isFans == param.enabled) {
                continue
            }
            userInfo.followInfo?.isFans = param.enabled
            adapter?.notifyItemChanged(i)
        }
    }

    /**
     * EventBus delivers on the main thread, so the adapter is changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusArrive(param: DetailParam?) {
        if (param == null) {
            return
        }
        if (param?.type == 1) {
            updateFollowState(param)
        }
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /**
     * The outside listener is told after the base dismissal, only while it is still set;
     * onDestroyView clears it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dismissListener != null) {
            dismissListener!!.onDismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissListener = null
        unregister()
    }

    override fun onDestroy() {
        super.onDestroy()
        mContext = null
    }

    /**
     * The Xray trace calls bracket the handling; only the hide button dismisses here.
     */
    override fun onClick(v: View?) {
        XrayTraceInstrument.enterViewOnClick(this, v)
        if (v == hideButton) {
            dismiss()
        }
        XrayTraceInstrument.exitViewOnClick()
    }

    /**
     * The check prevents a second registration when onCreateView runs again for the same instance.
     */
    fun register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)

        }
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }


    /**
     * Stores the log location and drama id passed on to rows, and copies the provider's page
     * fields into the dialog's own.
     */
    fun initPageInfo(pageInfo: PageInfoProvider?, loc: String, dramaId: String) {
        this.pageInfo = pageInfo;
        this.loc = loc;
        this.page = pageInfo?.page ?: ""
        this.subpage = pageInfo?.subpage ?: ""
        this.prepage = pageInfo?.prepage ?: ""
        this.presubpage = pageInfo?.presubpage ?: ""
        this.source = pageInfo?.source ?: ""
        this.dramaId = dramaId;
    }
}
