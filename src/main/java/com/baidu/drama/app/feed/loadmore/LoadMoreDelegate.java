/*
 * Supplies the feed's footer row, which shows a loading spinner, an error that retries on click,
 * or an end-of-list label. parseItem ignores the JSON and returns fresh default state. On each
 * bind the holder reads that state's flags and sets the view's visibility, label and click handler
 * to match. In a staggered grid the footer spans every column.
 */
package com.baidu.drama.app.feed.loadmore;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedLayoutConfig;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.infrastructure.widget.LoadMoreView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.json.JSONObject;

public class LoadMoreDelegate extends FeedItemFactory {
    @Override
    public FeedItem parseItem(JSONObject data) {
        return new LoadMoreState();
    }

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        LoadMoreView v = new LoadMoreView(parent.getContext());
        return new LoadMoreViewHolder(v);
    }

    public class LoadMoreViewHolder extends FeedViewHolder {
        protected LoadMoreView v;
        protected LoadMoreState item;

        public LoadMoreViewHolder(LoadMoreView v) {
            super(v);
            this.v = v;
        }

        @Override
        public void bind(FeedItem item, int index) {
            // The item must be a LoadMoreState, or the cast throws ClassCastException.
            this.item = (LoadMoreState) item;
            applyFullSpan(v);
            updateState();
        }

        protected void applyFullSpan(View view) {
            // Only staggered grids need the full-span flag; under other layout managers the view's
            // params are left unchanged.
            if (item.layoutType.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams vp = view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams p;
                if (vp != null) {
                    // The existing width and height are copied into grid params, because
                    // setFullSpan exists only on the staggered grid's own params class.
                    p = new StaggeredGridLayoutManager.LayoutParams(vp);
                } else {
                    p = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                p.setFullSpan(true);
                view.setLayoutParams(p);
            }
        }

        protected void updateState() {
            // Visibility is reset first because holders are reused and an earlier bind may have
            // hidden the view.
            v.setVisibility(View.VISIBLE);
            // hasMore takes precedence over hasError. If there is no more and isEnd is set, the
            // "no more" label shows; if there is no more and isEnd is not set, the view is hidden;
            // with more and an error, a clickable error label shows; otherwise the spinner shows.
            if (!item.hasMore) {
                v.setmAnimViewVisibility(View.GONE);
                if (item.isEnd) {
                    v.setLoadmoreLabel(R.string.no_more_label);
                } else {
                    v.setVisibility(View.GONE);
                }
                // The listener is cleared so that a reused view does not keep an old retry
                // handler.
                v.setOnClickListener(null);
            } else if (item.hasError) {
                v.setmAnimViewVisibility(View.GONE);
                v.setLoadmoreLabel(R.string.error_label);
                // Clicking the error label retries loading
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        // A retry reloads the whole feed through this factory's feed action, not
                        // only the next page.
                        LoadMoreDelegate.this.getFeedAction().reloadAll();
                        XrayTraceInstrument.exitViewOnClick();
                    }
                });
            } else {
                // This is the loading state: the spinner shows with a blank label and clicks do
                // nothing.
                v.setmAnimViewVisibility(View.VISIBLE);
                v.setLoadmoreLabel("");
                v.setOnClickListener(null);
            }
        }
    }

    public static class LoadMoreState extends FeedItem {
        /**
         * With these defaults, a freshly parsed state shows the spinner.
         */
        public boolean hasMore = true;
        public boolean hasError = false;
        public boolean isEnd = false;
        public FeedLayoutConfig layoutType = FeedLayoutConfig.EMPTY;

        public LoadMoreState() {
            super(-2);
        }
    }
}
