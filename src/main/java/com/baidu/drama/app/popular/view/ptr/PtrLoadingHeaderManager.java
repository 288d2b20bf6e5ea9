/*
 * A process-wide singleton that applies fixed pull-to-refresh tuning to a
 * PtrHotRefreshFrameLayout. If the frame has no header yet, it also creates a loading header and
 * registers it as a UI handler. setup is configure with tips turned off. The header class depends
 * on the platform: a Lottie-based header on KitKat (API 19) and later, and PtrLoadingHeader below
 * that. A background flag is consumed the first time a header is created.
 */
package com.baidu.drama.app.popular.view.ptr;

import android.content.Context;
import android.os.Build;

import com.baidu.drama.Application;
import com.baidu.drama.infrastructure.widget.ptr.PtrLoadingAbs;
import com.baidu.drama.infrastructure.widget.ptr.PtrLoadingHeader;
import com.baidu.drama.infrastructure.widget.ptr.PtrLoadingHeaderLottie;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

import common.network.CommonParams;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class PtrLoadingHeaderManager {

    /**
     * Created lazily by getInstance under mLock.
     */
    private static PtrLoadingHeaderManager instance = null;
    private static final byte[] mLock = new byte[0];

    /**
     * Nonzero means the next header created by configure gets a white background. The value is
     * then reset to 0, so it applies to one header only.
     */
    private int headerBgState = 0;

    private PtrLoadingHeaderManager(Context context) {
    }

    /**
     * Locks on every call, not only the first, and builds the instance with the application
     * context.
     */
    public final static PtrLoadingHeaderManager getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new PtrLoadingHeaderManager(Application.get());
            }
            return instance;
        }
    }

    public void setup(Context context, PtrHotRefreshFrameLayout ptrFrameLayout) {
        configure(context, ptrFrameLayout, false);
    }

    /**
     * configure.
     */
    public void configure(Context context, PtrHotRefreshFrameLayout mPtrFrame, boolean showTips) {
        mPtrFrame.setLoadingMinTime(500);
        mPtrFrame.setResistance(1.5f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(800);
        mPtrFrame.setOffsetToRefresh(UIUtil.dip2px(context, 53));
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setScrollMaxHeight(
                CommonParams.getScreenHeight(context) - UnitUtils.dip2px(context, 53));
        mPtrFrame.setShowTips(showTips);
        // A header is added only when none exists, so calling configure repeatedly never stacks
        // headers.
        if (mPtrFrame.getHeaderView() == null) {
            PtrLoadingAbs header = createHeader(context);
            if (headerBgState != 0) {
                header.setHeaderBg(R.color.white);
                headerBgState = 0;
            }
            mPtrFrame.setHeaderView(header);
            mPtrFrame.addPtrUIHandler(header);
        }
    }

    private PtrLoadingAbs createHeader(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new PtrLoadingHeaderLottie(context);
        } else {
            return new PtrLoadingHeader(context);
        }
    }
}
