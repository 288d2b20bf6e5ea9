/*
 * A PtrFrameLayout whose constructors each install a HotPtrHeader as both its header view and a
 * registered UI handler. Callers observe refresh state through setPtrUiListener instead of
 * supplying a header of their own.
 */
package com.baidu.drama.app.popular.view.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.hao123.framework.ptr.PtrUIHandler;

public class PtrHotRefreshFrameLayout extends PtrFrameLayout {
    private HotPtrHeader headerView;

    public PtrHotRefreshFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrHotRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrHotRefreshFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    /**
     * Both steps are needed. setHeaderView only places the view, and without addPtrUIHandler the
     * header would receive no callbacks to forward.
     */
    private void initHeader() {
        headerView = new HotPtrHeader(getContext());
        setHeaderView(headerView);
        addPtrUIHandler(headerView);

    }

    @Override
    public void refreshComplete() {
        super.refreshComplete();
    }

    /**
     * add listener.
     */
    public void setPtrUiListener(PtrUIHandler ptrUIHandler) {
        // The listener is stored in the header, which relays the frame's events to it. A second
        // call replaces the first listener.
        headerView.setPtrUiListener(ptrUIHandler);
    }

}
