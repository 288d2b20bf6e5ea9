/*
 * Feeds a RecyclerView with a comment thread: an optional author header row, one row per top-level
 * comment with up to two reply previews, and a trailing footer that shows load-more, empty or
 * loading depending on status and on whether a header is present. Callers push data through
 * setComments, setStatus and addComment, and getItemCount and getItemViewType derive the row
 * layout from the list, hasHeader and status. Row clicks open a detail CommentDialog, a reply
 * CommentInputDialog or an action sheet. Their results come back through CommentApi callbacks or
 * moreActionListener into the add and remove helpers, which edit the shared comments list in
 * place, notify the adapter and forward count changes to the page's CommentActionListener.
 */
package com.pridatec.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.ptr.view.LoadingView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.listener.CommentActionListener;
import com.pridatec.listener.CommentChangeListener;
import com.pridatec.listener.CommentDataCallback;
import com.pridatec.listener.FilterOptionCallback;
import com.pridatec.callback.LoginCallback;
import com.pridatec.api.CommentApi;
import com.pridatec.api.CommentReporter;
import com.pridatec.api.LoginChecker;
import com.pridatec.dialog.ActionSheetDialog;
import com.pridatec.dialog.CommentDialog;
import com.pridatec.dialog.CommentInputDialog;
import com.pridatec.dialog.StyledActionSheet;
import com.pridatec.emoji.EmojiManager;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.imagebrowser.ImageBrowserActivity;
import com.pridatec.model.AuthorInfo;
import com.pridatec.model.CommentData;
import com.pridatec.model.CommentImage;
import com.pridatec.model.ReplyToComment;
import com.pridatec.stats.VideoStatsReporter;
import com.pridatec.support.CommentPrefs;
import com.pridatec.support.CommentUtils;
import com.pridatec.ui.CommentTextFormatter;
import com.pridatec.ui.ExpandCheckListener;
import com.pridatec.ui.LinkTouchListener;
import com.pridatec.view.CommentGIFView;
import com.pridatec.view.LoadMoreView;
import com.pridatec.view.SpannedTextview;
import com.facebook.drawee.view.SimpleDraweeView;

import common.ui.dialog.ConfirmDialogBuilder;
import common.ui.widget.MyImageView;
import common.utils.DisplayUtils;

import java.util.List;
import java.util.Map;

/**
 * Adapter positions and list indexes differ by one whenever hasHeader is true, because the header
 * holds position 0. Every insert, remove and bind in this class applies that offset.
 */
