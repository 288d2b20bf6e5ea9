/*
 * Tracks page-show and stay-time logging for the episode list fragments and holds the grid state
 * that subclasses fill in. A page show is logged when the view is created and again when the
 * fragment becomes user-visible after that. A stay flow starts on resume or on becoming visible.
 * It ends on pause or on becoming hidden, and pause also flushes the display reports gathered
 * while rows were bound. Subclasses override refresh and onEpisodeClick.
 */
package com.baidu.drama.app.dramadetail.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.dramadetail.model.DramaDetailData;
import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.fragment.BaseFragment;
import com.baidu.ubc.Flow;

import java.util.List;

public class BaseEpisodeFragment extends BaseFragment {
    /**
     * True only when the server reports more data. Subclass scroll listeners ask for more only
     * while this is true and loadingMore is false.
     */
    protected boolean hasMore = false;
    protected boolean loadingMore = false;
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected BaseRecyclerAdapter adapter;
    protected List<Object> dataList;
    protected PlaybackFlags loadMoreItem;
    /**
     * Non-null while a stay flow is open. The null checks in begin and end keep one flow open at a
     * time and end each flow only once.
     */
    private Flow pageTrace;
    protected boolean traceEnabled = true;
    /**
     * Set only after logPageShow in onViewCreated. An earlier setUserVisibleHint call therefore
     * only ends the trace.
     */
    private boolean viewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPage returns this name in beginPageTrace; an empty page name blocks the stay flow.
        page = "episode";
    }

    protected void refresh() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logPageShow();
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any other case, hidden or view not yet created, takes the else branch and closes an open
        // flow.
        if (userVisible && viewCreated) {
            logPageShow();
            beginPageTrace();
        } else {
            endPageTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        beginPageTrace();
    }

    @Override
    public void onPause() {
        super.onPause();
        endPageTrace();
        // Reports are flushed after the flow is closed, so both are sent on every pause.
        sendPageLog();
    }

    public void sendPageLog() {
        DisplayReporter.getReport(getLogProvider(), true).flushReports();
    }


    protected void logPageShow() {
        if (traceEnabled && userVisible) {
            PopularUbcLogger.logPageShow(this);
        }
    }

    public void beginPageTrace() {
        if (pageTrace == null && userVisible && !TextUtils.isEmpty(getPage()) && traceEnabled) {
            pageTrace = PopularUbcLogger.startNoticeStayFlow(getPage(), getSubpage());
        }
    }


    public void endPageTrace() {
        if (pageTrace != null && traceEnabled) {
            PopularUbcLogger.endFlow(pageTrace);
            pageTrace = null;
        }
    }

    protected PageInfoProvider getLogProvider() {
        return this;
    }

    protected void onEpisodeClick(DramaDetailData episodeData, int position) {

    }
}
