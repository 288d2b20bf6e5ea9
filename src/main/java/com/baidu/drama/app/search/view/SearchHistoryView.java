/*
 * Shows the user's search history as tags in a flow layout inside a container that is hidden
 * whenever the history is null or empty. History lives in the shared SearchState singleton:
 * initData loads it and then rebuilds the tags, and clearing empties both the singleton and the
 * tags. The view starts transparent and shifted down, and the first call to initData or
 * showEntranceOnce plays a one-time fade-and-slide entrance. Tag taps and delete-icon taps are
 * passed to a single TagActionListener, and clearing all history needs a confirmation dialog.
 */
package com.baidu.drama.app.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.search.config.SearchConfig;
import com.baidu.drama.app.search.report.SearchReport;
import com.baidu.drama.app.search.result2.SearchState;
import com.baidu.drama.app.search.view.utils.FlowLayout;
import com.baidu.drama.app.search.view.utils.TagView;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import common.ui.dialog.ConfirmDialogBuilder;

public class SearchHistoryView extends LinearLayout {
    private LinearLayout clearAllButton;
    private FlowLayout tagFlowLayout;
    private TextView titleView;
    private RelativeLayout historyContainer;
    private TagActionListener tagActionListener;
    private PageInfoProvider logProvider;
    /**
     * Starts true and is cleared by whichever of initData or showEntranceOnce runs first, so the
     * entrance animation plays at most once per view instance.
     */
    private boolean entrancePending = true;

    public interface TagActionListener {
        void onTagClick(TextView tagTextView);

        void onTagDelete(ImageView imageView);
    }

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Only the first non-null listener is kept, so later calls cannot replace or remove it.
     */
    public void setOnTagViewClickListener(TagActionListener tagActionListener) {
        if (this.tagActionListener == null) {
            this.tagActionListener = tagActionListener;
        }
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    private void initView() {
        inflate(getContext(), R.layout.search_result_default, this);
        setOrientation(LinearLayout.VERTICAL);
        // Alpha 0 and a 100-pixel downward offset are the entrance animation's starting point, so
        // the view stays invisible until initData or showEntranceOnce animates it back.
        setAlpha(0f);
        setTranslationY(100f);
        bindViews();
    }

    public void initData() {
        // History must be loaded into SearchState before refreshTags reads it.
        SearchState.getInstance().loadHistory();
        if (entrancePending) {
            entrancePending = false;
            animate().alpha(1f).translationY(0f).setDuration(400).start();
        }
        refreshTags();
    }

    private void bindViews() {
        historyContainer = (RelativeLayout) findViewById(R.id.history_search);
        tagFlowLayout = (FlowLayout) findViewById(R.id.history_search_content);
        clearAllButton = (LinearLayout) findViewById(R.id.history_search_title_clear);
        titleView = (TextView) findViewById(R.id.history_search_title_text);
        // The configured line count caps how many rows of tags the flow layout shows.
        tagFlowLayout.setMaxLine(SearchConfig.getHistoryLine());
        titleView.setText(SearchConfig.getHistoryTitle());
        clearAllButton.setOnClickListener(clearClickListener);
    }

    /**
     * Rebuilds every tag from scratch on each call, and each rebuild reports an exposure for every
     * tag again.
     */
    public synchronized void refreshTags() {
        if (historyContainer == null) {
            return;
        }
        // A null or empty history hides the whole section instead of showing an empty title.
        if (SearchState.getInstance().getHistory() == null || SearchState.getInstance().getHistory().isEmpty()) {
            if (historyContainer.getVisibility() == View.VISIBLE) {
                historyContainer.setVisibility(View.GONE);
            }
            return;
        }
        if (historyContainer.getVisibility() != View.VISIBLE) {
            historyContainer.setVisibility(View.VISIBLE);
        }
        if (tagFlowLayout.getChildCount() > 0) {
            tagFlowLayout.removeAllViews();
        }

        // Newest entries are at the end of the list, so add them first
        for (int i = SearchState.getInstance().getHistory().size() - 1; i >= 0; i--) {
            TagView tagView = new TagView(getContext());
            tagView.setLogProvider(logProvider);
            tagView.setClickListener(tagViewListener);
            TagView.TagItem item = new TagView.TagItem(SearchState.getInstance().getHistory().get(i));
            // Marks the tag as coming from history, as opposed to other tag sources.
            item.extra = "history";
            tagView.bindTag(item);
            SearchReport.reportHistoryExpose(logProvider, item.text);
            tagFlowLayout.addView(tagView);
        }
    }

    /**
     * Updates the shared state and the UI directly, so the container is hidden without going
     * through refreshTags.
     */
    private void clearHistory() {
        SearchState.getInstance().clearHistory();
        tagFlowLayout.removeAllViews();
        historyContainer.setVisibility(View.GONE);
    }

    public void showEntranceOnce() {
        if (entrancePending) {
            entrancePending = false;
            animate().alpha(1f).translationY(0f).setDuration(400).start();
        }
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every exit from this handler, including the early fast-click return, must call
            // exitViewOnClick so each enter call is paired with an exit.
            XrayTraceInstrument.enterViewOnClick(this, v);
            // Ignore rapid repeated clicks
            if (DisplayUtils.isFastClick()) {
                XrayTraceInstrument.exitViewOnClick();
                return;
            }
            if (v == clearAllButton) {
                new ConfirmDialogBuilder(getContext()).builder().setMessage("确定清空全部搜索历史吗？").setCancelable(true)
                        .setNegativeButton(getContext().getString(R.string.dialog_cancel))
                        .setPositiveButton(getContext().getString(R.string.setting_cache_clear_but), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                XrayTraceInstrument.enterViewOnClick(this, v);
                                clearHistory();
                                SearchReport.reportClearConfirm(logProvider);
                                XrayTraceInstrument.exitViewOnClick();
                            }
                        }).show();
            }
            XrayTraceInstrument.exitViewOnClick();
        }
    };

    private TagView.OnTagClickListener tagViewListener = new TagView.OnTagClickListener() {
        @Override
        public void onClick(View v) {
            if (tagActionListener != null) {
                // Icon clicks on an ImageView are ignored here because they reach onIconClick as
                // deletes; any other view is assumed to be the tag's TextView.
                if (v instanceof ImageView) {
                    return;
                }
                tagActionListener.onTagClick((TextView) v);
            }
        }

        @Override
        public void onIconClick(View v) {
            if (tagActionListener != null) {
                // The view is cast to ImageView, so the TagView must pass its delete icon here.
                tagActionListener.onTagDelete((ImageView) v);
            }
        }
    };


}
