/*
 * Process-wide singleton that configures a PtrFrameLayout for pull-to-refresh and installs a newly
 * created loading header on it. apply sets the frame's timing and resistance, picks the header
 * type by platform level, and optionally gives the header a white background. It then registers
 * the header both as the frame's header view and as its UI handler.
 */
package com.baidu.drama.infrastructure.widget.ptr;

import android.content.Context;
import android.os.Build;

import com.baidu.drama.Application;
import com.baidu.drama.infrastructure.utils.SystemUtils;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.mv.drama.R;
import common.network.CommonParams;

/**
 * 下拉刷新管理类
 */

public class PtrHeaderManager {

    private static PtrHeaderManager instance = null;

    private int headerBgChanged = 0; // 非0时下次apply会把header背景重置为白色


    private static final byte[] mLock = new byte[0];

    private PtrHeaderManager(Context context) {
    }

    public static final PtrHeaderManager getInstance() {
        // Creation happens inside the lock, so concurrent first calls share one instance; the
        // context argument is not kept.
        synchronized (mLock) {
            if (instance == null) {
                instance = new PtrHeaderManager(Application.getInstance());
            }
            return instance;
        }
    }

    public void apply(Context context, PtrFrameLayout ptrFrame) {
        apply(context, ptrFrame, false);
    }

    public void apply(Context context, PtrFrameLayout ptrFrame, boolean isShowTips) {
        ptrFrame.setLoadingMinTime(500);
        ptrFrame.setResistance(1.5f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(800);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        PtrLoadingAbs headerView = createHeaderView(context);
        // The flag is cleared after one use, so only the header created by this call gets the
        // white background.
        if (headerBgChanged != 0) {
            headerView.setHeaderBg(R.color.white);
            headerBgChanged = 0;
        }
        if (isShowTips && SystemUtils.getAvailableMemory(context) > 100)
            ptrFrame.setDurationToCloseTips(100);
        // Limits scrolling to the screen height minus 53dp: a 1920px screen at density 3 gives
        // 1920 - 159 = 1761px.
        ptrFrame.setScrollMaxHeight(CommonParams.getScreenHeight(context) - UnitUtils.dip2px(context, 53));
        ptrFrame.setShowTips(isShowTips);
        ptrFrame.setHeaderView(headerView);
        ptrFrame.addPtrUIHandler(headerView);
    }


    private PtrLoadingAbs createHeaderView(Context context) {
        // API 19 and above gets the Lottie header; older devices get the header with a rotating
        // image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new PtrLoadingHeaderLottie(context);
        }
        return new PtrLoadingHeader(context);
    }


}