public class CommentSimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Keeps the caller's list by reference, not a copy, so later inserts and removals made here
     * act on that same list. noMore only changes the footer label on its next bind.
     */
    public void setComments(List<CommentData.CommentItem> data, boolean noMore) {
        this.noMoreData = noMore;
        this.comments = data;
        notifyDataSetChanged();
    }

    /**
     * Reports a count increase, then inserts at the top of the list; with a header, list index 0
     * sits at adapter position 1. The range change after the insert rebinds every following row.
     * Each bound row's click handlers captured its list index as a final value, and all of those
     * indexes shift by one.
     */
    public void addComment(CommentData.CommentItem comment) {
        if (pageCallback != null) {
            pageCallback.onCommentCountChanged(true, 0);
        }
        comments.add(0, comment);
        notifyItemInserted(hasHeader ? 1 : 0);
        notifyItemRangeChanged(hasHeader ? 1 : 0, getItemCount());
    }

    /**
     * Removes a top-level comment by list index after a successful delete. The reply total is read
     * from the loaded reply list before removal and reported with the decrease, so a comment with
     * 3 loaded replies reports (false, 3). A stale index is caught as IndexOutOfBoundsException
     * and only shows the delete-error toast, skipping every callback.
     */
    private void removeComment(int index, boolean isHostDelete, String delType) {
        try {
            int replyCount = comments.get(index).getReplyList() != null ? comments.get(index).getReplyList().size() : 0;
            comments.remove(index);
            // Adapter position is the index plus one under a header. The range change rebinds
            // later rows so their captured indexes match the shortened list.
            notifyItemRemoved(hasHeader ? index + 1 : index);
            notifyItemRangeChanged(hasHeader ? index + 1 : index, getItemCount());

            if (pageCallback != null) {
                pageCallback.onCommentDeleted(isHostDelete, delType);
            }

            if (pageCallback != null) {
                pageCallback.onCommentCountChanged(false, replyCount);
            }
            if(listener != null){
                listener.onCommentRemoved();
            }
        } catch (IndexOutOfBoundsException e) {
            ToastUtil.showResource(R.string.comment_dele_error);
        }
    }

    /**
     * Prepends a reply to the first comment whose id contains commentId as a substring
     * (String.contains, not equality), bumps its reply count and redraws every row. submitOnly is
     * true only from this adapter's own reply dialog, where the page total must rise too. Replies
     * arriving through moreActionListener pass false, so no page count change is reported from
     * here.
     */
    private void addReply(CommentData.CommentItem.Reply reply, String commentId, boolean submitOnly) {
        for (int i = 0; i < comments.size(); i++) {
            CommentData.CommentItem item = comments.get(i);
            if (item.getReplyId().contains(commentId)) {
                if (submitOnly && pageCallback != null) {
                    pageCallback.onCommentCountChanged(true, 0);
                }
                item.setReplyCount(item.getReplyCount() + 1); 
                item.getReplyList().add(0, reply);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Handles a reply deletion reported by the detail dialog. The parent is found by substring
     * match on its id, and its count is decremented even when no loaded reply matches replyId.
     * Only the first matching reply is taken out of the preview list.
     */
    private void removeReply(String parentId, String replyId) {
        for (int i = 0; i < comments.size(); i++) {
            CommentData.CommentItem item = comments.get(i);
            if (item.getReplyId().contains(parentId)) {
                item.setReplyCount(item.getReplyCount() - 1);
                List<CommentData.CommentItem.Reply> replies = item.getReplyList();
                for (int j = 0; j < replies.size(); j++) {
                    if (replies.get(j).getReplyId().contains(replyId)) {
                        replies.remove(j);
                        break;
                    }
                }
                notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Handles a top-level deletion reported by the detail dialog. Unlike removeComment, it reports
     * the decrease with zero replies. It then dismisses moreDialog, which is the dialog that
     * raised the callback, because every path that opens a CommentDialog first stores it in that
     * field.
     */
    private void removeCommentById(String commentId) {
        for (int i = 0; i < comments.size(); i++) {
            CommentData.CommentItem comment = comments.get(i);
            if (comment.getReplyId().contains(commentId)) {
                if (pageCallback != null) {
                    pageCallback.onCommentCountChanged(false, 0);
                }
                if(listener != null){
                    listener.onCommentRemoved();
                }

                comments.remove(i);
                notifyItemRemoved(hasHeader ? i + 1 : i);
                notifyItemRangeChanged(hasHeader ? i + 1 : i, getItemCount());
                moreDialog.dismiss();
                break;
            }
        }
    }

    /**
     * Overall list state. NORMAL is the only value under which the header and comment rows are
     * produced; see getItemViewType.
     */
    public enum Status {
        UNKNOWN,
        ERROR,
        LOADING,
        NORMAL,
        EMPTY
    }

    /**
     * View type ids only need to be distinct from each other; RecyclerView uses them to keep
     * holders of different layouts apart.
     */
    private static final int COMMENT_VIEW_TYPE = 1000;
    private static final int LOAD_MORE_VIEW_TYPE = 1001;
    private static final int HEADER_TYPE = 1002;
    private static final int EMPTY_TYPE = 1003;
    private static final int LOADING_TYPE = 1004;

    private Context mContext;
    private Status status = Status.UNKNOWN;
    private List<CommentData.CommentItem> comments;
    private CommentActionListener pageCallback;
    private CommentDataCallback moreActionListener;
    /**
     * Highest adapter position bound as a comment row. positionCount goes up only when a bind
     * moves this mark forward, and resetPositions restarts both.
     */
    private int maxPosition;
    /**
     * Holds the reply input dialog shown most recently. The submit callback dismisses and clears
     * whatever instance this field holds when the reply arrives.
     */
    private CommentInputDialog replyDialog;
    private boolean noMoreData = false;
    /**
     * Id passed by the creator. A row whose author uk equals it gets the host sign. When it equals
     * the logged-in uid, the long-press menu offers the author delete on any comment.
     */
    private String currentUserId;
    private boolean hasGodComment;
    /**
     * Detail dialog most recently opened from a row. removeCommentById dismisses it.
     */
    private CommentDialog moreDialog;
    private CommentChangeListener listener;
    private int positionCount;
    private CommentReporter reportManager;
    /**
     * When true, position 0 is the author header, every list index is offset by one, and the row
     * count is the list size plus two whatever the status.
     */
    private boolean hasHeader;
    /**
     * Read by bindHeader on every header bind while hasHeader is true.
     */
    private AuthorInfo authorInfo;
    /**
     * These context strings are passed unchanged to stats reporting, the dialogs and the image
     * browser.
     */
    private String appName;
    private String mTag;
    private String channelId;
    private String columnId;
    private String sourceTag;
    private String pageId;
    private String moreInfo;
    private int commentType;
    private FilterOptionCallback followListener;
    private boolean hasAwesomeComment;

    /**
     * reportCallback is a field initializer, so it is already assigned when the body below hands
     * it to the reporter. moreActionListener is the bridge through which detail dialogs push
     * replies and deletions back into this list.
     */
    public CommentSimpleListAdapter(Context context, CommentActionListener pageCallback, String currentUserId) {
        mContext = context;
        this.pageCallback = pageCallback;
        this.currentUserId = currentUserId;
        reportManager = new CommentReporter();
        reportManager.setReportListener(reportCallback);
        moreActionListener = new CommentDataCallback() {
            @Override
            public void onReplyAdded(CommentData.CommentItem.Reply reply, String commentId) {
                // Replies added inside the detail dialog pass submitOnly false, so addReply
                // reports no page count change.
                addReply(reply, commentId, false);
            }

            @Override
            public void onCommentRemoved(String parentId, String id) {
                // an empty parent id means a top-level comment was removed
                if (TextUtils.isEmpty(parentId)) {
                    removeCommentById(id);
                } else {
                    removeReply(parentId, id);
                }

            }

        };
    }

    /**
     * Success logs a report-reason click and toasts the configured report text. Failure toasts the
     * message the reporter supplies.
     */
    private CommentReporter.ReportListener reportCallback = new CommentReporter.ReportListener() {
        @Override
        public void onSuccess() {
            VideoStatsReporter.reportClickWithVid(
                    mContext
                    , "comment_choose_report_reason"
                    , appName
                    , mTag
                    , channelId
                    , columnId
                    , sourceTag
                    , "");
            ToastUtil.showText(CommentPrefs.getReportToastContent());
        }

        @Override
        public void onFailure(String error) {
            ToastUtil.showText(error);
        }
    };

    /**
     * Creates one holder per view type. An unknown type leaves viewHolder null and returns it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case COMMENT_VIEW_TYPE:
                view = LayoutInflater.from(mContext).inflate(R.layout.commet_list_item_view, parent, false);
                CommentViewHolder commentViewHolder = new CommentViewHolder(view);
                viewHolder = commentViewHolder;
                break;
            case LOAD_MORE_VIEW_TYPE:
                // Under a header with an empty list, getItemViewType already answers EMPTY_TYPE
                // for the last row. This branch still builds the empty layout if a load-more type
                // is requested in that state.
                if (hasHeader && comments != null && comments.size() == 0) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.empty_view_with_author_header, parent, false);
                    EmptyViewHolder emptyViewHolder = new EmptyViewHolder(view);
                    viewHolder = emptyViewHolder;
                    break;
                }
                // The footer view is built in code rather than inflated, with its label text set
                // to a fixed grey.
                LoadMoreView loadMoreView = new LoadMoreView(mContext);
                loadMoreView.setTextColor(Color.parseColor("#999999"));
                viewHolder = new LoadMoreViewHolder(loadMoreView);
                break;
            case HEADER_TYPE:
                view = LayoutInflater.from(mContext).inflate(R.layout.comment_list_header_view, parent, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
                viewHolder = headerViewHolder;
                break;
            case EMPTY_TYPE:
                view = LayoutInflater.from(mContext).inflate(R.layout.empty_view_with_author_header, parent, false);
                EmptyViewHolder emptyStateHolder = new EmptyViewHolder(view);
                viewHolder = emptyStateHolder;
                break;
            case LOADING_TYPE:
                LoadingView loadingView = new LoadingView(mContext);
                viewHolder = new LoadingViewHolder(loadingView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Comment and footer positions become list indexes by subtracting one under a header, so with
     * a header adapter position 3 binds comments.get(2). The header binds with its adapter
     * position unchanged. Loading and empty holders have nothing to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // track the furthest comment position bound so far
        if (holder.getItemViewType() == COMMENT_VIEW_TYPE && maxPosition < position) {
            // positionCount grows only when a bind moves the mark forward, so scrolling back over
            // rows already seen adds nothing.
            maxPosition = position;
            positionCount = positionCount + 1;
        }
        switch (holder.getItemViewType()) {
            case COMMENT_VIEW_TYPE:
                int commentPosition = hasHeader ? position - 1 : position;
                bindComment((CommentViewHolder) holder, commentPosition);
                break;
            case LOAD_MORE_VIEW_TYPE:
                int index = hasHeader ? position - 1 : position;
                bindLoadMore((LoadMoreViewHolder) holder, index);
                break;
            case HEADER_TYPE:
                bindHeader((HeaderViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Both states hide the loading animation; only the label depends on noMoreData. The position
     * argument is not read.
     */
    private void bindLoadMore(LoadMoreViewHolder holder, int position) {
        if (noMoreData) {
            holder.loadMoreView.setmAnimViewVisibility(View.GONE);
            holder.loadMoreView.setLoadmoreLabel(R.string.no_more_label);
        } else {
            holder.loadMoreView.setLoadmoreLabel(R.string.load_more_label);
            holder.loadMoreView.setmAnimViewVisibility(View.GONE);
        }
    }

    /**
     * Fills the author header from authorInfo. While the author is not followed, a follow display
     * event is logged on every bind, and an author-name display event is logged on every bind.
     */
    private void bindHeader(HeaderViewHolder holder, int position) {
        if (!hasHeader) {
            return;
        }
        holder.authorName.setText(authorInfo.getName());
        if (TextUtils.isEmpty(authorInfo.getDescription())) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            // LinkMovementMethod lets link spans in the description receive taps.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(authorInfo.getDescription());
            holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        holder.avatar.setImageURI(Uri.parse(authorInfo.getAvatarUrl()));
        // The V badge needs both the flag and a non-empty URL. Otherwise it is set to GONE
        // explicitly, so a reused header does not keep an old badge.
        if (authorInfo.hasPlusV() && !TextUtils.isEmpty(authorInfo.getPlusVUrl())) {
            holder.plusV.setImageURI(Uri.parse(authorInfo.getPlusVUrl()));
            holder.plusV.setVisibility(View.VISIBLE);
        } else {
            holder.plusV.setVisibility(View.GONE);
        }

        if (authorInfo.isFollowed()) {
            holder.followLayout.setVisibility(View.GONE);
        } else {
            holder.followLayout.setVisibility(View.VISIBLE);
            VideoStatsReporter.reportDisplayWithVid(
                    mContext
                    , "follow"
                    , appName
                    , mTag
                    , channelId
                    , columnId
                    , sourceTag
                    , "comment_panel");
        }

        // The name and avatar clicks behave the same: open the author's scheme when present and
        // log it under one event name.
        holder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // Each early return calls exitViewOnClick, so every enterViewOnClick stays paired
                // with an exit.
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                if (!TextUtils.isEmpty(authorInfo.getScheme())) {
                    CommentManager.getInstance().openScheme(authorInfo.getScheme(), mContext);
                    VideoStatsReporter.reportClickWithVid(
                            mContext
                            , "comment_author_name"
                            , appName
                            , mTag
                            , channelId
                            , columnId
                            , sourceTag
                            , "");
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                if (!TextUtils.isEmpty(authorInfo.getScheme())) {
                    CommentManager.getInstance().openScheme(authorInfo.getScheme(), mContext);
                    VideoStatsReporter.reportClickWithVid(
                            mContext
                            , "comment_author_name"
                            , appName
                            , mTag
                            , channelId
                            , columnId
                            , sourceTag
                            , "");
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                // Following is delegated to followListener. Without one, the click only does the
                // trace bookkeeping.
                if (followListener != null) {
                    followListener.onFollow();
                    VideoStatsReporter.reportClickWithVidFlagged(
                            mContext
                            , "follow"
                            , appName
                            , mTag
                            , channelId
                            , columnId
                            , sourceTag
                            , "comment_panel");
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        VideoStatsReporter.reportDisplayWithVid(
                mContext
                , "comment_author_name"
                , appName
                , mTag
                , channelId
                , columnId
                , sourceTag
                , "");
    }

    /**
     * Binds one comment row, where position is the list index. Every listener made here captures
     * position and comment as final values, so they stay correct only until the list shifts and
     * the row is rebound.
     */
    private void bindComment(final CommentViewHolder holder, final int position) {

        // The image span in a reply preview sets this flag to true when tapped. It is cleared here
        // so each bind starts from false.
        holder.childComment1.setIsspannedClick(false);
        holder.childComment2.setIsspannedClick(false);

        final CommentData.CommentItem comment = comments.get(position);
        holder.deleteButton.setVisibility(comment.isSelf() ? View.VISIBLE : View.GONE);
        holder.timeView.setText(comment.getCreateTime());
        holder.userName.setText(comment.getUname());

        bindCommentContent(comment, holder);

        // Zero likes shows a fixed text label in place of the number.
        holder.likeCount.setText(comment.getLikeCount() == 0 ? "点赞" : String.valueOf(comment.getLikeCount()));
        updateLikeIcon(holder, comment.isUped());
        holder.avatar.setImageURI(Uri.parse(comment.getAvatar()));

        if (comment.isDaren() && !TextUtils.isEmpty(comment.getDaren43())) {
            holder.plusV.setImageURI(Uri.parse(comment.getDaren43()));
            holder.plusV.setVisibility(View.VISIBLE);
        } else {
            holder.plusV.setVisibility(View.GONE);
        }

        holder.deleteButton.setVisibility(comment.isSelf() ? View.VISIBLE : View.GONE);
        // Compared against the id given to the constructor, not against the logged-in user.
        holder.hostSign.setVisibility(TextUtils.equals(currentUserId, comment.getUk()) ? View.VISIBLE : View.GONE);
        List<CommentData.CommentItem.Reply> replies = comment.getReplyList();
        // At most two loaded replies are previewed. The second line and the total label are hidden
        // first, so a reused row does not keep them, and are shown again only when needed. With
        // replyCount 5 and 2 loaded replies, both previews appear plus a label carrying 5.
        if (replies != null && replies.size() > 0) {
            holder.childParent.setVisibility(View.VISIBLE);
            holder.childComment2.setVisibility(View.GONE);
            holder.childCommentTotal.setVisibility(View.GONE);
            bindReplyText(replies.get(0), holder.childComment1);
            if (replies.size() > 1) {
                bindReplyText(replies.get(1), holder.childComment2);
                holder.childComment2.setVisibility(View.VISIBLE);
            }

            if (comment.getReplyCount() > 2) {
                holder.childCommentTotal.setText("查看共" + comment.getReplyCount() + "条评论");
                holder.childCommentTotal.setVisibility(View.VISIBLE);
            }
        } else {
            holder.childParent.setVisibility(View.GONE);
        }
        // hasGodComment is set, and a display event is logged, on every bind of such a row.
        if (comment.isCommentGod()) {
            holder.godSign.setVisibility(View.VISIBLE);
            hasGodComment = true;
            VideoStatsReporter.reportDisplay(
                    mContext
                    , "god_comment_write_label"
                    , appName
                    , mTag
                    , channelId
                    , columnId
                    , "comment_panel");
        } else {
            holder.godSign.setVisibility(View.GONE);
        }

        // badge type: 0 none, 1 hot, 2 god
        if (comment.getHotLevel() == 0) {
            holder.awesomeBadge.setVisibility(View.GONE);
        } else {
            holder.awesomeBadge.setVisibility(View.VISIBLE);
            if (comment.getHotLevel() == 1) {
                holder.awesomeBadge.setImageURI(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.comment_hot))
                        .build());
            } else if (comment.getHotLevel() == 2) {
                // Only level 2 sets hasAwesomeComment; level 1 only changes the badge image.
                hasAwesomeComment = true;
                holder.awesomeBadge.setImageURI(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.comment_god))
                        .build());
            }

        }

        // Opens the jump URL from CommentPrefs when one is configured; otherwise the tap does
        // nothing beyond the trace calls.
        holder.godSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                String scheme = CommentPrefs.getCommentGodJumpUrl();
                if(!TextUtils.isEmpty(scheme)) {
                    CommentManager.getInstance().openScheme(scheme, mContext);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Opens the commenter's scheme and tells the page only when the scheme is non-empty. The
        // click event is logged either way.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                String scheme = comment.getUserCmd();
                if (!TextUtils.isEmpty(scheme)) {
                    CommentManager.getInstance().openScheme(scheme, mContext);
                    if (pageCallback != null) {
                        pageCallback.onAvatarClick();
                    }
                }
                VideoStatsReporter.reportClickWithVid(mContext, "author_comment", appName, mTag, channelId, columnId, sourceTag, ""); 
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                // Opens the reply input for this comment, the same action as the reply entry in
                // the long-press menu.
                showReplyDialog(comment, position);
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                // Uses the self-delete confirmation, reported with delete type "click".
                confirmDelete(comment, position);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Like taps skip the rapid-click guard. The like area and the count both route to
        // toggleLikeWithLogin.
        holder.likeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                toggleLikeWithLogin(holder, comment);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                toggleLikeWithLogin(holder, comment);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Tapping the row, the content or either reply preview opens a new detail dialog for this
        // comment and stores it in moreDialog. That dialog reports changes back through
        // moreActionListener.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                moreDialog = new CommentDialog(mContext).setProductUrl(currentUserId).showDetail(pageCallback, moreActionListener);
                moreDialog.bindComment(appName, mTag, channelId, columnId, pageId, sourceTag, commentType).setFrom(moreInfo);

                moreDialog.show(comment.getThreadId(), comment.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                moreDialog = new CommentDialog(mContext).setProductUrl(currentUserId).showDetail(pageCallback, moreActionListener);
                moreDialog.bindComment(appName, mTag, channelId, columnId, pageId, sourceTag, commentType).setFrom(moreInfo);
                moreDialog.show(comment.getThreadId(), comment.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.childComment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                moreDialog = new CommentDialog(mContext).setProductUrl(currentUserId).showDetail(pageCallback, moreActionListener);
                moreDialog.bindComment(appName, mTag, channelId, columnId, pageId, sourceTag, commentType).setFrom(moreInfo);
                moreDialog.show(comment.getThreadId(), comment.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.childComment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                moreDialog = new CommentDialog(mContext).setProductUrl(currentUserId).showDetail(pageCallback, moreActionListener);
                moreDialog.bindComment(appName, mTag, channelId, columnId, pageId, sourceTag, commentType).setFrom(moreInfo);
                moreDialog.show(comment.getThreadId(), comment.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Marks the comment expanded and rebinds only this row. bindCommentContent then lifts the
        // line limit and hides the see-all label.
        holder.seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(CommentUtils.isRapidClick()){
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                comment.setExpanded(true);
                notifyItemChanged(hasHeader ? position + 1 : position);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Returning true consumes the long press, so the content's click listener does not also
        // open the detail dialog.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCommentMenu(comment, position);
                return true;
            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCommentMenu(comment, position);
                return true;
            }
        });
    }

    /**
     * Builds the long-press sheet. Reply is always present. If the constructor id is non-empty and
     * equals the logged-in uid, the author delete is offered on every comment; otherwise delete
     * appears only on the user's own comments. Report is added only while the report switch is on.
     */
    @SuppressLint("ResourceAsColor")
    private void showCommentMenu(final CommentData.CommentItem comment, final int position) {
        StyledActionSheet.SheetItemStyle itemStyle = new StyledActionSheet.SheetItemStyle();
        itemStyle.setTextSize(16.0f);
        itemStyle.setTextColor(mContext.getResources().getColor(R.color.white));
        itemStyle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_bg_normal));
        itemStyle.setGravity(Gravity.CENTER);
        StyledActionSheet actionSheet = new StyledActionSheet(mContext);
        actionSheet.addItem(mContext.getResources().getString(R.string.comment_reply), itemStyle, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                showReplyDialog(comment, position);
            }
        });

        String currentLoginUserId = CommentManager.getInstance().getUid();
        if (!TextUtils.isEmpty(currentUserId) && TextUtils.equals(currentUserId, currentLoginUserId)) {
            actionSheet.addItem(mContext.getResources().getString(R.string.comment_delete), itemStyle, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    confirmDeleteByAuthor(comment, position);
                }
            });
        } else {
            if (comment.isSelf()) {
                actionSheet.addItem(mContext.getResources().getString(R.string.comment_delete), itemStyle, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        confirmDelete(comment, position);
                    }
                });
            }
        }

        if (CommentPrefs.isReportSwitch()) {
            actionSheet.addItem(mContext.getResources().getString(R.string.comment_report), itemStyle, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    showReportDialog(comment);
                }
            });
        }

        // The cancel row is styled through getSubtitleView once the sheet has been built.
        StyledActionSheet builtSheet = (StyledActionSheet) actionSheet.build();
        TextView cancelView = actionSheet.getSubtitleView();
        cancelView.setTextColor(mContext.getResources().getColor(R.color.white));
        cancelView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_btn_normal));
        builtSheet.setCancelable(true).setCanceledOnTouchOutside(true).show();
    }

    /**
     * Builds a new input dialog on each call. A publish submits content and an optional image as a
     * reply whose parent is this comment's replyId.
     */
    private void showReplyDialog(final CommentData.CommentItem comment, final int position) {
        replyDialog = CommentInputDialog.newInstance()
                .setPublishListener(new CommentInputDialog.PublishListener() {
                    @Override
                    public void onPublish(CommentImage image, String content) {
                        // onPublished is called before the request is sent, so the page hears of
                        // every attempt whatever its outcome.
                        if (pageCallback != null) {
                            pageCallback.onPublished();
                        }
                        CommentApi.submitComment(mContext, comment.getThreadId(), content, comment.getReplyId(), false, image,
                                new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(CommentData.CommentItem newComment, CommentData.CommentItem.Reply reply) {
                                        // Only a non-null reply closes and clears the dialog.
                                        // Otherwise the dialog stays open with its text.
                                        if(reply != null) {
                                            if (replyDialog != null) {
                                                replyDialog.dismiss();
                                                replyDialog.clearInput();
                                            }
                                            // submitOnly is true here, so the page count rises
                                            // once for this reply.
                                            addReply(reply, comment.getReplyId(), true);
                                        }
                                    }
                                });
                    }
                })
                .setPanelListener(new CommentInputDialog.PanelListener() {
                    @Override
                    public void onPanelAction() {
                        EmojiManager.logEmojiClick("emo_col", "input_field", sourceTag, pageId);
                    }
                });
        replyDialog.setHintText("回复" + comment.getUname() + ":");
        try {
            // The dialog is shown only when the context is a FragmentActivity.
            // executePendingTransactions flushes queued fragment work, so isAdded also sees a show
            // still pending from an earlier tap and the dialog is not added twice. Any exception
            // is printed and swallowed.
            if (mContext instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) mContext;
                activity.getSupportFragmentManager().executePendingTransactions();
                if (!replyDialog.isAdded()) {
                    replyDialog.show(activity.getSupportFragmentManager(), "");
                    // Source info is set after show on the same instance.
                    replyDialog.setSourceInfo(appName, mTag, channelId, columnId, sourceTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the long-press menu when the page owner is logged in. Reports a host
     * delete with type "long_press".
     */
    private void confirmDeleteByAuthor(final CommentData.CommentItem comment, final int position) {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(mContext).builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                CommentApi.deleteComment(mContext
                        , comment.getThreadId()
                        , comment.getReplyId()
                        , false
                        , new CommentApi.CommentSubmitCallback() {
                            @Override
                            public void onSubmitted(CommentData.CommentItem newComment, CommentData.CommentItem.Reply reply) {
                                // The reply count is clamped at zero: 4 becomes 3, while 0 would
                                // become -1 and is stored as 0.
                                int newCount = comment.getReplyCount() - 1;
                                comment.setReplyCount(newCount <= 0 ? 0 : newCount);
                                removeComment(position, true, "long_press");
                            }
                        });
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        dialogBuilder.show();
    }

    /**
     * The logged-in uid is read when the dialog is built, not when the user confirms. The host
     * flag is true only when the constructor id is non-empty and equals that uid. The delete type
     * is "click".
     */
    private void confirmDelete(final CommentData.CommentItem comment, final int position) {
        final String currentLoginUserId = CommentManager.getInstance().getUid();
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(mContext).builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                CommentApi.deleteComment(mContext
                        , comment.getThreadId()
                        , comment.getReplyId()
                        , false
                        , new CommentApi.CommentSubmitCallback() {
                            @Override
                            public void onSubmitted(CommentData.CommentItem newComment, CommentData.CommentItem.Reply reply
                            ) {
                                int newCount = comment.getReplyCount() - 1;
                                comment.setReplyCount(newCount <= 0 ? 0 : newCount);
                                removeComment(position, !TextUtils.isEmpty(currentUserId) && TextUtils.equals(currentUserId
                                        , currentLoginUserId), "click");
                            }
                        });
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Reporting requires login. A logged-out user gets a toast and no login prompt, unlike the
     * like flow. reason is the key of the chosen entry.
     */
    private void reportComment(final CommentData.CommentItem comment, String reason) {
        if (!LoginChecker.isLogin()) { 
            ToastUtil.showResource(R.string.report_title_tip);
        } else {
            reportManager.report(comment.getThreadId()
                    , comment.getReplyId()
                    , reason);
        }
    }

    /**
     * Adds one sheet row per configured reason, in the map's iteration order. Each row shows the
     * entry's value and sends its key.
     */
    @SuppressLint("ResourceAsColor")
    private void showReportDialog(final CommentData.CommentItem comment) {
        StyledActionSheet.SheetItemStyle itemStyle = new StyledActionSheet.SheetItemStyle();
        itemStyle.setTextSize(17.0f);
        itemStyle.setTextColor(mContext.getResources().getColor(R.color.white));
        itemStyle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_bg_normal));
        itemStyle.setGravity(Gravity.CENTER);
        StyledActionSheet actionSheet = new StyledActionSheet(mContext);
        for (final Map.Entry<String, String> reason : CommentPrefs.getReportReasons().entrySet()) {
            actionSheet.addItem(reason.getValue(), itemStyle, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    reportComment(comment, reason.getKey());
                }
            });
        }

        StyledActionSheet builtSheet = (StyledActionSheet) actionSheet.build();
        builtSheet.setTitle(mContext.getResources().getString(R.string.choose_report_reason));
        TextView title = actionSheet.getTitleView();
        title.setTextColor(mContext.getResources().getColor(R.color.white_alpha50));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        TextView subTitle = actionSheet.getSubtitleView();
        subTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        subTitle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_btn_normal));
        builtSheet.setCancelable(true).setCanceledOnTouchOutside(true).show();
    }

    /**
     * Only sets the static icon; toggleLike and the animation listener handle its visibility.
     */
    private void updateLikeIcon(final CommentViewHolder holder, boolean isliked) {
        holder.likeIcon.setImageResource(isliked ? R.drawable.comment_like_icon : R.drawable.comment_unlike_icon);
    }

    /**
     * Builds the preview as HTML: grey name, an author tag when the reply's uk equals the
     * constructor id, an optional grey reply-to name, a colon, lighter content, and a blue image
     * label when images exist. It then adds emoji spans and a clickable image span, and ellipsizes
     * the result to the view's line budget.
     */
    private void bindReplyText(final CommentData.CommentItem.Reply reply, final SpannedTextview textView) {
        StringBuilder replyBuilder = new StringBuilder();
        // User text goes through htmlText, so characters such as < are escaped before
        // Html.fromHtml parses the markup.
        replyBuilder.append("<font color=\"#909090\"> " + htmlText(reply.getUname()) + "</font>");
        if (TextUtils.equals(currentUserId, reply.getUk())) {
            replyBuilder.append("  [作者标识]");
        }
        if (!TextUtils.isEmpty(reply.getReplyToUname())) {
            replyBuilder.append("<font color=\"#909090\"> 回复 </font>");
            replyBuilder.append("<font color=\"#909090\"> " + htmlText(reply.getReplyToUname()) + "</font>");
        }
        replyBuilder.append("<font color=\"#909090\">: </font>");
        replyBuilder.append("<font color=\"#BDBDBD\">" + htmlText(reply.getContent()) + "</font>");
        if (reply.getImageList() != null) {
            replyBuilder.append("<font color=\"#2381D8\"> [查看图片]"
                    + "点击查看图片"
                    + "</font>");
        }
        SpannableString spanned = EmojiSpanBuilder.getInstance().buildSpannable(mContext, Html.fromHtml(replyBuilder.toString()), textView);
        if (reply.getImageList() != null) {
            // the trailing image label opens the image browser
            spanned.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The span covers the last seven characters, the tail of the appended image
                    // label. A tap sets the flag on the view and launches the image browser for
                    // the first link of the image list.
                    textView.setIsspannedClick(true);
                    ImageBrowserActivity.launch(mContext, reply.getImageList().getLinkInfo().getURL(), reply.getImageList().getType(), sourceTag, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, spanned.length() - 7, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan receive the tap.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // availableWidth is the sum of left and right padding, subtracted from a fixed 260dp
        // width. If dip2px gives 780 and the padding totals 40, each line gets 740, and with 2 max
        // lines ellipsize has a 1480 px budget.
        int availableWidth = textView.getPaddingLeft() + textView.getPaddingRight();
        int maxWith = DisplayUtils.dip2px(textView.getContext(), 260.0f) - availableWidth;
        CharSequence ellipsized = TextUtils.ellipsize(spanned, textView.getPaint(),
                maxWith * textView.getMaxLines(), TextUtils.TruncateAt.END);
        // When nothing was cut, the original spanned text with its clickable span is set;
        // otherwise the shortened text is set.
        if (TextUtils.equals(ellipsized, spanned)) {
            textView.setText(spanned);
        } else {
            textView.setText(ellipsized);
        }
    }


    /**
     * null becomes the literal text "null"; other input is HTML-escaped, so "a<b" becomes
     * "a&lt;b".
     */
    private static String htmlText(String text) {
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

    /**
     * With a header, status is ignored and 5 comments give 7 rows: the header at 0, comments at 1
     * to 5 and the footer at 6. A null list gives 0 rows. Without a header, ERROR, EMPTY and
     * LOADING collapse to one row. Otherwise the count is the comments plus one footer, or 1 when
     * the list is null.
     */
    @Override
    public int getItemCount() {
        // with a header: header row + comments + footer row
        if (hasHeader) {
            return comments == null ? 0 : comments.size() + 2;
        }

        if (status == Status.ERROR || status == Status.EMPTY || status == Status.LOADING) {
            return 1;
        }

        return comments != null ? comments.size() + 1 : 1;
    }

    private boolean isLastPosition(int position) {
        // Using >= also treats any position past the end as the last one.
        return (position >= getItemCount() - 1);
    }

    /**
     * Without a header, 3 comments and status NORMAL give comment rows at 0 to 2 and load-more at
     * 3. With a header and an empty list, there are 2 rows: the header at 0 and the empty row at
     * 1. ERROR and UNKNOWN fall through to LOADING_TYPE, so under UNKNOWN every row is a loading
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (status == Status.NORMAL) {
            if (isLastPosition(position)) {
                if (hasHeader && comments != null && comments.size() == 0) {
                    return EMPTY_TYPE;
                }
                return LOAD_MORE_VIEW_TYPE;
            }
            if (position == 0 && hasHeader) {
                return HEADER_TYPE;
            }
            return COMMENT_VIEW_TYPE;
        } else if (status == Status.LOADING) {
            return LOADING_TYPE;
        } else if (status == Status.EMPTY) {
            return EMPTY_TYPE;
        }
        return LOADING_TYPE;
    }

    /**
     * A logged-out user goes through the login flow tagged for likes. The toggle runs only after a
     * successful login, and a cancel changes nothing.
     */
    private void toggleLikeWithLogin(final CommentViewHolder holder, final CommentData.CommentItem comment) {
        if (!LoginChecker.isLogin()) { 
            CommentManager.getInstance().login(mContext, CommentManager.LOGIN_TAG_LIKE, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    toggleLike(comment, holder);
                }

                @Override
                public void onLoginCancel() {
                }
            });
            return;
        }
        toggleLike(comment, holder);
    }

    /**
     * Updates the model and the row first, then fires CommentApi.setLike without waiting for a
     * result. A like shows the animation, and the holder's animator listener later restores the
     * icon and posts a full refresh. An unlike sets the icon directly. Unliking at count 1 leaves
     * 0, which shows the text label.
     */
    private void toggleLike(final CommentData.CommentItem comment, final CommentViewHolder holder) {
        boolean isLiked = comment.isUped();
        if (!isLiked) {
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setIsUped(true);
            holder.likeCount.setText(comment.getLikeCount() == 0 ? "点赞" : String.valueOf(comment.getLikeCount()));
            holder.likeAnimView.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.GONE);
            holder.likeAnimView.playAnimation();
            if (pageCallback != null) {
                pageCallback.onLikeClick();
            }
            CommentApi.setLike(comment.getThreadId(), comment.getReplyId(), false, true);

        } else {
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setIsUped(false);
            holder.likeCount.setText(comment.getLikeCount() == 0 ? "点赞" : String.valueOf(comment.getLikeCount()));
            holder.likeAnimView.setVisibility(View.GONE);
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeIcon.setImageResource(R.drawable.comment_unlike_icon);
            if (pageCallback != null) {
                pageCallback.onLikeClick();
            }
            CommentApi.setLike(comment.getThreadId(), comment.getReplyId(), false, false);
        }

    }

    /**
     * Inner rather than static, so the animator listener can call this adapter's
     * notifyDataSetChanged.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public SimpleDraweeView plusV;
        public TextView content;
        public TextView seeAll;
        public TextView userName;
        public TextView timeView;
        public TextView likeCount;
        public MyImageView likeIcon;
        public View likeParent;
        public View replyButton;
        public View deleteButton;
        public LottieAnimationView likeAnimView;

        public View childParent;
        public SpannedTextview childComment1;
        public SpannedTextview childComment2;
        public TextView childCommentTotal;

        public View root;
        public View hostSign;
        public TextView godSign;
        public SimpleDraweeView awesomeBadge;
        public CommentGIFView contentImage;

        public CommentViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            avatar = (SimpleDraweeView) view.findViewById(R.id.user_avatar);
            plusV = (SimpleDraweeView) view.findViewById(R.id.plus_v);
            userName = (TextView) view.findViewById(R.id.user_uname);
            timeView = (TextView) view.findViewById(R.id.time);
            likeCount = (TextView) view.findViewById(R.id.like_count);
            content = (TextView) view.findViewById(R.id.content);
            seeAll = (TextView) view.findViewById(R.id.see_all_tv);

            childParent = view.findViewById(R.id.child_parent);
            childComment1 = (SpannedTextview) view.findViewById(R.id.child_comment_1);
            childComment2 = (SpannedTextview) view.findViewById(R.id.child_comment_2);
            childCommentTotal = (TextView) view.findViewById(R.id.child_comment_total);

            replyButton = view.findViewById(R.id.reply_btn);
            deleteButton = view.findViewById(R.id.delete_btn);
            likeAnimView = (LottieAnimationView) view.findViewById(R.id.like_anim_view);
            likeIcon = (MyImageView) view.findViewById(R.id.like_icon_view);
            likeParent = view.findViewById(R.id.like_parent);
            hostSign = view.findViewById(R.id.comment_user_host_sign);
            godSign = (TextView) view.findViewById(R.id.comment_god_sign);
            awesomeBadge = (SimpleDraweeView) view.findViewById(R.id.awesome_comment);
            contentImage = (CommentGIFView) view.findViewById(R.id.comment_content_image);
            // Resets progress to 0 so each play starts from the first frame.
            likeAnimView.setProgress(0);
            likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    likeIcon.setVisibility(View.GONE);
                    likeAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both restore the liked icon and hide the animation. The
                    // refresh is posted to root rather than run inline, so the rebind happens
                    // after the animator callback has returned.
                    likeIcon.setVisibility(View.VISIBLE);
                    likeIcon.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    likeIcon.setVisibility(View.VISIBLE);
                    likeIcon.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Holds the author header views that bindHeader fills.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public SimpleDraweeView plusV;
        public TextView authorName; 
        public TextView titleView;
        public View root;
        public LinearLayout followLayout;

        public HeaderViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            avatar = (SimpleDraweeView) view.findViewById(R.id.author_avatar);
            plusV = (SimpleDraweeView) view.findViewById(R.id.plus_v);
            followLayout = (LinearLayout) view.findViewById(R.id.comment_author_follow);
            authorName = (TextView) view.findViewById(R.id.author_name);
            titleView = (TextView) view.findViewById(R.id.comment_video_title);
        }

    }

    /**
     * Wraps the code-built footer view so bindLoadMore can set its label.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreView loadMoreView;

        public LoadMoreViewHolder(LoadMoreView loadMoreView) {
            super(loadMoreView);
            this.loadMoreView = loadMoreView;
        }
    }

    /**
     * The loading and empty holders carry no fields; their views need no binding.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setListener(CommentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * maxPosition becomes -1, so position 0 counts as new on the next bind. After a reset, binding
     * positions 0, 1 and 2 leaves positionCount at 3.
     */
    public void resetPositions() {
        positionCount = 0;
        maxPosition = -1;
    }

    /**
     * Setting the same status again does not trigger a refresh.
     */
    public void setStatus(Status status) {
        if (this.status != status) {
            this.status = status;
            notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the content view, builds the text through CommentTextFormatter, adds emoji
     * spans and applies the fold rules.
     */
    private void bindCommentContent(CommentData.CommentItem comment, CommentViewHolder holder) {

        SpannableString spanned = null;
        CommentTextFormatter formatter = new CommentTextFormatter(mContext);
        SpannableStringBuilder content = new SpannableStringBuilder();
        if (TextUtils.isEmpty(comment.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
        }

        // A reply to another comment gets its own content built with the flag set to true, then
        // the target's user name when non-empty, then the target's content and images. The
        // separate image view is hidden in this branch.
        if (comment.getReplyToComment() != null && comment.getReplyToComment().size() > 0) {
            ReplyToComment replyToComment = comment.getReplyToComment().get(0);
            if (replyToComment != null) {
                content = formatter.appendContentWithImage(comment.getContent(), comment.getImageList(), sourceTag, true);
                ReplyToComment.UserInfo user = replyToComment.user;
                if (user != null && !TextUtils.isEmpty(user.uname)) {
                    content = formatter.appendReplyTo(content, user.uname, user.scheme);
                }
                content = formatter.appendImageSuggetion(content, replyToComment.content
                        , replyToComment.imageList
                        , sourceTag);
            }
            holder.contentImage.setVisibility(View.GONE);
        } else { 
            // A plain comment shows its images in contentImage when the list is non-null, and
            // hides that view otherwise.
            content = formatter.appendContentWithImage(comment.getContent(), comment.getImageList(), sourceTag, false);
            if (comment.getImageList() != null) {
                holder.contentImage.setVisibility(View.VISIBLE);
                holder.contentImage.bind(comment.getImageList());
                holder.contentImage.setVid(sourceTag);
            } else {
                holder.contentImage.setVisibility(View.GONE);
            }
        }

        spanned = EmojiSpanBuilder.getInstance().buildSpannable(mContext, content, holder.content);

        holder.content.setOnTouchListener(LinkTouchListener.getInstance());
        holder.content.setText(spanned);
        // Expanded rows lift the line limit here. Folded rows are capped at six lines below,
        // either in the async callback or from the cached state.
        if(comment.isExpanded()){
            holder.content.setMaxLines(Integer.MAX_VALUE);
        }

        // expand state: -1 not measured yet, 1 exceeds the folded height, 0 fits
        if (comment.getOverflowState() == -1){
            if(TextUtils.isEmpty(comment.getContent())){
                holder.seeAll.setVisibility(View.GONE);
            }else {
                // Measurement runs asynchronously. The callback shows see-all only for
                // overflowing, unexpanded text, caps folded text at six lines and caches the
                // result, so later binds take the else branch without measuring again. Empty
                // content is never measured and stays at -1.
                CommentTextFormatter.checkLineCountAsync(holder.content, spanned, new ExpandCheckListener() {
                    @Override
                    public void onCheckDone(boolean maxLine) {
                        holder.seeAll.setVisibility(maxLine && !comment.isExpanded() ? View.VISIBLE : View.GONE);
                        if (!comment.isExpanded()) {
                            holder.content.setMaxLines(6);
                        }
                        comment.setOverflowState(maxLine ? 1 : 0);
                    }
                });
            }
        } else {
            // Uses the cached result: see-all shows only for state 1 on a comment that is not
            // expanded.
            holder.seeAll.setVisibility(comment.getOverflowState() == 1 && !comment.isExpanded() ? View.VISIBLE : View.GONE);
            if (!comment.isExpanded()) {
                holder.content.setMaxLines(6);
            }
        }
    }

}
