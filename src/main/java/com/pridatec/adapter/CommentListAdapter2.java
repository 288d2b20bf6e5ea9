/*
 * Turns a list of comments into RecyclerView rows. The rows are an optional author header at
 * position 0, one row per comment, and a final footer. The footer is either a load-more label or,
 * when a header exists and there are no comments, an empty view. Bind methods fill each comment
 * row and attach handlers that open the reply, options, delete, report and image flows. Server and
 * dialog callbacks then return to addReply, removeComment, removeReply and removeCommentById,
 * which edit the shared comments list in place and issue notify calls. Every position conversion
 * depends on hasAuthorHeader: with a header, list index i sits at adapter position i+1.
 */
package com.pridatec.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.dialog.ActionSheetDialog;
import com.pridatec.dialog.CommentDialog;
import com.pridatec.dialog.CommentInputDialog;
import com.pridatec.dialog.StyledActionSheet;
import com.pridatec.emoji.EmojiManager;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.imagebrowser.ImageBrowserActivity;
import com.pridatec.listener.CommentActionListener;
import com.pridatec.listener.CommentChangeListener;
import com.pridatec.listener.CommentDataCallback;
import com.pridatec.listener.FilterOptionCallback;
import com.pridatec.callback.LoginCallback;
import com.pridatec.model.AuthorInfo;
import com.pridatec.model.CommentData;
import com.pridatec.model.CommentImage;
import com.pridatec.model.ReplyToComment;
import com.pridatec.outcomment.LikeListener;
import com.pridatec.api.CommentApi;
import com.pridatec.api.CommentReporter;
import com.pridatec.api.LoginChecker;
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
 * Row layout by adapter position, for example with a header and three comments: 0 is the header, 1
 * to 3 are the comments (list indices 0 to 2), and 4 is the footer, so getItemCount returns 5.
 * Without the header the same list fills positions 0 to 2, and the footer is at 3.
 */
