/*
 * Base fragment that tracks whether it is resumed and visible, and holds the page, subpage,
 * referrer and source strings it exposes through PageInfoProvider. On each resume it first
 * refreshes the referrer fields from ClipboardSchemeManager and then, if trackingEnabled is set,
 * reports the resume to AppLog, passing itself. On pause it clears the resumed flag and reports
 * the pause the same way. A subclass can set trackingEnabled to false to skip both AppLog calls.
 */
package com.baidu.drama.infrastructure.fragment;

import android.os.Bundle;

import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/** BaseFragment. */
@Instrumented
public abstract class BaseFragment extends
        com.baidu.hao123.framework.fragment.BaseFragment implements PageInfoProvider {
    /** Whether the fragment is visible to the user. */
    protected boolean userVisible = false;
    /** Whether fragment resume and pause are logged. */
    public boolean trackingEnabled = true;
    private boolean resumed = false;

    /** Current page. */
    public String page = "";
    /** Current subpage. */
    public String subpage = "";
    /** Prepage. */
    public String prePage = "";
    /** Presubpage. */
    public String preSubpage = "";
    /** source. */
    public String source = "";

    /**is Fragment Resumed ?
     * @return boolean */
    public boolean isFragmentResumed() {
        // True only between onResume and onPause, and false before the first resume.
        return resumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // The page name defaults to the subclass's simple name, so a subclass FooFragment reports
        // page "FooFragment". Because it is assigned after super.onCreate, it replaces any value
        // set before this point.
        page = getClass().getSimpleName();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onResume");
        super.onResume();
        resumed = true;
        // The referrer is refreshed before AppLog receives this fragment, so any page info AppLog
        // reads from it already holds the new prePage, preSubpage and source.
        updateReferrer();
        if (trackingEnabled) {
            AppLog.onFragmentResume(this);
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
    }

    @Override
    public void onPause() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onPause");
        super.onPause();
        resumed = false;
        if (trackingEnabled) {
            AppLog.onFragmentPause(this);
        }
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // userVisible is read back from the superclass's stored hint after the call, not taken
        // from the raw argument.
        if (getUserVisibleHint()) {
            userVisible = true;
        } else {
            userVisible = false;
        }
    }

    private void updateReferrer() {
        ClipboardSchemeManager clp = ClipboardSchemeManager.getInstance();
        clp.checkClipboard();
        // The fields change only when the clipboard manager has a pending entry it can handle.
        // Otherwise the earlier referrer values stay.
        if (clp.canHandlePending()) {
            prePage = clp.getPage();
            preSubpage = clp.getTag();
            source = clp.getSource();
        }
    }

    @Override
    public String getPage() {
        return page;
    }

    @Override
    public String getSubpage() {
        return subpage;
    }

    @Override
    public String getPrepage() {
        return prePage;
    }

    @Override
    public String getPresubpage() {
        return preSubpage;
    }

    @Override
    public String getSource() {
        return source;
    }
}
