/*
 * Backs the message list, where each item is a NewsMessage whose template name is mapped through
 * NewsTypeRegistry to a view type. createViewHolder2 turns that type into an inflated holder and
 * passes logProvider to the holders that log. Binding goes through bindViewHolder, which runs the
 * base binding and then records the bound item in seenItems.
 */
package com.baidu.drama.app.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.news.message.NewsMessage;
import com.baidu.drama.app.news.view.NewsTypeRegistry;
import com.baidu.drama.app.news.view.holder.DividerViewHolder;
import com.baidu.drama.app.news.view.holder.FollowViewHolder;
import com.baidu.drama.app.news.view.holder.LoadMoreViewHolder;
import com.baidu.drama.app.news.view.holder.MergeViewHolder;
import com.baidu.drama.app.news.view.holder.NewsCommentViewHolder;
import com.baidu.drama.app.news.view.holder.NewsLikeViewHolder;
import com.baidu.drama.app.news.view.holder.NoticeViewHolder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.Binder;
import com.baidu.drama.infrastructure.adapter.TypeFactory;
import com.baidu.drama.infrastructure.widget.LoadMoreView;
import com.baidu.mv.drama.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Message recycler adapter
 */

public class NewsListAdapter extends BaseRecyclerAdapter {
    private PageInfoProvider logProvider;
    /**
     * Items bound at least once, compared by NewsMessage equals and hashCode. Load-more footers
     * are never added.
     */
    private Set<NewsMessage> seenItems = new HashSet<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the framework's bind call through bindViewHolder so markSeen runs on every bind.
        // The cast assumes every holder comes from createViewHolder2 as a BaseViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public NewsListAdapter(Context context, List items) {
        super(context);
        setItems(items);
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    @Override
    protected TypeFactory createTypeFactory() {
        return new TypeFactory() {
            @Override
            public Binder createHolder(LayoutInflater inflater, ViewGroup parent, int type) {
                // Delegates to createViewHolder2, which uses the adapter's inflater and its
                // current logProvider.
                return createViewHolder2(parent, type);
            }

            @Override
            public int getViewType(int position, Object item) {
                // The item argument is ignored, and the type is read from getItem(position)
                // instead. Example: template "message_like_aggregation" maps to 9, while a null
                // item or an unregistered template yields -1, which createViewHolder2 turns into a
                // divider.
                NewsMessage message = (NewsMessage) getItem(position);
                if (message != null) {
                    Integer id = NewsTypeRegistry.typeIds.get(message.getTplName());
                    if (id != null) {
                        return id;
                    }
                }
                return -1;
            }
        };
    }

    /**
     * Case values must match NewsTypeRegistry.typeIds. Both aggregate types arrive as 9 and share
     * MergeViewHolder. Any type without a case gets a divider row.
     */
    public BaseViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The footer view is created in code rather than inflated, because
                // LoadMoreViewHolder casts its itemView back to LoadMoreView.
                LoadMoreView loadMoreView = new LoadMoreView(parent.getContext());
                return new LoadMoreViewHolder(loadMoreView);
            case 2:
                View dividerView = inflater.inflate(R.layout.item_news_type_interval, parent, false);
                return new DividerViewHolder(dividerView);
            case 4:
                View likeView = inflater.inflate(R.layout.item_news_type_like, parent, false);
                // Holders receive logProvider as it is at creation time. Holders created before
                // setLogProvider is called keep a null provider.
                return new NewsLikeViewHolder(likeView, logProvider);
            case 5:
                View followView = inflater.inflate(R.layout.item_news_type_follow, parent, false);
                return new FollowViewHolder(followView, logProvider);
            case 6:
                View commentView = inflater.inflate(R.layout.item_news_type_comment, parent, false);
                return new NewsCommentViewHolder(commentView, logProvider);
            case 9:
                View mergeView = inflater.inflate(R.layout.item_news_type_merge, parent, false);
                return new MergeViewHolder(mergeView, logProvider);
            case 11:
                View noticeView = inflater.inflate(R.layout.item_news_notice_assistant, parent, false);
                return new NoticeViewHolder(noticeView, logProvider);
        }
        // Reached for -1, for ids 1, 3 and 12, and for any other value without a case.
        View fallbackView = inflater.inflate(R.layout.item_news_type_interval, parent, false);
        return new DividerViewHolder(fallbackView);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        // Runs after the base bind, so an item is recorded only once super.bindViewHolder has
        // returned.
        markSeen(holder, position);
    }

    private void markSeen(BaseViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            return;
        }

        if (!seenItems.contains(getItem(position))) {
            seenItems.add((NewsMessage) getItem(position));
        }
    }
}