public class CommentListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Stored by reference in setComments, not copied, so the add and remove calls here also change
     * the caller's list. Only getItemCount, getItemViewType and onCreateViewHolder check it for
     * null; the other methods expect it to be set.
     */
    private List<CommentData.CommentItem> comments;
    private CommentActionListener actionListener;
    private CommentChangeListener changeListener;
    private LikeListener likeListener;

    /**
     * Kept in a field so the submit callback built in showReplyDialog can dismiss and clear the
     * dialog that sent the reply; each new reply tap replaces it.
     */
    private CommentInputDialog replyDialog;
    /**
     * Holds the most recently opened options dialog; removeCommentById dismisses it after removing
     * the comment that the dialog reported as deleted.
     */
    private CommentDialog optionsDialog;

    /**
     * Set to true whenever a god-flagged comment is bound; no method here sets it back to false.
     */
    private boolean showGodLabel;
    /**
     * Set to true when a comment with hot level 2 is bound; like showGodLabel, it only goes from
     * false to true here.
     */
    private boolean godShown;
    /**
     * Furthest comment adapter position bound so far. It starts at 0 until resetPositions sets it
     * to -1, so before a reset, binding position 0 does not count as new.
     */
    private int maxPosition;
    /**
     * Counts how many times a comment row beyond maxPosition was bound. After resetPositions,
     * binding positions 0, 1 and 2 and then 1 again leaves it at 3.
     */
    private int loadCount;
    /**
     * Compared with each comment's and reply's uk to show the author sign, and with the logged-in
     * uid to choose delete rights in the long-press menu. It is also passed to every CommentDialog
     * through setProductUrl.
     */
    private String ownerUid;
    private AuthorInfo author;
    private FilterOptionCallback followListener;
    /**
     * True exactly when author is non-null. It adds one row to getItemCount and shifts every
     * comment and footer position by one.
     */
    private boolean hasAuthorHeader;
    /**
     * Built in the constructor and handed to every CommentDialog, so replies and deletions made
     * inside the dialog reach this adapter's list.
     */
    private CommentDataCallback operationListener;
    private String pageSource;
    private String mTag;
    private String itemId;
    private String contentType;
    private String channel;
    private String videoId;
    private String from;
    private int entryType;
    /**
     * Chooses the footer label in bindLoadMore; each setComments call replaces it.
     */
    private boolean noMore = false;

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. onBindViewHolder has no case for the empty-header type because that row
     * has nothing to bind.
     */
    private static final int VIEWTYPE_COMMENT = 1000;
    private static final int VIEWTYPE_LOAD_MORE = 1001;
    private static final int VIEWTYPE_AUTHOR_HEADER = 1002;
    private static final int VIEWTYPE_AUTHOR_HEADER_EMPTY = 1003;

    /**
     * One reporter per adapter; its results go to reportListener rather than back to
     * reportComment.
     */
    private CommentReporter reporter;
    /**
     * On success it logs the report-reason click stat with the current stat params and shows the
     * configured toast text; on failure it shows the message passed in.
     */
    private CommentReporter.ReportListener reportListener = new CommentReporter.ReportListener() {
        @Override
        public void onSuccess() {
            VideoStatsReporter.reportClickWithVid(mContext,"comment_choose_report_reason",
                    pageSource,mTag,itemId,contentType,videoId,"");
            ToastUtil.showText(CommentPrefs.getReportToastContent());
        }

        @Override
        public void onFailure(String msg) {
            ToastUtil.showText(msg);
        }
    };

    /**
     * Sets up the reporter and operationListener but leaves comments null, so setComments must run
     * before any method that reads the list.
     */
    public CommentListAdapter2(Context context, CommentActionListener listener, String ownerUid) {
        this.mContext = context;
        this.actionListener = listener;
        this.ownerUid = ownerUid;
        this.reporter = new CommentReporter();
        this.reporter.setReportListener(reportListener);
        this.operationListener = new CommentDataCallback() {
            @Override
            public void onReplyAdded(CommentData.CommentItem.Reply reply, String parentId) {
                // Replies arriving from a CommentDialog pass append as false, so addReply sends no
                // count-change event for them, unlike replies sent from this adapter's own reply
                // dialog.
                addReply(reply, parentId,false);
            }

            @Override
            public void onCommentRemoved(String pid, String id) {
                // An empty parent id means a top-level comment was deleted, so it is removed by
                // its id. Otherwise pid names the parent comment, and its reply list loses the
                // reply with id.
                if (TextUtils.isEmpty(pid))
                    removeCommentById(id);
                else
                    removeReply(pid, id);
            }
        };
    }

    //设置埋点参数
    public void setStatParams(String pageSource,String mTag,String itemId,String contentType, String channel,String videoId,int entryType) {
        // Until this runs, these fields are null, and every stats call and dialog made from this
        // adapter receives nulls.
        this.pageSource = pageSource;
        this.mTag = mTag;
        this.itemId = itemId;
        this.contentType = contentType;
        this.channel = channel;
        this.videoId = videoId;
        this.entryType = entryType;
    }

    public void setFrom(String from) {
        // Stored only to be passed to each CommentDialog opened from a row.
        this.from = from;
    }

    /**
     * Replaces the whole list and redraws every row. The list is kept by reference, so later
     * in-place edits by this adapter are also visible to the caller.
     */
    public void setComments(List<CommentData.CommentItem> comments,boolean noMoreData) {
        this.noMore = noMoreData;
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Calls no notify method, so a header added or removed here shows only after the next refresh,
     * such as the notifyDataSetChanged in setComments.
     */
    public void setAuthorInfo(AuthorInfo authorInfo, FilterOptionCallback listener) {
        this.author=authorInfo;
        this.followListener=listener;
        this.hasAuthorHeader=(authorInfo!=null);
    }

    /**
     * Inserts the comment at list index 0, so it becomes the first row after the optional header.
     * The count listener is told before the insert, and comments must already be non-null.
     */
    public void addComment(CommentData.CommentItem comment) {
        if (actionListener !=null) {
            actionListener.onCommentCountChanged(true, 0);
        }
        comments.add(0, comment);
        // Example: with a header and three comments, the list holds four after the add and
        // getItemCount is 6. The new row is inserted at position 1, and positions 2 to 5,
        // including the footer, are rebound.
        int index = hasAuthorHeader ? 1 : 0;
        notifyItemInserted(index);
        // The rows below are rebound so their click handlers pick up their shifted list indices.
        notifyItemRangeChanged(index + 1, getItemCount() - index - 1);
    }

    /**
     * position is a list index captured by bindComment, not an adapter position. The reply count
     * is read before removal so the count listener learns how many replies went with the comment.
     * An invalid index throws on the first get, before anything changes, and only the delete-error
     * toast is shown.
     */
    private void removeComment(int position, boolean ownerSign, String fromType) {
        try{
            int removeChildSize = comments.get(position).getReplyList() == null ? 0 : comments.get(position).getReplyList().size();
            comments.remove(position);
            // Both notifications convert the index to an adapter position. The range change
            // rebinds the rows from the removal point on, so their click handlers capture their
            // new, smaller indices.
            notifyItemRemoved(hasAuthorHeader?position+1:position);
            notifyItemRangeChanged(hasAuthorHeader?position+1:position, getItemCount());
            if (actionListener !=null) {
                actionListener.onCommentDeleted(ownerSign, fromType);
            }
            if(actionListener !=null) actionListener.onCommentCountChanged(false, removeChildSize);
            if (changeListener !=null) {
                changeListener.onCommentRemoved();
            }
        }catch (IndexOutOfBoundsException e) {
            ToastUtil.showResource(R.string.comment_dele_error);
        }
    }

    /**
     * Finds the first comment whose reply id contains parentId, raises its reply count by one and
     * puts the reply at the front of its reply list, so bindComment shows it as the first child
     * line. If no comment matches, nothing changes. append is true only for replies from
     * showReplyDialog, and only then is a count-change event sent.
     */
    private void addReply(CommentData.CommentItem.Reply reply, String parentId, boolean append) {
        for(int i=0;i< comments.size();i++){
            CommentData.CommentItem comment= comments.get(i);
            if(comment.getReplyId().contains(parentId)){
                if(append && actionListener !=null) actionListener.onCommentCountChanged(true, 0);
                comment.setReplyCount(comment.getReplyCount()+1);
                comment.getReplyList().add(0,reply);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Once the parent matches, its reply count drops by one. Its reply list is then searched, and
     * the first reply whose id contains id is removed. A full refresh follows because the parent
     * row's child lines change.
     */
    private void removeReply(String pid, String id) {
        for(int i=0;i< comments.size();i++){
            CommentData.CommentItem comment= comments.get(i);
            if(comment.getReplyId().contains(pid)){
                comment.setReplyCount(comment.getReplyCount() -1);
                List<CommentData.CommentItem.Reply> reList=comment.getReplyList();
                for(int k=0;k<reList.size();k++) {
                    CommentData.CommentItem.Reply reply=reList.get(k);
                    if(reply.getReplyId().contains(id)){
                        reList.remove(k);
                        break;
                    }
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Handles deletions reported by CommentDialog. Unlike removeComment, it reports a child count
     * of 0 to the count listener and tells both listeners before removing the comment from the
     * list. It then dismisses optionsDialog, the dialog that reported the deletion.
     */
    private void removeCommentById(String id) {
        for(int i=0;i< comments.size();i++){
            CommentData.CommentItem comment = comments.get(i);
            if (comment.getReplyId().contains(id)) {
                int position = hasAuthorHeader ? i + 1 : i;
                if(actionListener !=null) actionListener.onCommentCountChanged(false, 0);
                if (changeListener !=null) {
                    changeListener.onCommentRemoved();
                }
                comments.remove(i);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount());
                optionsDialog.dismiss();
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case VIEWTYPE_COMMENT:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.commet_list_item_view, parent, false);
                holder = new CommentViewHolder(view);
                break;
            case VIEWTYPE_AUTHOR_HEADER:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.comment_list_header_view, parent, false);
                holder = new AuthorHeaderHolder(view);
                break;
            case VIEWTYPE_AUTHOR_HEADER_EMPTY:
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.empty_view_with_author_header, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            case VIEWTYPE_LOAD_MORE:
                // Matches the condition under which getItemViewType returns the empty-header type;
                // in that state an empty view is built instead of the footer.
                if (hasAuthorHeader && comments!=null && comments.size() == 0) {
                    view = LayoutInflater.from(mContext)
                            .inflate(R.layout.empty_view_with_author_header, parent, false);
                    holder = new EmptyViewHolder(view);
                } else {
                    // The footer gets grey text and starts GONE; bindLoadMore changes only its
                    // label and animation view, never this visibility.
                    LoadMoreView loadMoreView = new LoadMoreView(mContext);
                    loadMoreView.setTextColor(Color.parseColor("#999999"));
                    holder = new LoadMoreViewHolder(loadMoreView);
                    loadMoreView.setVisibility(View.GONE);
                }
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only comment rows beyond the furthest position reached so far raise loadCount; scrolling
        // back does not.
        if (holder.getItemViewType() == VIEWTYPE_COMMENT && maxPosition < position) {
            maxPosition = position;
            loadCount++;
        }
        switch (holder.getItemViewType()) {
            case VIEWTYPE_COMMENT:
                // Turns the adapter position into a list index; with a header, position 1 becomes
                // index 0.
                int p = hasAuthorHeader ? position - 1 : position;
                bindComment((CommentViewHolder) holder, p);
                break;
            case VIEWTYPE_LOAD_MORE:
                // The footer position is shifted the same way before it is passed on.
                int position2 = hasAuthorHeader ? position - 1 : position;
                bindLoadMore((LoadMoreViewHolder) holder, position2);
                break;
            case VIEWTYPE_AUTHOR_HEADER:
                bindAuthorHeader((AuthorHeaderHolder) holder, position);
                break;
            default:
        }
    }

    /**
     * Both branches hide the loading animation; noMore only decides between the no-more label and
     * the load-more label.
     */
    private void bindLoadMore(final LoadMoreViewHolder holder, final int position) {
        if (noMore) {
            holder.loadMoreView.setmAnimViewVisibility(View.GONE);
            holder.loadMoreView.setLoadmoreLabel(R.string.no_more_label);
        } else {
            holder.loadMoreView.setLoadmoreLabel(R.string.load_more_label);
            holder.loadMoreView.setmAnimViewVisibility(View.GONE);
        }
    }

    private void bindAuthorHeader(AuthorHeaderHolder holder, int position) {
        // Returns early when there is no header, because every line below reads author.
        if (!hasAuthorHeader) return;
        holder.nameView.setText(author.getName());

        if (TextUtils.isEmpty(author.getDescription())) {
            holder.videoTitleView.setVisibility(View.GONE);
        } else {
            holder.videoTitleView.setVisibility(View.VISIBLE);
            holder.videoTitleView.setText(author.getDescription());
            holder.videoTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        holder.avatarView.setImageURI(Uri.parse(author.getAvatarUrl()));

        // The badge shows only when the author is flagged and has a badge URL. Otherwise it is
        // hidden, so a reused header does not keep an old image.
        if (author.hasPlusV() && !TextUtils.isEmpty(author.getPlusVUrl())) {
            holder.plusVIcon.setImageURI(Uri.parse(author.getPlusVUrl()));
            holder.plusVIcon.setVisibility(View.VISIBLE);
        } else {
            holder.plusVIcon.setVisibility(View.GONE);
        }

        // The follow-display stat is logged on every bind while the author is not followed.
        if (author.isFollowed()) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            VideoStatsReporter.reportDisplayWithVid(mContext,"follow",pageSource,mTag,itemId,contentType,videoId,"comment_panel");
        }

        // Name and avatar clicks run the same code: they open the author's scheme and log the
        // author-name click, or do nothing when no scheme is set. The trace enter call is closed
        // on both the rapid-click return and the normal path.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                if (!TextUtils.isEmpty(author.getScheme())) {
                    CommentManager.getInstance().openScheme(author.getScheme(), mContext);
                    VideoStatsReporter.reportClickWithVid(mContext,"comment_author_name",
                            pageSource,mTag,itemId,contentType,videoId,"");
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                if (!TextUtils.isEmpty(author.getScheme())) {
                    CommentManager.getInstance().openScheme(author.getScheme(), mContext);
                    VideoStatsReporter.reportClickWithVid(mContext,"comment_author_name",
                            pageSource,mTag,itemId,contentType,videoId,"");
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Following is handed to followListener. This method does not hide the button itself; that
        // happens only when a later bind sees isFollowed return true.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                if (followListener != null) {
                    followListener.onFollow();
                    VideoStatsReporter.reportClickWithVidFlagged(mContext, "follow", pageSource, mTag, itemId,
                            contentType, videoId, "comment_panel");
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Logged on every bind of the header, so each rebind logs another display.
        VideoStatsReporter.reportDisplayWithVid(mContext,"comment_author_name",pageSource,mTag,itemId,contentType,videoId,"");

    }

    /**
     * position is a list index. Each bind resets text, visibility and every listener, because row
     * views are reused for other comments. Listeners capture item and position from this bind, so
     * a row whose index shifts must be rebound, which the range-change notifications in addComment
     * and removeComment do.
     */
    private void bindComment(final CommentViewHolder holder, final int position) {
        // Clears the flag that the image-link span in bindReplyText sets on tap, so reused child
        // lines start without it.
        holder.childComment2View.setIsspannedClick(false);
        holder.childComment1View.setIsspannedClick(false);

        final CommentData.CommentItem item = comments.get(position);
        //under comment deleteButton
        holder.deleteButton.setVisibility(item.isSelf()?View.VISIBLE:View.GONE);
        holder.timeView.setText(item.getCreateTime());
        holder.userNameView.setText(item.getUname());
        bindContent(item, holder);

        // A zero count shows the text label instead of a number; for example, 0 shows the label
        // and 7 shows 7. toggleLike uses the same rule.
        holder.likeCountView.setText(item.getLikeCount() == 0 ? "点赞" : String.valueOf(item.getLikeCount()));
        setLikeIcon(holder, item.isUped());

        holder.avatarView.setImageURI(Uri.parse(item.getAvatar()));
        if (item.isDaren() && !TextUtils.isEmpty(item.getDaren43())) {
            holder.plusVIcon.setImageURI(Uri.parse(item.getDaren43()));
            holder.plusVIcon.setVisibility(View.VISIBLE);
        } else {
            holder.plusVIcon.setVisibility(View.GONE);
        }
        holder.deleteButton.setVisibility(item.isSelf() ? View.VISIBLE: View.GONE);
        // The author sign shows when the commenter's uk equals ownerUid.
        holder.hostSignView.setVisibility(TextUtils.equals(ownerUid,item.getUk())
                ? View.VISIBLE:View.GONE);
        List<CommentData.CommentItem.Reply> childList=item.getReplyList();

        // Shows at most two replies from the list. The second line and the total line are hidden
        // first, so a reused row does not keep them. Example: with five total replies and two
        // loaded, both lines show, plus a total line with 5; with one reply, only the first line
        // shows.
        if(childList!=null && childList.size()>0) {
            holder.childParentView.setVisibility(View.VISIBLE);
            holder.childComment2View.setVisibility(View.GONE);
            holder.childTotalView.setVisibility(View.GONE);
            bindReplyText(childList.get(0),holder.childComment1View);
            if(childList.size()>1) {
                bindReplyText(childList.get(1),holder.childComment2View);
                holder.childComment2View.setVisibility(View.VISIBLE);
            }
            if(item.getReplyCount()>2){
                holder.childTotalView.setText("查看共"+item.getReplyCount()+"条评论");
                holder.childTotalView.setVisibility(View.VISIBLE);
            }
        }else{
            holder.childParentView.setVisibility(View.GONE);
        }

        // Each bind of a god-flagged comment logs a display stat, so scrolling back over it logs
        // again.
        if (item.isCommentGod()) {
            holder.godSignView.setVisibility(View.VISIBLE);
            showGodLabel = true;
            VideoStatsReporter.reportDisplay(mContext,"god_comment_write_label",
                    pageSource,mTag,itemId,contentType,"comment_panel");
        } else {
            holder.godSignView.setVisibility(View.GONE);
        }

        // Level 0 hides the icon, and levels 1 and 2 load a local drawable. The image view takes
        // URIs, so the drawable is addressed by a res-scheme URI whose path is the resource id.
        if(item.getHotLevel()==0){
            holder.awesomeIconView.setVisibility(View.GONE);
        }else{
            holder.awesomeIconView.setVisibility(View.VISIBLE);
            if(item.getHotLevel()==1) {
                //hot
                holder.awesomeIconView.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.comment_hot))
                        .build());
            }else if(item.getHotLevel()==2){
                //god
                godShown = true;
                holder.awesomeIconView.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.comment_god))
                        .build());
            }
        }

        // Opens the configured link for the god label only when that link is non-empty.
        holder.godSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                String link = CommentPrefs.getCommentGodJumpUrl();
                if (!TextUtils.isEmpty(link)) {
                    CommentManager.getInstance().openScheme(link, mContext);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // The avatar-click stat is logged even when the comment has no user command and nothing
        // opens.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                if (!TextUtils.isEmpty(item.getUserCmd())) {
                    CommentManager.getInstance().openScheme(item.getUserCmd(), mContext);
                    if (actionListener != null) {
                        actionListener.onAvatarClick();
                    }
                }
                VideoStatsReporter.reportClickWithVid(mContext, "author_comment",
                        pageSource, mTag, itemId, contentType, videoId, "");
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        //评论或回复
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                showReplyDialog(item,position);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // The delete button is visible only for the viewer's own comments, so this path always
        // goes through confirmDeleteByOwner.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                confirmDeleteByOwner(item, position);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Like taps skip the rapid-click guard that the other handlers use; the like area and the
        // count label both toggle the like.
        holder.likeParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                likeWithLoginCheck(holder,item);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                likeWithLoginCheck(holder,item);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // The row, the content and both child lines each open a new CommentDialog for this
        // comment's thread and reply id. The dialog is stored in optionsDialog and reports changes
        // back through operationListener.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                optionsDialog = new CommentDialog(mContext)
                        .setProductUrl(ownerUid)
                        .showDetail(actionListener, operationListener);
                optionsDialog.bindComment(pageSource,mTag,itemId,contentType,channel,videoId,entryType).setFrom(from);
                optionsDialog.show(item.getThreadId(), item.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                optionsDialog = new CommentDialog(mContext)
                        .setProductUrl(ownerUid)
                        .showDetail(actionListener, operationListener);
                optionsDialog.bindComment(pageSource,mTag,itemId,contentType,channel,videoId,entryType).setFrom(from);
                optionsDialog.show(item.getThreadId(), item.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.childComment1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                optionsDialog = new CommentDialog(mContext)
                        .setProductUrl(ownerUid)
                        .showDetail(actionListener, operationListener);
                optionsDialog.bindComment(pageSource,mTag,itemId,contentType,channel,videoId,entryType).setFrom(from);
                optionsDialog.show(item.getThreadId(), item.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.childComment2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                optionsDialog = new CommentDialog(mContext)
                        .setProductUrl(ownerUid)
                        .showDetail(actionListener, operationListener);
                optionsDialog.bindComment(pageSource,mTag,itemId,contentType,channel,videoId,entryType).setFrom(from);
                optionsDialog.show(item.getThreadId(), item.getReplyId(), null, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        holder.seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (CommentUtils.isRapidClick()) {
                    XrayTraceInstrument.exitViewOnClick();
                    return;
                }
                // Marks the item expanded and rebinds only this row, so bindContent lifts the line
                // limit and hides the see-all link. position is a list index, so it is shifted
                // back to an adapter position first.
                item.setExpanded(true);
                int pt=hasAuthorHeader ? position + 1 : position;
                notifyItemChanged(pt);
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Returning true consumes the long press, so the view's ordinary click listener does not
        // also fire.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showLongPressMenu(item,position);
                return true;
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongPressMenu(item,position);
                return true;
            }
        });

    }

    @SuppressLint("ResourceAsColor")
    private void showLongPressMenu(final CommentData.CommentItem item, final int position) {
        StyledActionSheet.SheetItemStyle sheetItemStyle = new StyledActionSheet.SheetItemStyle();
        sheetItemStyle.setTextSize(16);
        sheetItemStyle.setTextColor(mContext.getResources().getColor(R.color.white));
        sheetItemStyle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_bg_normal));
        sheetItemStyle.setGravity(Gravity.CENTER);
        StyledActionSheet actionSheetBuilder = new StyledActionSheet(mContext);
        actionSheetBuilder.addItem(mContext
                        .getResources().getString(R.string.comment_reply),
                sheetItemStyle, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int index) {
                        showReplyDialog(item,position);
                    }
                });
        String uid= CommentManager.getInstance().getUid();

        if(!TextUtils.isEmpty(ownerUid) && TextUtils.equals(ownerUid,uid)){
            actionSheetBuilder.addItem(mContext
                            .getResources().getString(R.string.comment_delete),
                    sheetItemStyle, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            confirmDeleteComment(item,position);
                        }
                    });
        }else{
            if(item.isSelf()){
                actionSheetBuilder.addItem(mContext.getResources().getString(R.string.comment_delete),
                        sheetItemStyle, new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int index) {
                                confirmDeleteByOwner(item, position);
                            }
                        });
            }
        }
        if(CommentPrefs.isReportSwitch()) {
            actionSheetBuilder.addItem(mContext.getResources().getString(R.string.comment_report),
                    sheetItemStyle, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            showReportDialog(item);

                        }
                    });
        }
        StyledActionSheet sheet=(StyledActionSheet) actionSheetBuilder.build();
        // The subtitle view serves as the cancel row and is styled to match the white-on-dark
        // items.
        TextView cancelView=actionSheetBuilder.getSubtitleView();
        cancelView.setTextColor(mContext.getResources().getColor(R.color.white));
        cancelView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_btn_normal));
        sheet.setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Creates a new input dialog on each call. On publish it tells the listener, then submits the
     * text and image with this comment's reply id as parent. A non-null reply in the result closes
     * and clears the dialog and adds the reply with append set to true.
     */
    private void showReplyDialog(final CommentData.CommentItem item, final int position) {
        replyDialog = CommentInputDialog.newInstance()
                .setPublishListener(new CommentInputDialog.PublishListener() {
                    @Override
                    public void onPublish(CommentImage image,String content) {
                        if (actionListener != null) {
                            actionListener.onPublished();
                        }
                        CommentApi.submitComment(mContext,
                                item.getThreadId(), content, item.getReplyId(), false,image,
                                new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(CommentData.CommentItem comment,
                                                  CommentData.CommentItem.Reply reply) {
                                        if (reply != null) {
                                            if (replyDialog != null) {
                                                replyDialog.dismiss();
                                                replyDialog.clearInput();
                                            }
                                            addReply(reply,item.getReplyId(),true);
                                        }
                                    }
                                });
                    }
                }).setPanelListener(new CommentInputDialog.PanelListener() {
                    @Override
                    public void onPanelAction() {
                        EmojiManager.logEmojiClick("emo_col", "input_field", videoId, channel);
                    }
                });

        replyDialog.setHintText("回复" + item.getUname() + ":");

        try{
            // Only a FragmentActivity context can host the dialog, so other contexts show nothing.
            // Pending fragment transactions run first, so isAdded sees the current state; any
            // exception is printed and no dialog appears.
            if(mContext instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) mContext;
                activity.getSupportFragmentManager().executePendingTransactions();
                if(!replyDialog.isAdded()) {
                    replyDialog.show(activity.getSupportFragmentManager(), "");
                    replyDialog.setSourceInfo(pageSource,mTag,itemId,contentType,videoId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reached from the long-press menu when the viewer owns the content. After the server
     * confirms, the item's reply count is lowered with a floor of zero (0 stays 0), and the row is
     * removed with ownerSign true and source long_press.
     */
    private void confirmDeleteComment(final CommentData.CommentItem item, final int position) {
        new ConfirmDialogBuilder(mContext)
                .builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        XrayTraceInstrument.enterViewOnClick(this, view);
                        CommentApi.deleteComment(mContext, item.getThreadId(), item.getReplyId(),
                                false, new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(CommentData.CommentItem comment,
                                                  CommentData.CommentItem.Reply reply) {
                                        int num = item.getReplyCount() - 1;
                                        item.setReplyCount(num <= 0 ? 0 : num);
                                        removeComment(position, true, "long_press");
                                    }
                                });
                        XrayTraceInstrument.exitViewOnClick();
                    }
                }).show();
    }

    private void confirmDeleteByOwner(final CommentData.CommentItem item, final int position) {
        // The current uid is read when the dialog opens, not when the server replies.
        final String ownerId = CommentManager.getInstance().getUid();
        new ConfirmDialogBuilder(mContext)
                .builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        XrayTraceInstrument.enterViewOnClick(this, view);
                        CommentApi.deleteComment(mContext, item.getThreadId(), item.getReplyId(),
                                false, new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(CommentData.CommentItem comment,
                                                  CommentData.CommentItem.Reply reply) {
                                        int num = item.getReplyCount() - 1;
                                        item.setReplyCount(num <= 0 ? 0 : num);
                                        // True only when ownerUid is non-empty and equals that
                                        // uid. The source passed is always click, even when this
                                        // method is reached from the long-press menu.
                                        boolean sign=!TextUtils.isEmpty(ownerUid)&&TextUtils.equals(ownerUid,ownerId);
                                        removeComment(position, sign, "click");
                                    }
                                });
                        XrayTraceInstrument.exitViewOnClick();
                    }
                }).show();
    }

    private void reportComment(CommentData.CommentItem item, String reason){
        // A logged-out user gets a hint toast, and nothing is sent; the outcome of a sent report
        // goes to reportListener.
        if(!LoginChecker.isLogin()) {
            ToastUtil.showResource(R.string.report_title_tip);
        }else{
            reporter.report(item.getThreadId(), item.getReplyId(), reason);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showReportDialog(final CommentData.CommentItem item) {
        StyledActionSheet.SheetItemStyle sheetItemStyle = new StyledActionSheet.SheetItemStyle();
        sheetItemStyle.setTextSize(17);
        sheetItemStyle.setTextColor(mContext.getResources().getColor(R.color.white));
        sheetItemStyle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_bg_normal));
        sheetItemStyle.setGravity(Gravity.CENTER);
        StyledActionSheet actionSheetBuilder=new StyledActionSheet(mContext);
        Map<String, String> reportReasons = CommentPrefs.getReportReasons();
        for(final Map.Entry<String, String> entry : reportReasons.entrySet()) {
            actionSheetBuilder.addItem(entry.getValue(), sheetItemStyle, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    reportComment(item, entry.getKey());
                }
            });
        }
        StyledActionSheet sheet=(StyledActionSheet) actionSheetBuilder.build();
        sheet.setTitle(mContext.getResources().getString(R.string.choose_report_reason));
        TextView title=actionSheetBuilder.getTitleView();
        title.setTextColor(mContext.getResources().getColor(R.color.white_alpha50));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

        TextView cancelView=actionSheetBuilder.getSubtitleView();
        cancelView.setTextColor(mContext.getResources().getColor(R.color.white));
        cancelView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_btn_normal));
        sheet.setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Picks the liked or the unliked drawable for the static like icon.
     */
    private void setLikeIcon(CommentViewHolder holder, boolean isLike) {
        holder.likeIconView.setImageResource(
                isLike?R.drawable.comment_like_icon: R.drawable.comment_unlike_icon);
    }

    private void bindReplyText(final CommentData.CommentItem.Reply item,
                               final SpannedTextview spannedTextview){
        // Builds the reply line as HTML, converts it to spans, adds emoji spans, attaches the
        // image link and then truncates it to fit the view.
        StringBuilder builder = new StringBuilder();
        // Names and content go through htmlText, so markup characters in user text stay literal
        // instead of becoming tags.
        builder.append("<font color=\"#909090\"> "+ htmlText(item.getUname()) +"</font>");
        // Adds the author tag when the reply's uk equals ownerUid.
        if(TextUtils.equals(ownerUid, item.getUk()))
            builder.append("  [作者标识]");
        // 有其他人的回复
        if (!TextUtils.isEmpty(item.getReplyToUname())) {
            builder.append("<font color=\"#909090\"> 回复 </font>");
            builder.append("<font color=\"#909090\"> "+ htmlText(item.getReplyToUname()) +"</font>");
        }
        builder.append("<font color=\"#909090\">: </font>");
        builder.append("<font color=\"#BDBDBD\">"+htmlText(item.getContent())+"</font>");

        if(item.getImageList()!=null){
            builder.append("<font color=\"#2381D8\"> [查看图片]点击查看图片</font>");
        }
        SpannableString text = EmojiSpanBuilder.getInstance()
                .buildSpannable(mContext, Html.fromHtml(builder.toString()),spannedTextview);
        if(item.getImageList()!=null){
            // The clickable span covers the last seven characters of the final text, the end of
            // the image hint appended above, so the hint text and this offset must change
            // together. A tap marks the view as span-clicked and opens the image browser with the
            // image URL and type.
            int firstImgTip=text.length()-7;
            int secondImgTip=text.length();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    spannedTextview.setIsspannedClick(true);
                    ImageBrowserActivity.launch(mContext,
                            (item.getImageList().getLinkInfo().getURL()), item.getImageList().getType(),videoId,null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, firstImgTip, secondImgTip, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan.
            spannedTextview.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // TextUtils.ellipsize measures a single line, so the width budget is the line width times
        // the max line count. Example: at 3 px per dp, 260 dp is 780 px; with 30 px of padding and
        // 2 max lines, the budget is 1500 px.
        int padding = spannedTextview.getPaddingLeft() + spannedTextview.getPaddingRight();
        //textView width is 260 dp
        int textViewWidth = DisplayUtils.dip2px(spannedTextview.getContext(), 260) - padding;
        CharSequence ellipsize = TextUtils.ellipsize(
                text,
                spannedTextview.getPaint(),
                textViewWidth * spannedTextview.getMaxLines(),
                TextUtils.TruncateAt.END);

        // When the text fits, ellipsize returns text equal to the input, and the original spanned
        // text is set; otherwise the shortened text is used.
        if (TextUtils.equals(ellipsize, text)) {
            spannedTextview.setText(text);
        } else {
            spannedTextview.setText(ellipsize);
        }
    }

    private static String htmlText(String s) {
        // A null value becomes the literal word null, not an empty string; other values are
        // HTML-escaped.
        return s == null ? "null" : TextUtils.htmlEncode(s);
    }

    @Override
    public int getItemCount() {
        // With a header, two rows are added (header and footer); without one, only the footer is
        // added. A null list gives 0 rows with a header and 1 row, the footer, without one.
        if (hasAuthorHeader) {
            return comments == null ? 0 : comments.size()+ 2;
        } else {
            return comments == null ? 1 : comments.size() + 1;
        }
    }

    private boolean isLastPosition(int position) {
        // Using >= also treats any position past the end as the last one.
        return position >= getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isLastPosition(position)) {
            if(hasAuthorHeader && comments!=null && comments.size()==0) {
                return VIEWTYPE_AUTHOR_HEADER_EMPTY;
            }else {
                return VIEWTYPE_LOAD_MORE;
            }
        }
        if (position == 0 && hasAuthorHeader) {
            return VIEWTYPE_AUTHOR_HEADER;
        }

        return VIEWTYPE_COMMENT;
    }

    private void likeWithLoginCheck(final CommentViewHolder holder, final CommentData.CommentItem item){
        // A logged-out user is sent to login, tagged as a like action, and the like is applied
        // only on success; cancelling does nothing.
        if(!LoginChecker.isLogin()){
            CommentManager.getInstance().login(mContext,
                    CommentManager.LOGIN_TAG_LIKE,
                    new LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            toggleLike(item, holder);
                        }
                        @Override
                        public void onLoginCancel() { }
                    });
        }else{
            toggleLike(item, holder);
        }
    }

    /**
     * Updates the model and the row at once, then sends the change with setLike, which takes no
     * callback. Example: 4 likes becomes 5 on like and 3 on unlike. A like plays the animation
     * with the static icon hidden, and the holder's animator listener later restores the liked
     * icon and refreshes. An unlike sets the unliked icon directly, without animation.
     */
    private void toggleLike(CommentData.CommentItem comment, CommentViewHolder holder){
        if (!comment.isUped()) {
            //like online
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setIsUped(true);

            holder.likeCountView.setText(comment.getLikeCount() == 0 ? "点赞" : String.valueOf(comment.getLikeCount()));
            holder.likeAnimView.setVisibility(View.VISIBLE);
            holder.likeIconView.setVisibility(View.GONE);
            holder.likeAnimView.playAnimation();

            if(actionListener !=null) actionListener.onLikeClick();
            if (likeListener != null) likeListener.onLikeChanged(true);
            //net work
            CommentApi.setLike(comment.getThreadId(), comment.getReplyId(), false,true);

        } else {
            //unlike online
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setIsUped(false);

            holder.likeCountView.setText(comment.getLikeCount() == 0 ? "点赞" : String.valueOf(comment.getLikeCount()));
            holder.likeAnimView.setVisibility(View.GONE);
            holder.likeIconView.setVisibility(View.VISIBLE);
            holder.likeIconView.setImageResource(R.drawable.comment_unlike_icon);

            if(actionListener !=null) actionListener.onLikeClick();
            if (likeListener != null) likeListener.onLikeChanged(false);
            //net work
            CommentApi.setLike(comment.getThreadId(), comment.getReplyId(), false,false);
        }
    }

    /**
     * A comment that answers another comment puts its own text and images, the target user's name
     * and the quoted content into one spannable, and hides the separate image view. A plain
     * comment shows its images in contentImageView instead. overflowState caches whether the text
     * needs more than six lines: -1 unmeasured, 1 overflows, 0 fits.
     */
    private void bindContent(final CommentData.CommentItem item, final CommentViewHolder holder) {
        CommentTextFormatter formatter = new CommentTextFormatter(mContext);
        //spannable string
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        //empty comment sign
        if(TextUtils.isEmpty(item.getContent())){
            holder.contentView.setVisibility(View.GONE);
        }else{
            holder.contentView.setVisibility(View.VISIBLE);
        }

        // Only the first reply-to entry is used, and a null entry leaves the builder empty apart
        // from the emoji pass.
        if(item.getReplyToComment()!=null && item.getReplyToComment().size()>0){
            ReplyToComment rp = item.getReplyToComment().get(0);
            if(rp != null){
                spannableStringBuilder = formatter.appendContentWithImage(item.getContent(),
                        item.getImageList(),videoId,true);
                if(rp.user != null && !TextUtils.isEmpty(rp.user.uname)){
                    spannableStringBuilder = formatter.appendReplyTo(spannableStringBuilder
                            ,rp.user.uname,rp.user.scheme);
                }
                spannableStringBuilder=formatter.appendImageSuggetion(spannableStringBuilder,
                        rp.content,rp.imageList,videoId);
            }
            holder.contentImageView.setVisibility(View.GONE);
        }else {
            spannableStringBuilder = formatter.appendContentWithImage(
                    item.getContent(),item.getImageList(),videoId,false);
            if(item.getImageList()!=null){
                holder.contentImageView.setVisibility(View.VISIBLE);
                holder.contentImageView.bind(item.getImageList());
                holder.contentImageView.setVid(videoId);
            }else{
                holder.contentImageView.setVisibility(View.GONE);
            }
        }
        SpannableString str =
                EmojiSpanBuilder.getInstance().buildSpannable(mContext, spannableStringBuilder,holder.contentView);

        // The shared touch listener lets link spans in the content react to touches.
        holder.contentView.setOnTouchListener(LinkTouchListener.getInstance());
        holder.contentView.setText(str);
        // An expanded item gets no line limit; unexpanded items are limited to 6 lines in both
        // branches below.
        if (item.isExpanded()) {
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
        }
        // When unmeasured, the line count is checked asynchronously once and stored on the item,
        // so later binds take the cached branch without measuring. Empty content hides see-all and
        // leaves the state at -1.
        if (item.getOverflowState() == -1) {
            if(TextUtils.isEmpty(item.getContent())){
                holder.seeAllView.setVisibility(View.GONE);
            }else{
                CommentTextFormatter.checkLineCountAsync(holder.contentView, str,
                        new ExpandCheckListener() {
                            @Override
                            public void onCheckDone(boolean result) {
                                // See-all shows only when the text overflows and the item is not
                                // yet expanded.
                                holder.seeAllView.setVisibility((result && !item.isExpanded()) ?
                                        View.VISIBLE : View.GONE);
                                if (!item.isExpanded()) {
                                    holder.contentView.setMaxLines(6);
                                }
                                item.setOverflowState(result ? 1 : 0);
                            }
                        });
            }
        } else {
            holder.seeAllView.setVisibility(item.getOverflowState() == 1 && !item.isExpanded() ?
                    View.VISIBLE: View.GONE);
            if (!item.isExpanded()) {
                holder.contentView.setMaxLines(6);
            }
        }
    }

    public void setChangeListener(CommentChangeListener listener) {
        this.changeListener=listener;
    }

    public void setLikeListener(LikeListener listener) {
        this.likeListener = listener;
    }

    /**
     * Restarts the scroll-depth tracking in onBindViewHolder; -1 lets the next bind of position 0
     * count as new.
     */
    public void resetPositions(){
        loadCount=0;
        maxPosition=-1;
    }

    /**
     * Declared as an inner class rather than a static one so its animation listener can call the
     * adapter's notifyDataSetChanged.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SimpleDraweeView avatarView;
        public SimpleDraweeView plusVIcon;
        public TextView userNameView;
        public TextView timeView;
        public TextView likeCountView;
        public TextView contentView;
        public TextView seeAllView;
        public View childParentView;
        public SpannedTextview childComment1View;
        public SpannedTextview childComment2View;
        public TextView childTotalView;
        public View replyButton;
        public View deleteButton;
        public LottieAnimationView likeAnimView;
        public MyImageView likeIconView;
        public View likeParentView;
        public View hostSignView;
        public TextView godSignView;
        public SimpleDraweeView awesomeIconView;
        public CommentGIFView contentImageView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
            plusVIcon = (SimpleDraweeView) itemView.findViewById(R.id.plus_v);
            userNameView = (TextView) itemView.findViewById(R.id.user_uname);
            timeView = (TextView) itemView.findViewById(R.id.time);
            likeCountView = (TextView) itemView.findViewById(R.id.like_count);
            contentView = (TextView) itemView.findViewById(R.id.content);
            seeAllView = (TextView) itemView.findViewById(R.id.see_all_tv);
            childParentView = itemView.findViewById(R.id.child_parent);
            childComment1View = (SpannedTextview) itemView.findViewById(R.id.child_comment_1);
            childComment2View = (SpannedTextview) itemView.findViewById(R.id.child_comment_2);
            childTotalView = (TextView) itemView.findViewById(R.id.child_comment_total);
            replyButton = itemView.findViewById(R.id.reply_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            likeAnimView = (LottieAnimationView) itemView.findViewById(R.id.like_anim_view);
            likeIconView = (MyImageView) itemView.findViewById(R.id.like_icon_view);
            likeParentView = itemView.findViewById(R.id.like_parent);
            hostSignView = itemView.findViewById(R.id.comment_user_host_sign);
            godSignView = (TextView) itemView.findViewById(R.id.comment_god_sign);
            awesomeIconView = (SimpleDraweeView) itemView.findViewById(R.id.awesome_comment);
            contentImageView = (CommentGIFView) itemView.findViewById(R.id.comment_content_image);

            // Progress 0 makes the like animation start from its first frame.
            this.likeAnimView.setProgress(0);
            this.likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The static icon is hidden while the animation plays in the same spot.
                    likeIconView.setVisibility(View.GONE);
                    likeAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the like animation, the static icon returns showing the liked image. A
                    // full refresh is posted to the root view's queue, so it runs after this
                    // callback instead of inside it.
                    likeIconView.setVisibility(View.VISIBLE);
                    likeIconView.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled animation ends the same way as a finished one: liked icon shown,
                    // animation hidden and a refresh posted.
                    likeIconView.setVisibility(View.VISIBLE);
                    likeIconView.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

        }
    }

    /**
     * Looks up the header's views once; bindAuthorHeader fills them from author on each bind.
     */
    public class AuthorHeaderHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SimpleDraweeView avatarView;
        public SimpleDraweeView plusVIcon;
        public TextView nameView;
        public TextView videoTitleView;
        public LinearLayout followButton;

        public AuthorHeaderHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.author_avatar);
            plusVIcon = (SimpleDraweeView) itemView.findViewById(R.id.plus_v);
            followButton = (LinearLayout) itemView.findViewById(R.id.comment_author_follow);
            nameView = (TextView) itemView.findViewById(R.id.author_name);
            videoTitleView = (TextView) itemView.findViewById(R.id.comment_video_title);
        }
    }

    /**
     * Static because it only wraps the LoadMoreView built in onCreateViewHolder and needs nothing
     * from the adapter.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreView loadMoreView;

        public LoadMoreViewHolder(LoadMoreView itemView) {
            super(itemView);
            this.loadMoreView = itemView;
        }
    }

    /**
     * Holds no fields, because the empty rows bind no data.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
