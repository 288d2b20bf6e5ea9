/*
 * Feeds a RecyclerView with one root comment as a header row, then up to three reply sections
 * (hot, praised and normal), each led by a title row, and a load-more footer; when no section has
 * items the list is a header, a normal title and an empty row instead. getItemCount and
 * getItemViewType derive every row position from the three list sizes in commentDetail, and
 * onBindViewHolder subtracts the earlier sections' sizes to turn a position into an index in one
 * list. Binding wires each row's actions: likes change the model at once and then call CommentApi,
 * replies go through a CommentInputDialog whose result is inserted at the top of the normal list,
 * and deletes and reports pass through confirm dialogs and action sheets. Changes are reported to
 * the CommentActionListener and CommentDataCallback, and the ids from setStatsInfo are read by
 * stats calls, formatters and the GIF view at bind and click time.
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
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.api.CommentApi;
import com.pridatec.api.CommentReporter;
import com.pridatec.api.LoginChecker;
import com.pridatec.listener.CommentActionListener;
import com.pridatec.listener.CommentDataCallback;
import com.pridatec.callback.LoginCallback;
import com.pridatec.dialog.ActionSheetDialog;
import com.pridatec.dialog.CommentInputDialog;
import com.pridatec.dialog.StyledActionSheet;
import com.pridatec.emoji.EmojiManager;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.model.CommentData;
import com.pridatec.model.CommentImage;
import com.pridatec.model.CommentParser;
import com.pridatec.model.ReplyToComment;
import com.pridatec.stats.VideoStatsReporter;
import com.pridatec.support.CommentPrefs;
import com.pridatec.ui.CommentTextFormatter;
import com.pridatec.view.CommentGIFView;
import com.pridatec.view.LoadMoreView;
import com.facebook.drawee.view.SimpleDraweeView;

import common.ui.dialog.ConfirmDialogBuilder;
import common.ui.widget.MyImageView;

import java.util.List;
import java.util.Map;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Used for inflation, resources, stats and dialogs; the reply dialog is shown only when this
     * is a FragmentActivity.
     */
    private Context mContext;
    /**
     * Holds the header item (getDetail) and the hot, praise and comment lists; while it is null
     * getItemCount reports 3 rows and bindHeader shows nothing.
     */
    private CommentData commentDetail;
    /**
     * May be null; every call on it is guarded.
     */
    private CommentActionListener actionListener;
    /**
     * Passed to the text formatter, the GIF view, emoji logging and click stats, so it must be set
     * through setStatsInfo before those run.
     */
    private String pageId;
    private String entryId;
    private String entrySource;
    private String mTag;
    private String entryModule;
    private String entryPage;
    private String fromSource;
    /**
     * Counts header and content rows bound at a position beyond any bound before, which measures
     * how far down the list has been reached; titles and the footer do not count.
     */
    private int viewedCount;
    /**
     * Highest position counted so far; -1 means none, so position 0 counts on the first bind.
     */
    private int lastBoundPosition = -1;
    /**
     * Set by setComments; decides which label and state bindLoadMore gives the footer.
     */
    private boolean noMoreData = false;
    private int displayMode;
    /**
     * May be null; every call on it is guarded.
     */
    private CommentDataCallback trackListener;
    /**
     * Compared with each item's uk to show the host sign, and with the logged-in uid to offer
     * delete on every row in the action menu.
     */
    private String currentUserId;
    /**
     * Only the most recently opened reply dialog; a submit callback closes whichever dialog this
     * field holds when the reply returns.
     */
    private CommentInputDialog replyDialog;
    private CommentReporter reportPresenter;
    /**
     * Handles the outcome of reportComment: success logs a report-reason click stat and shows the
     * toast text from CommentPrefs, failure shows the server message.
     */
    private CommentReporter.ReportListener reportCallback=new CommentReporter.ReportListener() {
        @Override
        public void onSuccess() {
            VideoStatsReporter.reportClickWithVid(mContext, "comment_choose_report_reason", entrySource, mTag, entryModule, entryPage, pageId, "");
            ToastUtil.showText(CommentPrefs.getReportToastContent());
        }

        @Override
        public void onFailure(String message) {
            ToastUtil.showText(message);
        }
    };

    /**
     * Wires the report presenter to reportCallback, so every report made by this adapter ends in
     * that callback.
     */
    public CommentListAdapter(Context context,
                              CommentActionListener listener,
                              CommentDataCallback callback, String currentUserId){
        mContext=context;
        actionListener=listener;
        trackListener=callback;
        this.currentUserId=currentUserId;
        reportPresenter=new CommentReporter();
        reportPresenter.setReportListener(reportCallback);
    }

    /**
     * Stores the ids that stats calls, formatters, the GIF view and the reply dialog read; nothing
     * is refreshed here, so rows already bound keep the listeners they got, which read these
     * fields only when clicked.
     */
    public void setStatsInfo(String entrySource,String tag,String entryModule,String entryPage,String entryId, String pageId, int displayMode){
        this.entrySource=entrySource;
        this.mTag=tag;
        this.entryModule=entryModule;
        this.entryPage=entryPage;
        this.entryId=entryId;
        this.pageId=pageId;
        this.displayMode=displayMode;
    }

    public void setFrom(String from){
        fromSource=from;
    }

    /**
     * Replaces the whole data set and rebinds every row; isEnd only changes how the load-more
     * footer looks.
     */
    public void setComments(CommentData data,boolean isEnd){
        noMoreData=isEnd;
        commentDetail=data;
        notifyDataSetChanged();
    }

    /**
     * Inserts a freshly submitted reply at the top of the normal list; commentDetail and its three
     * lists must be non-null, since they are used without checks.
     */
    public void addComment(CommentData.CommentItem item){
        if (trackListener!=null){
            trackListener.onReplyAdded(CommentParser.toReply(item),commentDetail.getReplyId());
        }
        if (actionListener!=null){
            actionListener.onCommentCountChanged(true,0);
        }
        commentDetail.getCommentList().add(0,item);
        // Row of the first normal item: header at 0, normal title at 1, so 2, plus each non-empty
        // earlier section's items and title; with 2 hot items and no praised ones, pos is 2 + 3 =
        // 5.
        int pos = 2;
        if (!commentDetail.getHotList().isEmpty()){
            pos +=commentDetail.getHotList().size()+1;
        }
        if (!commentDetail.getPraiseList().isEmpty()){
            pos += commentDetail.getPraiseList().size()+1;
        }
        // Only the inserted row is announced, and the range change rebinds every row after it so
        // their captured positions are refreshed.
        notifyItemInserted(pos);
        notifyItemRangeChanged(pos,getItemCount()-pos);
    }

    /**
     * pos is the index in the list of section (1 hot, 2 god, 3 normal), as bindReply gives it.
     */
    public void removeComment(final int pos, final int section, boolean type, String source){
        // Picks the list the bound position indexes into; a null commentDetail yields a null list
        // and the guard below returns.
        List<CommentData.CommentItem> list = commentDetail == null ? null : section == 1 ? commentDetail.getHotList()
                : section == 2 ? commentDetail.getPraiseList() : commentDetail.getCommentList();
        // Out-of-range or stale positions are ignored, so no listener is told of a deletion that
        // did not happen locally.
        if (list==null||list.size() <= pos){
            return;
        }
        // Listeners run before the removal because the tracking call reads the removed item's
        // reply id from the list.
        if (actionListener!=null){
            actionListener.onCommentDeleted(type,source);
        }
        if (trackListener!=null){
            trackListener.onCommentRemoved(commentDetail.getReplyId(),list.get(pos).getReplyId());
        }
        if (actionListener!=null){
            actionListener.onCommentCountChanged(false,0);
        }

        // The item is gone from the model only after all three notifications, so a listener that
        // rereads the lists still sees it.
        list.remove(pos);
        if (section != 3) {
            // The row arithmetic below is the normal section's, and an emptied section also loses
            // its title row.
            notifyDataSetChanged();
            return;
        }
        // Same row arithmetic as addComment plus the item's index; with 2 hot items, no praised
        // ones and pos 1, index is 2 + 3 + 1 = 6.
        int index = 2;
        if (!commentDetail.getHotList().isEmpty()){
            index +=commentDetail.getHotList().size() + 1;
        }
        if (!commentDetail.getPraiseList().isEmpty()){
            index += commentDetail.getPraiseList().size() + 1;
        }
        index+=pos;
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, getItemCount() - index);
    }

    /**
     * Tells the tracking listener that the root comment itself is gone, with a null parent id;
     * used after the header comment is deleted, and needs commentDetail to be non-null.
     */
    public void finish(){
        if (trackListener!=null){
            trackListener.onCommentRemoved(null, commentDetail.getReplyId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type not listed below, such as the raw position getItemViewType
        // falls back to.
        RecyclerView.ViewHolder viewHolder=null;
        View v;
        switch (viewType){
            case ViewType.HEADER:
                v = LayoutInflater.from(mContext).inflate(R.layout.commet_detail_header_view, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            // All three title types share one layout and holder, and all three content types share
            // another; the types differ only in how onBindViewHolder indexes the lists.
            case ViewType.TITLE_HOT:
                v = LayoutInflater.from(mContext).inflate(R.layout.comment_group_item, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;
            case ViewType.CONTENT_HOT:
                v = LayoutInflater.from(mContext).inflate(R.layout.commet_detail_item_view, parent, false);
                viewHolder = new ReplyViewHolder(v);
                break;
            case ViewType.TITLE_GOD:
                v = LayoutInflater.from(mContext).inflate(R.layout.comment_group_item, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;
            case ViewType.CONTENT_GOD:
                v = LayoutInflater.from(mContext).inflate(R.layout.commet_detail_item_view, parent, false);
                viewHolder = new ReplyViewHolder(v);
                break;
            case ViewType.TITLE_NORMAL:
                v = LayoutInflater.from(mContext).inflate(R.layout.comment_group_item, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;
            case ViewType.CONTENT_NORMAL:
                v = LayoutInflater.from(mContext).inflate(R.layout.commet_detail_item_view, parent, false);
                viewHolder = new ReplyViewHolder(v);
                break;

            case ViewType.LOAD_MORE:
                // The footer is built in code rather than inflated, and starts hidden.
                LoadMoreView footerView = new LoadMoreView(mContext);
                footerView.setTextColor(Color.parseColor("#999999"));
                viewHolder = new CommentListAdapter2.LoadMoreViewHolder(footerView);
                footerView.setVisibility(View.GONE);
                break;
            case ViewType.EMPTY:
                v = LayoutInflater.from(mContext).inflate(R.layout.comment_empty_item, parent, false);
                viewHolder = new EmptyViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Scroll-depth counting: only header and content rows moving past the highest counted
        // position add to viewedCount.
        int type = holder.getItemViewType();
        if (type == ViewType.HEADER || type == ViewType.CONTENT_HOT || type == ViewType.CONTENT_GOD || type == ViewType.CONTENT_NORMAL) {
            if (lastBoundPosition < position) {
                lastBoundPosition = position;
                viewedCount++;
            }
        }

        switch (type){
            case ViewType.HEADER:
                bindHeader((HeaderViewHolder)holder,position);
                break;
            case ViewType.LOAD_MORE:
                bindLoadMore((CommentListAdapter2.LoadMoreViewHolder) holder, position);
                break;
            case ViewType.TITLE_HOT:
                bindTitle((TitleViewHolder)holder,"");
                break;
            case ViewType.CONTENT_HOT:
                // Hot items start at row 2, after the header and the hot title, so row 2 is index
                // 0.
                bindReply((ReplyViewHolder)holder,position-2,1);
                break;
            case ViewType.TITLE_GOD:
                bindTitle((TitleViewHolder)holder,"");
                break;
            case ViewType.CONTENT_GOD:
                // getHotSectionSize already includes the hot title; with 2 hot items the praised
                // title is row 4 and row 5 is index 5 - 3 - 2 = 0.
                bindReply((ReplyViewHolder)holder,position-getHotSectionSize()-2,2);
                break;
            case ViewType.TITLE_NORMAL:
                bindTitle((TitleViewHolder)holder,"");
                break;
            case ViewType.CONTENT_NORMAL:
                // Same offset past both earlier sections; with 2 hot, 0 praised items, the normal
                // title is row 4 and row 5 is index 5 - 3 - 0 - 2 = 0.
                bindReply((ReplyViewHolder)holder,position-getHotSectionSize()-getGodSectionSize()-2,3);
                break;
        }
    }

    /**
     * Every title row is given an empty string by onBindViewHolder, so the visible heading comes
     * only from the inflated layout.
     */
    private void bindTitle(final TitleViewHolder holder, String hostId){
        holder.mTitle.setText(hostId);
    }

    private void bindHeader(final HeaderViewHolder holder, final int position) {
        // Header data is the root comment; with no data the holder keeps whatever it showed
        // before.
        final CommentData.CommentItem item = commentDetail == null ? null : commentDetail.getDetail();
        if (item == null) {
            return;
        }
        // The delete button appears only on the viewer's own comment.
        if (item.isSelf()){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.timeView.setText(item.getCreateTime());
        holder.userNameView.setText(item.getUname());
        bindContent(item, holder.contentImageView, holder.contentView);
        // A like count of zero shows as empty text rather than "0"; the same rule is used wherever
        // the count is redrawn.
        holder.likeCountView.setText(item.getLikeCount() == 0 ? "" : String.valueOf(item.getLikeCount()));
        // The host sign marks the comment whose author uk equals currentUserId.
        holder.hostSignView.setVisibility(TextUtils.equals(currentUserId, item.getUk()) ? View.VISIBLE : View.GONE);
        holder.avatarView.setImageURI(Uri.parse(item.getAvatar()));
        if (item.isDaren()&&!TextUtils.isEmpty(item.getDaren43())){
            holder.verifiedBadgeView.setImageURI(Uri.parse(item.getDaren43()));
            holder.verifiedBadgeView.setVisibility(View.VISIBLE);
        }else {
            holder.verifiedBadgeView.setVisibility(View.GONE);
        }
        setLikeIcon(holder, item.isUped());
        holder.replyPreviewView.setVisibility(View.GONE);
        // The preview shows only the first reply, and only when both its name and content are
        // non-empty; otherwise it stays hidden from the line above.
        if (item.getReplyList()!=null&&item.getReplyList().size()>0){
            CommentData.CommentItem.Reply reply=item.getReplyList().get(0);
            if (reply!=null&&!TextUtils.isEmpty(reply.getUname())&&!TextUtils.isEmpty(reply.getContent())){
                String name = reply.getUname();
                String content=reply.getContent();
                // Name and content are HTML-escaped before being wrapped in font markup, so tags
                // inside user text stay literal when Html.fromHtml parses the string.
                Spanned spanned=Html.fromHtml(""+TextUtils.htmlEncode(name)+": </font> <font color=\"#B3FFFFFF\">"
                        +TextUtils.htmlEncode(content)+"</font>");
                // Emoji codes in the parsed text are turned into image spans sized for this view.
                CharSequence cs = EmojiSpanBuilder.getInstance().buildSpannable(mContext, spanned, holder.replyPreviewView);
                holder.replyPreviewView.setText(cs);
                holder.replyPreviewView.setVisibility(View.VISIBLE);
            }
        }

        // The display stat is sent on every bind, so a rebind of the same row sends it again.
        if (item.isCommentGod()){
            holder.godSignView.setVisibility(View.VISIBLE);
            VideoStatsReporter.reportDisplay(mContext, "god_comment_write_label", entrySource, mTag, entryModule, entryPage, "comment_panel");
        }else{
            holder.godSignView.setVisibility(View.GONE);
        }

        // badge type: 0 none, 1 hot, 2 god
        if (item.getHotLevel() == 0){
            holder.awesomeBadgeView.setVisibility(View.GONE);
        }else{
            holder.awesomeBadgeView.setVisibility(View.VISIBLE);
            if (item.getHotLevel() == 1){
                // A res: URI with the drawable id as its path lets the drawee view load a bundled
                // resource the same way it loads remote images.
                holder.awesomeBadgeView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.comment_hot)).build());
            }else if (item.getHotLevel() == 2){
                holder.awesomeBadgeView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.comment_god)).build());
            }
        }
        // Listeners are set again on every bind because holders are recycled; each one captures
        // the item and position of this bind.
        holder.godSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String jumpUrl=CommentPrefs.getCommentGodJumpUrl();
                if (!TextUtils.isEmpty(jumpUrl)){
                    CommentManager.getInstance().openScheme(jumpUrl,mContext);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header's delete button deletes the root comment, which ends in finish()
                // rather than removing a row.
                confirmDeleteRootComment(item, position);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(item.getUserCmd())) {
                    CommentManager.getInstance().openScheme(item.getUserCmd(), mContext);
                }
                VideoStatsReporter.reportClickWithVid(mContext, "author_comment", entrySource, mTag, entryModule, entryPage, pageId, "");
            }
        });

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReplyDialog(item,position);
            }
        });

        holder.likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeaderLikeClick(item, holder);
            }
        });

        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeaderLikeClick(item, holder);
            }
        });

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // HEADER here is a flag telling the menu that the root comment was pressed, not a
                // row type to create.
                showActionMenu(item, position,ViewType.HEADER,0);
                return true;
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showActionMenu(item, position,ViewType.HEADER,0);
                return true;
            }
        });
    }

    /**
     * Builds a bottom sheet for one comment: reply is always offered, delete depends on who is
     * viewing, and report depends on a remote switch; fromPosition is HEADER for the root comment
     * and CONTENT_NORMAL for any reply, and section locates a reply's list.
     */
    @SuppressLint("ResourceAsColor")
    private void showActionMenu(final CommentData.CommentItem item, final int position, final int fromPosition, final int section) {
        StyledActionSheet.SheetItemStyle itemStyle = new StyledActionSheet.SheetItemStyle();
        itemStyle.setTextSize(14.0F);
        itemStyle.setTextColor(mContext.getResources().getColor(R.color.white));
        itemStyle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_bg_normal));
        itemStyle.setGravity(Gravity.CENTER);

        final StyledActionSheet actionSheet=new StyledActionSheet(mContext);

        actionSheet.addItem(mContext.getResources().getString(R.string.comment_reply),itemStyle,new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                showReplyDialog(item,position);
            }
        });
        // When the viewer is the currentUserId user, delete is offered on every comment and a
        // reply removal is reported as long_press; otherwise delete is offered only on the
        // viewer's own comments and the removal is reported as click.
        String uid=CommentManager.getInstance().getUid();
        if (!TextUtils.isEmpty(currentUserId)&&TextUtils.equals(currentUserId,uid)){ //the logged-in user matches currentUserId
            actionSheet.addItem(mContext.getResources().getString(R.string.comment_delete),itemStyle,new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    if (fromPosition==ViewType.HEADER){
                        confirmDeleteComment(item, position);
                    }else{
                        confirmDeleteReplyLongPress(item, position, section);
                    }
                }
            });
        }else if (item.isSelf()){
            actionSheet.addItem(mContext.getResources().getString(R.string.comment_delete),itemStyle,new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    if (fromPosition==ViewType.HEADER){
                        confirmDeleteRootComment(item,position);
                    }else{
                        confirmDeleteReply(item,position,section);
                    }
                }
            });
        }

        // Report appears only while the remote report switch is on.
        if (CommentPrefs.isReportSwitch()){
            actionSheet.addItem(mContext.getResources().getString(R.string.comment_report),itemStyle,new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    showReportDialog(item);
                }
            });
        }


        // The cancel row is styled after the sheet is built and fetched from it, then the sheet
        // can be dismissed by back or by touching outside.
        StyledActionSheet dialog=(StyledActionSheet) actionSheet.build();
        TextView cancelView=actionSheet.getSubtitleView();
        cancelView.setTextColor(mContext.getResources().getColor(R.color.white));
        cancelView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_btn_normal));
        dialog.setCancelable(true)
                .setCanceledOnTouchOutside(true).show();
    }

    /**
     * Opens a fresh input dialog for replying to parentComment; the submitted reply goes to the
     * server with the parent's reply id and, once returned, is added to the top of the normal list
     * whatever section the parent was in.
     */
    private void showReplyDialog(final CommentData.CommentItem parentComment, final int position){
        String parentId=parentComment.getReplyId();
        replyDialog=CommentInputDialog.newInstance().setPublishListener(new CommentInputDialog.PublishListener() {
            @Override
            public void onPublish(CommentImage image, String content) {
                if (actionListener!=null){
                    actionListener.onPublished();
                }
                // The reply is sent under the parent's thread with the parent's reply id.
                CommentApi.submitComment(mContext, parentComment.getThreadId(), content, parentId,
                        true, image, new CommentApi.CommentSubmitCallback() {
                            @Override
                            public void onSubmitted(final CommentData.CommentItem item, final CommentData.CommentItem.Reply reply) {
                                // With no item back, the dialog stays open and keeps the typed
                                // text.
                                if (item!=null){
                                    if (replyDialog!=null){
                                        replyDialog.clearInput();
                                        replyDialog.dismiss();
                                    }

                                    // addComment updates listeners, the model and the visible rows
                                    // for the new reply.
                                    addComment(item);
                                }
                            }
                        });
            }
        }).setPanelListener(new CommentInputDialog.PanelListener() {
            @Override
            public void onPanelAction() {
                EmojiManager.logEmojiClick("", "input_field", CommentListAdapter.this.pageId, entryId);
            }
        });
        // The hint names the user being replied to, ending with a colon.
        replyDialog.setHintText("" + parentComment.getUname() + ":");
        try {
            if (mContext instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                // Runs pending fragment transactions first so isAdded reflects a show that was
                // already committed, which keeps a quick double tap from adding the dialog twice.
                fm.executePendingTransactions();
                if (!replyDialog.isAdded()) {
                    replyDialog.show(fm,"");
                    replyDialog.setSourceInfo(entrySource,mTag,entryModule,entryPage,pageId);
                }
            }
        } catch (Exception e) {
            // Any failure while showing the dialog is only printed; the user simply sees no
            // dialog.
            e.printStackTrace();
        }

    }

    /**
     * Confirms, then deletes the root comment on the server and reports it removed through
     * finish(); position is not used.
     */
    private void confirmDeleteComment(final CommentData.CommentItem item, final int position){
        new ConfirmDialogBuilder(mContext)
                .builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentApi.deleteComment(mContext, item.getThreadId(), item.getReplyId(), true, new CommentApi.CommentSubmitCallback() {
                            @Override
                            public void onSubmitted(CommentData.CommentItem item, CommentData.CommentItem.Reply reply) {
                                // The server result is not inspected; any callback counts as
                                // deleted.
                                finish();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Same flow as confirmDeleteComment: the root comment is deleted and reported removed through
     * finish().
     */
    private void confirmDeleteRootComment(final CommentData.CommentItem item, final int position){
        new ConfirmDialogBuilder(mContext)
                .builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentApi.deleteComment(mContext, item.getThreadId(), item.getReplyId(), true, new CommentApi.CommentSubmitCallback() {
                            @Override
                            public void onSubmitted(CommentData.CommentItem item, CommentData.CommentItem.Reply reply) {
                                finish();
                            }
                        });
                    }
                }).show();

    }

    /**
     * Reporting needs a logged-in user; without one only a tip toast is shown and no login is
     * started.
     */
    private void reportComment(final CommentData.CommentItem item,final String code){
        if (!LoginChecker.isLogin()){
            ToastUtil.showResource(R.string.report_title_tip);
        }else {
            reportPresenter.report(item.getThreadId(), item.getReplyId(), code);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showReportDialog(final CommentData.CommentItem item) {
        StyledActionSheet.SheetItemStyle itemStyle = new StyledActionSheet.SheetItemStyle();
        itemStyle.setTextSize(17.0F);
        itemStyle.setTextColor(mContext.getResources().getColor(R.color.white));
        itemStyle.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_bg_normal));
        itemStyle.setGravity(Gravity.CENTER);

        final StyledActionSheet actionSheet=new StyledActionSheet(mContext);
        // Each map entry becomes one sheet row: the value is the label shown and the key is the
        // reason code sent; rows follow the map's iteration order.
        Map<String,String> reportReasons=CommentPrefs.getReportReasons();
        for (final Map.Entry<String,String> entry:reportReasons.entrySet()){
            actionSheet.addItem(entry.getValue(),itemStyle,new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    // The chosen reason's key is sent with the comment's thread and reply ids.
                    reportComment(item,entry.getKey());
                }
            });
        }
        StyledActionSheet dialog=(StyledActionSheet) actionSheet.build();
        // The title is set on the built dialog and then styled through the sheet's title view.
        dialog.setTitle(mContext.getResources().getString(R.string.choose_report_reason));
        TextView titleView=actionSheet.getTitleView();
        titleView.setTextColor(mContext.getResources().getColor(R.color.white_alpha50));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        TextView cancelView=actionSheet.getSubtitleView();
        cancelView.setTextColor(mContext.getResources().getColor(R.color.white));
        cancelView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_common_btn_normal));
        dialog.setCancelable(true)
                .setCanceledOnTouchOutside(true).show();
    }

    /**
     * Shared by header and reply rows: builds the comment text, any quoted comment and inline
     * images into one spannable, then adds emoji spans and makes links clickable.
     */
    private void bindContent(final CommentData.CommentItem item, final CommentGIFView contentImageView, final TextView contentView){
        CommentTextFormatter textFormatter = new CommentTextFormatter(mContext);
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        // An empty comment hides the text view, but the spannable is still built and set below.
        if (TextUtils.isEmpty(item.getContent())){
            contentView.setVisibility(View.GONE);
        }else{
            contentView.setVisibility(View.VISIBLE);
        }

        // A reply that quotes another comment uses only the first quoted entry.
        if (item.getReplyToComment() != null && item.getReplyToComment().size() > 0) {
            ReplyToComment replyTo = item.getReplyToComment().get(0);
            if (replyTo != null) {
                // Images are built into the text here because the separate image view is hidden
                // for quoting replies.
                contentBuilder = textFormatter.appendContentWithImage(item.getContent(), item.getImageList(), pageId, true);
                if (replyTo.user != null && !TextUtils.isEmpty(replyTo.user.uname)) {
                    contentBuilder = textFormatter.appendReplyTo(contentBuilder, replyTo.user.uname, replyTo.user.scheme);
                }
                // Appends the quoted comment's text and images after the reply-to name.
                contentBuilder = textFormatter.appendImageSuggetion(contentBuilder, replyTo.content, replyTo.imageList, pageId);
            }
            contentImageView.setVisibility(View.GONE);
        } else {
            // Plain comments keep images out of the text and show them in the GIF view when an
            // image list exists.
            contentBuilder = textFormatter.appendContentWithImage(item.getContent(), item.getImageList(), pageId, false);
            if (item.getImageList() != null) {
                contentImageView.bind(item.getImageList());
                contentImageView.setVid(pageId);
            } else {
                contentImageView.setVisibility(View.GONE);
            }
        }

        // Emoji spans are added last so they apply to the fully assembled text.
        SpannableString richCs = EmojiSpanBuilder.getInstance().buildSpannable(mContext, contentBuilder, contentView);
        // Needed for the clickable reply-to name and any links to react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(richCs);
    }

    /**
     * Flips the header comment's like state locally first, then sends it; liking plays the
     * animation, whose end handler refreshes the list.
     */
    private void toggleHeaderLike(final CommentData.CommentItem item, final HeaderViewHolder holder){
        if (!item.isUped()){ //like
            item.setLikeCount(item.getLikeCount() + 1);
            item.setIsUped(true);
            // Example: a count of 0 becomes 1 and shows "1"; unliking back to 0 shows empty text.
            holder.likeCountView.setText(item.getLikeCount() == 0 ? "" : String.valueOf(item.getLikeCount()));
            holder.likeAnimView.setVisibility(View.VISIBLE);
            holder.likeIconView.setVisibility(View.GONE);
            holder.likeAnimView.playAnimation();
            if (actionListener!=null){
                actionListener.onLikeClick();
            }
            // The last argument is the new liked state, true here and false in the unlike branch.
            CommentApi.setLike(item.getThreadId(), item.getReplyId(), true, true);
        } else { //unlike
            // Unliking skips the animation and shows the unliked icon at once.
            item.setLikeCount(item.getLikeCount() - 1);
            item.setIsUped(false);
            holder.likeCountView.setText(item.getLikeCount() == 0 ? "" : String.valueOf(item.getLikeCount()));
            holder.likeAnimView.setVisibility(View.GONE);
            holder.likeIconView.setVisibility(View.VISIBLE);
            holder.likeIconView.setImageResource(R.drawable.comment_unlike_icon);
            if (actionListener!=null){
                actionListener.onLikeClick();
            }
            CommentApi.setLike(item.getThreadId(), item.getReplyId(), true, false);
        }
    }

    /**
     * Same toggle as toggleHeaderLike for a reply row's holder.
     */
    private void toggleReplyLike(final CommentData.CommentItem item, final ReplyViewHolder holder){
        if (!item.isUped()){ //like
            item.setLikeCount(item.getLikeCount() + 1);
            item.setIsUped(true);
            holder.likeCountView.setText(item.getLikeCount() == 0 ? "" : String.valueOf(item.getLikeCount()));
            holder.likeAnimView.setVisibility(View.VISIBLE);
            holder.likeIconView.setVisibility(View.GONE);
            holder.likeAnimView.playAnimation();
            if (actionListener!=null){
                actionListener.onLikeClick();
            }
            CommentApi.setLike(item.getThreadId(), item.getReplyId(), true, true);
        } else { //unlike
            item.setLikeCount(item.getLikeCount() - 1);
            item.setIsUped(false);
            holder.likeCountView.setText(item.getLikeCount() == 0 ? "" : String.valueOf(item.getLikeCount()));
            holder.likeIconView.setVisibility(View.VISIBLE);
            holder.likeAnimView.setVisibility(View.GONE);
            holder.likeIconView.setImageResource(R.drawable.comment_unlike_icon);
            if (actionListener!=null){
                actionListener.onLikeClick();
            }
            CommentApi.setLike(item.getThreadId(), item.getReplyId(), true, false);
        }
    }

    /**
     * Liking needs a login; if the user is not logged in the toggle runs only after a successful
     * login, and cancelling does nothing.
     */
    private void onHeaderLikeClick(final CommentData.CommentItem item, final HeaderViewHolder holder){
        if (!LoginChecker.isLogin()) {
            CommentManager.getInstance().login(mContext, CommentManager.LOGIN_TAG_LIKE, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    toggleHeaderLike(item, holder);
                }
                @Override
                public void onLoginCancel() {}
            });
        } else {
            toggleHeaderLike(item, holder);
        }
    }

    /**
     * Same login gate as onHeaderLikeClick for reply rows.
     */
    private void onReplyLikeClick(final CommentData.CommentItem item, final ReplyViewHolder holder){
        if (!LoginChecker.isLogin()) {
            CommentManager.getInstance().login(mContext, CommentManager.LOGIN_TAG_LIKE, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    toggleReplyLike(item, holder);
                }
                @Override
                public void onLoginCancel() {}
            });
        } else {
            toggleReplyLike(item, holder);
        }
    }

    /**
     * Binds one reply from the list chosen by section (1 hot, 2 praised, otherwise normal) at the
     * given index; the index comes from onBindViewHolder and must be in range, since get is called
     * unchecked.
     */
    private void bindReply(final ReplyViewHolder holder,final int position,final int section){
        final CommentData.CommentItem item;
        if (section==1) {
            item = commentDetail.getHotList().get(position);
        }else if (section==2){
            item=commentDetail.getPraiseList().get(position);
        }else{
            item = commentDetail.getCommentList().get(position);
        }
        if (item.isSelf()){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.timeView.setText(item.getCreateTime());
        holder.userNameView.setText(item.getUname());
        holder.likeCountView.setText(item.getLikeCount() == 0 ? "" : String.valueOf(item.getLikeCount()));
        holder.hostSignView.setVisibility(TextUtils.equals(currentUserId, item.getUk()) ? View.VISIBLE : View.GONE);
        // The reply-to prefix and content are HTML-escaped before being wrapped in font markup.
        StringBuilder contentBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(item.getReplyToUname())){
            contentBuilder.append("<font color=\"#7FFFFFFF\">回复</font>");
            contentBuilder.append("<font color=\"#31B284\"> "+TextUtils.htmlEncode(item.getReplyToUname())+": </font>");
        }
        contentBuilder.append(""+(item.getContent()==null?null:TextUtils.htmlEncode(item.getContent()))+"</font>");
        // Displayed text comes from bindContent, which formats the item's content and images.
        bindContent(item,holder.contentImageView,holder.contentView);
        setLikeIcon(holder, item.isUped());
        holder.avatarView.setImageURI(Uri.parse(item.getAvatar()));
        if (item.isDaren()&&!TextUtils.isEmpty(item.getDaren43())){
            holder.verifiedBadgeView.setImageURI(Uri.parse(item.getDaren43()));
            holder.verifiedBadgeView.setVisibility(View.VISIBLE);
        }else {
            holder.verifiedBadgeView.setVisibility(View.GONE);
        }
        if (item.isCommentGod()){
            holder.godSignView.setVisibility(View.VISIBLE);
            VideoStatsReporter.reportDisplay(mContext, "god_comment_write_label", entrySource, mTag, entryModule, entryPage, "comment_panel");
        }else{
            holder.godSignView.setVisibility(View.GONE);
        }

        // badge type: 0 none, 1 hot, 2 god
        if (item.getHotLevel() == 0){
            holder.awesomeBadgeView.setVisibility(View.GONE);
        }else{
            holder.awesomeBadgeView.setVisibility(View.VISIBLE);
            if (item.getHotLevel() == 1){
                holder.awesomeBadgeView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.comment_hot)).build());
            }else if (item.getHotLevel() == 2){
                holder.awesomeBadgeView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.comment_god)).build());
            }
        }

        holder.godSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String jumpUrl=CommentPrefs.getCommentGodJumpUrl();
                if (!TextUtils.isEmpty(jumpUrl)){
                    CommentManager.getInstance().openScheme(jumpUrl, mContext);
                }
            }
        });
        // The listeners below all act on this item and on the position and section of this bind.
        final CommentData.CommentItem replyItem=item;
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button deletes the reply and then removes its row through
                // removeComment.
                confirmDeleteReply(replyItem, position, section);
            }
        });
        // The avatar opens the author's scheme only when one exists, and the listener is told only
        // in that case.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(replyItem.getUserCmd())) {
                    CommentManager.getInstance().openScheme(replyItem.getUserCmd(), mContext);
                    if (actionListener!=null){
                        actionListener.onAvatarClick();
                    }
                }
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReplyDialog(replyItem,position);
            }
        });

        holder.likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReplyLikeClick(replyItem, holder);
            }
        });

        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReplyLikeClick(replyItem, holder);
            }
        });

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // CONTENT_NORMAL marks any reply for the menu; section still tells removeComment
                // which list to edit.
                showActionMenu(replyItem, position,ViewType.CONTENT_NORMAL,section);
                return true;
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showActionMenu(replyItem, position,ViewType.CONTENT_NORMAL,section);
                return true;
            }
        });
    }


    /**
     * Holds the header row's views; its animation listener swaps between the static like icon and
     * the like animation and, when the animation stops, refreshes the whole list.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView avatarView;
        public SimpleDraweeView verifiedBadgeView;
        public TextView userNameView;
        public TextView timeView;
        public TextView likeCountView;
        public TextView contentView;
        public View replyButton, deleteButton;
        public LottieAnimationView likeAnimView;
        public MyImageView likeIconView;
        public View likeContainer;
        public View hostSignView;
        public TextView replyPreviewView;
        public TextView godSignView;
        public SimpleDraweeView awesomeBadgeView;
        public CommentGIFView contentImageView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
            verifiedBadgeView = (SimpleDraweeView) itemView.findViewById(R.id.plus_v);
            userNameView = (TextView) itemView.findViewById(R.id.user_uname);
            timeView = (TextView) itemView.findViewById(R.id.time);
            likeCountView = (TextView) itemView.findViewById(R.id.like_count);
            contentView = (TextView) itemView.findViewById(R.id.content);
            replyButton = itemView.findViewById(R.id.reply_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            likeAnimView = (LottieAnimationView) itemView.findViewById(R.id.like_anim_view);
            likeIconView = (MyImageView) itemView.findViewById(R.id.like_icon_view);
            likeContainer = itemView.findViewById(R.id.like_parent);
            hostSignView = itemView.findViewById(R.id.comment_user_host_sign);
            replyPreviewView=(TextView)itemView.findViewById(R.id.comment_reply);
            godSignView=(TextView)itemView.findViewById(R.id.comment_god_sign);
            awesomeBadgeView=(SimpleDraweeView)itemView.findViewById(R.id.awesome_comment);
            // Rewinds the animation so each like starts from its first frame.
            likeAnimView.setProgress(0.0f);
            // Shows the animation in place of the icon while playing, then restores the liked icon
            // when it ends or is cancelled.
            likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    likeIconView.setVisibility(View.GONE);
                    likeAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    likeIconView.setVisibility(View.VISIBLE);
                    likeIconView.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    // The refresh is posted so it runs after this animator callback returns, and
                    // rebinding then sets each icon from its item's like state.
                    likeContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    likeIconView.setVisibility(View.VISIBLE);
                    likeIconView.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    likeContainer.post(new Runnable() {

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
            contentImageView=(CommentGIFView)itemView.findViewById(R.id.comment_content_image);

        }
    }

    /**
     * Same views and animation handling as HeaderViewHolder, without the reply preview.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView avatarView;
        public SimpleDraweeView verifiedBadgeView;
        public TextView userNameView;
        public TextView timeView;
        public TextView likeCountView;
        public TextView contentView;
        public View replyButton, deleteButton;
        public LottieAnimationView likeAnimView;
        public MyImageView likeIconView;
        public View likeContainer;
        public View hostSignView;
        public TextView godSignView;
        public SimpleDraweeView awesomeBadgeView;
        public CommentGIFView contentImageView;
        public ReplyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
            verifiedBadgeView = (SimpleDraweeView) itemView.findViewById(R.id.plus_v);
            userNameView = (TextView) itemView.findViewById(R.id.user_uname);
            timeView = (TextView) itemView.findViewById(R.id.time);
            likeCountView = (TextView) itemView.findViewById(R.id.like_count);
            contentView = (TextView) itemView.findViewById(R.id.content);
            replyButton = itemView.findViewById(R.id.reply_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            likeAnimView = (LottieAnimationView) itemView.findViewById(R.id.like_anim_view);
            likeIconView = (MyImageView) itemView.findViewById(R.id.like_icon_view);
            likeContainer = itemView.findViewById(R.id.like_parent);
            hostSignView = itemView.findViewById(R.id.comment_user_host_sign);
            godSignView=(TextView)itemView.findViewById(R.id.comment_god_sign);
            awesomeBadgeView=(SimpleDraweeView)itemView.findViewById(R.id.awesome_comment);
            likeAnimView.setProgress(0.0f);
            likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    likeIconView.setVisibility(View.GONE);
                    likeAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    likeIconView.setVisibility(View.VISIBLE);
                    likeIconView.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    likeContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    likeIconView.setVisibility(View.VISIBLE);
                    likeIconView.setImageResource(R.drawable.comment_like_icon);
                    likeAnimView.setVisibility(View.GONE);
                    likeContainer.post(new Runnable() {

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
            contentImageView=(CommentGIFView)itemView.findViewById(R.id.comment_content_image);

        }
    }

    /**
     * Confirms, then deletes a reply on the server and removes its row; the first removeComment
     * flag is true when the viewer is the currentUserId user.
     */
    private void confirmDeleteReply(final CommentData.CommentItem item, final int position, final int section) {
        // The logged-in uid is read once when the dialog opens and used when the server answers.
        final String uid=CommentManager.getInstance().getUid();
        new ConfirmDialogBuilder(mContext)
                .builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentApi.deleteComment(mContext, item.getThreadId(), item.getReplyId(),
                                true, new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(final CommentData.CommentItem item, CommentData.CommentItem.Reply reply) {
                                        // position and section are the values captured at bind
                                        // time.
                                        removeComment(position, section, (!TextUtils.isEmpty(currentUserId)&&TextUtils.equals(currentUserId,uid)),"click");
                                    }
                                });
                    }
                }).show();
    }

    /**
     * Used from the action menu when the viewer is the currentUserId user; the removal is reported
     * with true and long_press.
     */
    private void confirmDeleteReplyLongPress(final CommentData.CommentItem item, final int position, final int section) {
        new ConfirmDialogBuilder(mContext)
                .builder()
                .setMessage(mContext.getResources().getString(R.string.delete_comment_confirm))
                .setNegativeButton(mContext.getResources().getString(R.string.comment_delete_cancel))
                .setPositiveButton(mContext.getResources().getString(R.string.comment_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentApi.deleteComment(mContext, item.getThreadId(), item.getReplyId(),
                                true, new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(final CommentData.CommentItem item, CommentData.CommentItem.Reply reply) {
                                        removeComment(position, section, true,"long_press");
                                    }
                                });
                    }
                }).show();
    }

    /**
     * At the end of the data the footer shows the no-more label with its animation off and is
     * hidden; otherwise it shows the loading label and animation, and only the no-more branch
     * changes the footer's own visibility.
     */
    private void bindLoadMore(CommentListAdapter2.LoadMoreViewHolder holder, int position) {
        if(noMoreData) {
            holder.loadMoreView.setmAnimViewVisibility(View.GONE);
            holder.loadMoreView.setLoadmoreLabel(R.string.no_more_label);
            holder.loadMoreView.setVisibility(View.GONE);
        }else{
            holder.loadMoreView.setLoadmoreLabel(R.string.load_more_label);
            holder.loadMoreView.setmAnimViewVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the static icon from the like state for either row holder; other holder types are
     * ignored.
     */
    private void setLikeIcon(RecyclerView.ViewHolder holder, boolean liked) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).likeIconView.setImageResource(liked ? R.drawable.comment_like_icon : R.drawable.comment_unlike_icon);
        }
        if (holder instanceof ReplyViewHolder) {
            ((ReplyViewHolder) holder).likeIconView.setImageResource(liked ? R.drawable.comment_like_icon : R.drawable.comment_unlike_icon);
        }
    }

    /**
     * Title row; its text is set by bindTitle.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder{
        public TextView mTitle;
        public TitleViewHolder(View itemView){
            super(itemView);
            mTitle=(TextView)itemView.findViewById(R.id.group_title);
        }
    }

    /**
     * Shown as row 2 when no section has items; it binds nothing.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    // item view types of this list
    private static final class ViewType {
        /**
         * Distinct values for each row kind; showActionMenu also reuses HEADER and CONTENT_NORMAL
         * as a flag.
         */
        static final int HEADER = 1000;
        static final int TITLE_HOT = 1001;
        static final int CONTENT_HOT = 1002;
        static final int TITLE_GOD = 1003;
        static final int CONTENT_GOD = 1004;
        static final int TITLE_NORMAL = 1005;
        static final int CONTENT_NORMAL = 1006;
        static final int LOAD_MORE = 1007;
        static final int EMPTY = 1008;
    }

    @Override
    public int getItemCount() {
        // With no data yet: header, normal title and empty row.
        if(commentDetail==null){
            return 3;
        }
        // Header, every non-empty section with its title, and the footer; with all lists empty,
        // header, normal title and empty row. Example: 2 hot and 3 normal items give 1 + 3 + 4 + 1
        // = 9.
        return (getHotSectionSize()+getGodSectionSize()+getNormalSectionSize())>0?
                1+getHotSectionSize()+getGodSectionSize()+getNormalSectionSize()+1:3;
    }

    @Override
    public int getItemViewType(int position) {
        // Row layout for 2 hot, 0 praised, 3 normal items: 0 header, 1 hot title, 2 to 3 hot
        // items, 4 normal title, 5 to 7 normal items, 8 footer.
        if(position==0){
            return ViewType.HEADER;
        }
        // The hot title is row 1 and its items fill rows 2 up to the hot section size.
        if (getHotSectionSize()>0) {
            if (position==1){
                return ViewType.TITLE_HOT;
            }else if (position>1&&position<1+getHotSectionSize()){
                return ViewType.CONTENT_HOT;
            }
        }
        // The praised section starts right after the hot one, at row 1 when there are no hot
        // items.
        if (getGodSectionSize()>0){
            if (position==getHotSectionSize()+1){
                return ViewType.TITLE_GOD;
            }else if (position>getHotSectionSize()+1&&position<getHotSectionSize()+getGodSectionSize()+1){
                return ViewType.CONTENT_GOD;
            }
        }
        // The normal title always follows the earlier sections, even when the normal list is
        // empty.
        if (position==getHotSectionSize()+getGodSectionSize()+1){
            return ViewType.TITLE_NORMAL;
        }else if (getNormalSectionSize()>0){
            // Normal items fill the rows after their title; the footer exists only while the
            // normal list has items.
            if (position>getHotSectionSize()+getGodSectionSize()+1&&position<getHotSectionSize()+getGodSectionSize()+getNormalSectionSize()+1){
                return ViewType.CONTENT_NORMAL;
            }else if (position>=getHotSectionSize()+getGodSectionSize()+getNormalSectionSize()+1){
                return ViewType.LOAD_MORE;
            }
        }else if (position==2){
            // Row 2 becomes the empty row only when every section is empty, since row 2 is taken
            // otherwise.
            return ViewType.EMPTY;
        }
        // A position matching none of the rules above is returned as its own type.
        return position;
    }

    // a non-empty section takes its items plus one title row
    private int getHotSectionSize(){
        // Null data or a null or empty list counts as 0, so callers need no null checks.
        if (commentDetail==null||commentDetail.getHotList()==null||commentDetail.getHotList().size()<=0){
            return 0;
        }
        return (commentDetail.getHotList().size() + 1);
    }

    private int getGodSectionSize(){
        if (commentDetail==null||commentDetail.getPraiseList()==null||commentDetail.getPraiseList().size()<=0){
            return 0;
        }
        return (commentDetail.getPraiseList().size() + 1);
    }

    private int getNormalSectionSize(){
        if (commentDetail==null||commentDetail.getCommentList()==null||commentDetail.getCommentList().size()<=0){
            return 0;
        }
        return (commentDetail.getCommentList().size() + 1);
    }

    /**
     * Starts the scroll-depth count over, so the next bind at any position counts again.
     */
    public void resetBindState() {
        viewedCount = 0;
        lastBoundPosition = -1;
    }
}
