package com.baidu.drama.app.detail.view

import android.util.SparseArray

/**
 * This class is responsible for showing/hiding views for states.
 */
class StatusViewController(private val statusView: Array<StatusView?>) {

    private var statusChangeListener: OnStatusChangeListener? = null

    private val viewsByState = SparseArray<Array<StatusView?>>()
    /**
     * No view visibility is applied until setState is first called.
     */
    private var currentState = 1

    fun getState() = currentState

    fun setStatusChangeListener(listener: OnStatusChangeListener?) {
        this.statusChangeListener = listener
    }

    fun setViewsForState(state: Int, views: Array<StatusView?>?) {
        // A null or empty array counts as "no views" for that state, and setState then hides
        // everything.
        viewsByState.put(state, views)
    }

    fun setState(state: Int) {
        val oldState = currentState
        currentState = state
        val itemsOfNewState = viewsByState.get(state)
        // A state with no registered views hides every view in statusView.
        if (itemsOfNewState == null || itemsOfNewState.isEmpty()) {
            for (item in statusView) {
                item?.hide()
            }
        } else {
            // Only views passed to the constructor are shown or hidden. A view registered for a
            // state but missing from statusView is never touched.
            for (item in statusView) {
                if (itemsOfNewState.contains(item)) {
                    item?.show()
                } else {
                    item?.hide()
                }
            }
        }

        // Fires even when the state does not change; oldState then equals newState.
        statusChangeListener?.onStateChanged(oldState, currentState)
    }

    /**
     * @see IndexedStatusView.showForState
     */
    fun setStateAndNotify(state: Int) {
        // The views are looked up before setState, and showForState runs after they have been made
        // visible.
        val itemsOfNewState = viewsByState.get(state)
        setState(state)
        if (itemsOfNewState == null) {
            return
        }
        for (item in itemsOfNewState) {
            if (item is IndexedStatusView) {
                item.showForState(state)
            }
        }
    }

    interface StatusView {
        /**
         * Show the view for current state.
         */
        fun show()

        /**
         * Hide the view.
         */
        fun hide()
    }

    interface OnStatusChangeListener {
        /**
         * This method will be called when status changes.
         * When there's no transition, [oldState] is identical
         * to [newState].
         */
        fun onStateChanged(oldState: Int, newState: Int)
    }

    /**
     * An indexed status view can show different content for different states.
     */
    interface IndexedStatusView : StatusView {
        fun showForState(state: Int)
    }
}
