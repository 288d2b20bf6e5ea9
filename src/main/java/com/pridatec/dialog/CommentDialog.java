/*
 * Runs one comment sheet that works in one of two modes: a paged list of comments for a topic, or
 * one comment's detail with its replies. showList, showDetail or the five-argument show build the
 * views through initDialog, and showWithParams opens the sheet and loads page one through
 * CommentApi.fetchComments. The scroll listener asks for later pages, and each result goes to
 * whichever of the two adapters the mode created. Text from CommentInputDialog is posted through
 * CommentApi.submitComment and placed at the top of the list. setCallback and setProductUrl must
 * run before the build so the adapters receive them, and bindComment and setFrom must run after
 * it.
 */
package com.pridatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.ptr.view.LoadingView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.callback.CommentCallback;
import com.pridatec.listener.CommentActionListener;
import com.pridatec.listener.CommentChangeListener;
import com.pridatec.listener.CommentDataCallback;
import com.pridatec.listener.FilterOptionCallback;
import com.pridatec.adapter.CommentListAdapter;
import com.pridatec.adapter.CommentListAdapter2;
import com.pridatec.api.CommentApi;
import com.pridatec.emoji.EmojiManager;
import com.pridatec.model.AuthorInfo;
import com.pridatec.model.CommentData;
import com.pridatec.model.CommentImage;
import com.pridatec.outcomment.LikeListener;
import com.pridatec.outcomment.OutCommentConfig;
import com.pridatec.outcomment.OutCommentStats;
import com.pridatec.outcomment.OutCommentToggleListener;
import com.pridatec.stats.StayTimeLogger;
import com.pridatec.support.CommentPrefs;
import com.pridatec.support.CommentUtils;
import com.pridatec.view.CommentLinearLayoutManager;
import com.pridatec.view.CommentTouchView;
import com.pridatec.view.CommentUnderLineTextView;
import com.pridatec.view.DeleteGuideView;
import com.pridatec.view.DetailShoppingCartView;
import com.facebook.drawee.view.SimpleDraweeView;

import common.listener.Observer2;
import common.network.CommonParams;
import common.ui.widget.ErrorView;
import common.ui.widget.MyImageView;

import java.util.List;

public class CommentDialog implements View.OnClickListener {

    private Context mContext;

    private Dialog dialog;
    private View contentView;
    private CommentTouchView touchView;
    private CommentUnderLineTextView titleView;
    private RecyclerView recyclerView;
    private TextView label;
    private MyImageView expressionButton;
    private ImageView hideButton;
    private LoadingView loadingView;
    private ErrorView errorView;
    private View emptyView;
    private CommentInputDialog inputDialog;

    private CommentListAdapter2 listAdapter;
    private CommentListAdapter detailAdapter;

    private ImageView closeButton;

    private CommentActionListener callback;
    private CommentDataCallback dataCallback;
    private CommentData commentList;
    private String targetId;
    private String productUrl;

    /**
     * Id of the comment to scroll to after the first page loads. It starts empty and is cleared
     * again on dismiss, so a later open does not jump to an old target.
     */
    private String targetCommentId = "";

    /**
     * Chosen once in initDialog. It decides which adapter exists, which title, sheet height and
     * stats page are used, and which branch each load and submit takes.
     */
    private boolean detailMode;
    /**
     * Gate that makes the scroll listener fire one load-more per growth in item count. It is
     * cleared when the count grows past maxLoadedCount and set again once a load has started.
     */
    private boolean autoLoadEnabled = true;
    private LinearLayoutManager layoutManager;

    /**
     * Page sent to fetchComments. It is set to 1 on a fresh load, raised by one for each
     * load-more, and lowered again when a load-more fails, so the same page is asked for next
     * time.
     */
    private int pageNumber = 1;
    private int itemCount;
    private int visibleCount;
    private int lastVisiblePosition;
    /**
     * Largest adapter item count seen by the scroll listener. It is reset to 0 in showWithParams
     * so a reopened sheet can trigger load-more again.
     */
    private int maxLoadedCount = 0;
    public static int PAGE_SIZE = 20;
    private Observer2 pageObserver;
    private String shareTitle;
    private String shareUrl;

    private CommentTouchView.ScrollDownListener scrollDownListener;
    private String topicId;
    private String ownerId;
    private CommentChangeListener deleteListener;

    /**
     * Builds no views; nothing is inflated until initDialog runs, so most methods do nothing or
     * skip work before then.
     */
    public CommentDialog(Context context) {
        mContext = context;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    private String defaultTitle;

    /**
     * Sets the listener first because initViews passes the current callback to the new adapter.
     */
    public CommentDialog showList(CommentActionListener listener) {
        this.callback = listener;
        return initDialog(false);
    }

    /**
     * dataCallback has to be set before initDialog, because only the detail adapter receives it,
     * and it does so at build time.
     */
    public CommentDialog showDetail(CommentActionListener listener, CommentDataCallback dataCallback) {
        this.callback = listener;
        this.dataCallback = dataCallback;
        return initDialog(true);
    }

    /**
     * Inflates the layout, finds the views, attaches the listeners and wraps the result in a
     * styled Dialog. The sheet height is a share of the screen height: 0.85 in detail mode and
     * 0.75 in list mode, so a 2000 px screen gives 1700 px or 1500 px.
     */
    private CommentDialog initDialog(boolean isDetail) {
        detailMode = isDetail;

        contentView = LayoutInflater.from(mContext).inflate(R.layout.commet_dialog, null);
        initViews();
        initListeners();

        dialog = new Dialog(mContext, R.style.CommentDialog) {

            @Override
            public void show() {
                // The window flags are applied after super.show so they act on a window that
                // already exists. SOFT_INPUT_ADJUST_NOTHING stops the sheet from being resized or
                // panned when a soft keyboard opens.
                super.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        };

        // Back is handled on ACTION_DOWN only, and only while the dialog shows. It goes through
        // dismiss() so the host callbacks and observer cleanup run, and returning true consumes
        // the key.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN &&
                    CommentDialog.this.dialog != null && CommentDialog.this.dialog.isShowing()) {
                dismiss();
                return true;
            }
            return false;
        });

        // Stay-time stats: in detail mode, time spent on the list is reported and a detail timer
        // starts; in list mode, only the list timer starts.
        dialog.setOnShowListener(dialog -> {
            if (detailMode) {
                StayTimeLogger.reportStayTime(mContext, targetId, "comment_list", mTag, fromPage);
                StayTimeLogger.markStart(targetId, "comment_detail");
            } else {
                StayTimeLogger.markStart(targetId, "comment_list");
            }
        });

        dialog.setContentView(contentView);

        ViewGroup.LayoutParams layoutParams = touchView.getLayoutParams();
        float percent = detailMode ? .85f : .75f;
        layoutParams.height = (int) (CommonParams.getScreenHeight(mContext) * percent);
        touchView.setLayoutParams(layoutParams);

        return this;
    }

    public CommentDialog setProductUrl(String productUrl) {
        this.productUrl = productUrl;
        return this;
    }

    private String mTag;
    private String channelId;
    private String subChannelId;
    private String sourceTag;
    private String fromPage;
    private int sourceType;

    /**
     * Stores the stats fields, which later feed StayTimeLogger, the out-comment switch report and
     * the input dialog. It also forwards them to the adapter of the current mode, so it must be
     * called after the dialog is built or the adapter gets nothing.
     */
    public CommentDialog bindComment(String targetId, String mTag, String channelId, String subChannelId, String sourceTag, String ft, int sourceType) {
        this.targetId = targetId;
        this.mTag = mTag;
        this.channelId = channelId;
        this.subChannelId = subChannelId;
        this.sourceTag = sourceTag;
        this.fromPage = ft;
        this.sourceType = sourceType;
        if (detailMode) {
            if (detailAdapter != null) {
                detailAdapter.setStatsInfo(targetId, mTag, channelId, subChannelId, sourceTag, ft, sourceType);
            }
        } else {
            if (listAdapter != null) {
                listAdapter.setStatParams(targetId, mTag,channelId, subChannelId, sourceTag, ft, sourceType);
            }
        }
        return this;
    }

    private String from;

    /**
     * Like bindComment, this reaches an adapter only if one already exists; called before the
     * build, the value is only kept in the field.
     */
    public CommentDialog setFrom(String from) {
        this.from = from;
        if (detailMode) {
            if (detailAdapter != null) {
                detailAdapter.setFrom(from);
            }
        } else {
            if (listAdapter != null) {
                listAdapter.setFrom(from);
            }
        }
        return this;
    }

    /**
     * Runs before the Dialog object exists. The adapter is created here with whatever callback,
     * dataCallback and productUrl are set at that moment, so later changes to those fields do not
     * reach it.
     */
    private void initViews() {
        touchView = contentView.findViewById(R.id.comment_layout);
        titleView = contentView.findViewById(R.id.comment_top_bar_title);
        recyclerView = contentView.findViewById(R.id.comment_list);
        label = contentView.findViewById(R.id.comment_label);
        expressionButton = contentView.findViewById(R.id.comment_expression);
        shoppingTotalView = contentView.findViewById(R.id.comment_shopping_total_view);
        shoppingCartView = contentView.findViewById(R.id.comment_shopping_cart_view);

        hideButton = contentView.findViewById(R.id.hide_btn);

        label.setText(CommentPrefs.getCommentInputLabel());

        oldTopView = contentView.findViewById(R.id.comment_top_view_old);
        newTopView = contentView.findViewById(R.id.comment_top_view_new);

        closeButton = contentView.findViewById(R.id.iv_close_comment);
        deleteGuideView = contentView.findViewById(R.id.delete_guide_view);
        // The delete guide starts hidden.
        deleteGuideView.setVisibility(View.GONE);

        layoutManager = new CommentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize means a change in adapter contents does not make the RecyclerView
        // remeasure its own size.
        recyclerView.setHasFixedSize(true);

        if (detailMode) {
            titleView.setText(R.string.comment_tile_detail);
            detailAdapter = new CommentListAdapter(mContext, callback, dataCallback, productUrl);
            recyclerView.setAdapter(detailAdapter);
        } else {
            titleView.setText(R.string.comment_tile_all);
            listAdapter = new CommentListAdapter2(mContext, callback, productUrl);
            recyclerView.setAdapter(listAdapter);
        }

        loadingView = contentView.findViewById(R.id.loading_view);
        errorView = contentView.findViewById(R.id.error_view);
        emptyView = contentView.findViewById(R.id.empty_view);
        deletedView = contentView.findViewById(R.id.comment_deleted_view);

        // A single input dialog is kept per sheet and reused each time showInput is called.
        inputDialog = CommentInputDialog.newInstance()
                .setPublishListener(new CommentInputDialog.PublishListener() {
                    @Override
                    public void onPublish(CommentImage images, String content) {
                        if (callback != null) {
                            callback.onPublished();
                        }
                        // Without a loaded list there is no thread id to post to, so an error
                        // toast is shown and nothing is sent. onPublished has still fired before
                        // this check.
                        if (commentList == null) {
                            ToastUtil.showResource(R.string.widget_errorview_desc);
                            return;
                        }
                        CommentApi.submitComment(mContext, commentList.getThreadId(), content, ownerId, detailMode, images, new CommentApi.CommentSubmitCallback() {
                            @Override
                            public void onSubmitted(CommentData.CommentItem comment, CommentData.CommentItem.Reply quotedReply) {
                                // A null comment means the submit produced no comment, so the
                                // input text is left in place for another try.
                                if (comment == null) {
                                    return;
                                }

                                if (inputDialog != null) {
                                    inputDialog.clearInput();
                                    inputDialog.dismiss();
                                }
                                if (callback != null) {
                                    callback.onInputChanged("");
                                }
                                // After a post succeeds, the label goes back from the draft text
                                // to the rotating default prompt.
                                label.setText(getDefaultTitle());

                                emptyView.setVisibility(View.GONE);
                                // The local count is raised by one so that a later delete, which
                                // lowers it, reaches 0 correctly. For example, posting into an
                                // empty topic moves 0 to 1, and deleting that comment moves it
                                // back to 0 and shows the empty view.
                                commentList.setCommentCount(commentList.getCommentCount() + 1);
                                recyclerView.smoothScrollToPosition(0);
                                // The list is marked as being at the top so that a downward drag
                                // on the touch view can close the sheet at once, without waiting
                                // for the scroll to settle.
                                touchView.setIsListTop(true);
                                if (detailMode) {
                                    detailAdapter.addComment(comment);
                                } else {
                                    listAdapter.addComment(comment);
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                })
                .setPanelListener(new CommentInputDialog.PanelListener() {
                    @Override
                    public void onPanelAction() {
                        EmojiManager.logEmojiClick("emo_col", "input_field", fromPage, sourceTag);
                    }
                });

        inputDialog.setInputCallback(new CommentInputDialog.InputCallback() {
            @Override
            public void onCommentSubmitted(String text) {
                // The label previews the unsent draft; with no text it returns to the default
                // prompt. The input closing is also reported to the host as onDismiss.
                if (TextUtils.isEmpty(text)) {
                    label.setText(getDefaultTitle());
                } else {
                    label.setText(text);
                }
                if (callback != null) {
                    callback.onInputChanged(text);
                }
                if (callback != null) {
                    callback.onDismiss(detailMode);
                }
            }

            @Override
            public void show() {
                if (callback != null) {
                    callback.onShow(detailMode);
                }
            }
        });
    }

    /**
     * Must run after initViews, because it uses the views that method found and the adapter it
     * created.
     */
    private void initListeners() {
        label.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        contentView.findViewById(R.id.hide_btn_new).setOnClickListener(this);
        contentView.findViewById(R.id.blank_view).setOnClickListener(this);
        outCommentButton = contentView.findViewById(R.id.out_comment_btn);
        outCommentButton.setOnClickListener(this);
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View v) {
                // Retry from the error view always reloads from page one.
                loadComments(false);
            }
        });

        // Runs when a comment is removed from the list adapter. It lowers the local count but
        // never below zero, so 1 becomes 0 and 0 stays 0. When the count reaches zero with no
        // author filter, the empty view replaces the list.
        deleteListener = new CommentChangeListener() {
            @Override
            public void onCommentRemoved() {
                int pageNumber = commentList.getCommentCount() - 1;
                if (pageNumber < 0) {
                    pageNumber = 0;
                }
                commentList.setCommentCount(pageNumber);
                if (pageNumber == 0 && filter == null) {
                    touchView.setIsListTop(true);
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        };

        // Only the list adapter gets this listener; the detail adapter is never given it here.
        if (listAdapter != null) {
            listAdapter.setChangeListener(deleteListener);
        }

        // A downward drag on the touch view while the list is at its top closes the sheet.
        scrollDownListener = new CommentTouchView.ScrollDownListener() {
            @Override
            public void onScrollDown() {
                dismiss();
            }
        };
        touchView.setOnSrollDownListener(scrollDownListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The at-top flag is reset on every scroll and set back only when the list cannot
                // scroll further up, which lets the touch view tell list scrolling from a drag to
                // close.
                touchView.setIsListTop(false);
                if (!CommentDialog.this.recyclerView.canScrollVertically(-1)) {
                    touchView.setIsListTop(true);
                }
                visibleCount = CommentDialog.this.recyclerView.getChildCount();
                itemCount = detailMode ? detailAdapter.getItemCount() : listAdapter.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // First pass after the item count grows: the new count is recorded and the gate is
                // closed, so the next check can fire a single load.
                if (autoLoadEnabled && itemCount > maxLoadedCount) {
                    autoLoadEnabled = false;
                    maxLoadedCount = itemCount;
                }

                // The next page loads when the last visible position reaches itemCount minus the
                // number of rows on screen. With 20 items and 8 rows shown, that happens once
                // position 12 is visible. The gate then stays open until the count grows past 20,
                // so further scrolling does not ask for page 3 before page 2 has arrived. isOver
                // stops loading once the server reports the last page.
                if (!autoLoadEnabled && (itemCount - visibleCount) <= lastVisiblePosition
                        && !commentList.isOver()) {
                    loadComments(true);
                    autoLoadEnabled = true;
                }
            }
        });
    }

    private OutCommentToggleListener outCommentListener;
    private SimpleDraweeView outCommentButton;

    /**
     * Told when the out-comment button is toggled in onClick.
     */
    public void setOutCommentListener(OutCommentToggleListener listener) {
        outCommentListener = listener;
    }

    private LikeListener likeListener;

    /**
     * Hosts that open the list with show(topicId, ownerId, shareTitle, shareUrl, targetCommentId)
     * hear its events through a CommentCallback. Must be set before that show.
     */
    public CommentDialog setCallback(final CommentCallback commentCallback) {
        // Wraps the host's CommentCallback so the rest of the class needs only
        // CommentActionListener. Some events are passed through under other names, and
        // onLikeClick, onPublished and onAvatarClick are ignored. This replaces any listener given
        // to showList or showDetail.
        this.callback = new CommentActionListener() {
            @Override
            public void onShow(boolean isDetail) {
                commentCallback.onDialogShow();
            }

            @Override
            public void onDismiss(boolean isDetail) {
                commentCallback.onDialogDismiss();
            }

            @Override
            public void onInputChanged(String text) {
                commentCallback.onTextChanged(text);
            }

            @Override
            public void onCommentDeleted(boolean isOwner, String clickType) {
                commentCallback.onCommentPublished(isOwner, clickType);
            }

            @Override
            public void onCommentsLoaded() {
                commentCallback.onCommentsLoaded();
            }

            @Override
            public void onLoadFinished(int count) {
                commentCallback.onCommentCountChanged(count);
            }

            @Override
            public void onLikeClick() {
            }

            @Override
            public void onPublished() {
            }

            @Override
            public void onCommentCountChanged(boolean isAdd, int count) {
                commentCallback.onCommentChanged(isAdd, count);
            }

            @Override
            public void onAvatarClick() {
            }
        };
        return this;
    }

    /**
     * Likes and unlikes in the list are told to listener.
     */
    public void setLikeListener(LikeListener listener) {
        // If the sheet is not built yet, the listener is kept and applied by show() once it builds
        // the list adapter.
        likeListener = listener;
        if (listAdapter != null) {
            listAdapter.setLikeListener(listener);
        }
    }

    /**
     * Opens the comment list of topicId, building it on the first call; the list scrolls to
     * targetCommentId when that comment is on the first page.
     */
    public void show(String topicId, String ownerId, String shareTitle, String shareUrl, String targetCommentId) {
        // The first call builds the sheet in list mode. It then applies a like listener that was
        // set earlier, because the adapter did not exist when setLikeListener ran.
        if (dialog == null) {
            initDialog(false);
            if (likeListener != null) {
                listAdapter.setLikeListener(likeListener);
            }
        }
        showWithParams(topicId, ownerId, shareTitle, shareUrl, targetCommentId, false);
    }

    /**
     * Scrolls the list to the loaded comment commentId; does nothing when it is not loaded.
     */
    public void locateComment(String commentId) {
        // Does nothing without a loaded list, without comment items, or with an empty id.
        if (commentList == null || commentList.getCommentList() == null || TextUtils.isEmpty(commentId)) {
            return;
        }
        List<CommentData.CommentItem> comments = commentList.getCommentList();
        // Linear search by reply id. It scrolls to the first match only, and only among pages
        // already loaded.
        for (int i = 0; i < comments.size(); i++) {
            if (commentId.equals(comments.get(i).getReplyId())) {
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Fetches one page. A fresh load (isLoadMore false) restarts at page 1, shows the loader and
     * hides the list; a load-more appends the next page to commentList. With no network it shows
     * the error view and sends no request, and pageNumber is left as it was.
     */
    private void loadComments(final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())) {
            setLoading(false);
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        CommentManager.getInstance().trackPage(detailMode ? "comment_detail" : "comment_list");
        CommentManager.getInstance().trackEvent(mContext, "request", detailMode ? "comment_detail" : "comment_list",
                mTag, "", false);
        errorView.setVisibility(View.GONE);
        if (!isLoadMore) {
            pageNumber = 1;
            setLoading(true);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            pageNumber = pageNumber + 1;
        }
        // The author filter counts only when both the filter and its option are set; then the
        // alternate top bar is shown and the adapter receives them. Neither field is assigned in
        // this class, so as shown they are always null here.
        if (filter != null && filterOption != null) {
            updateTopView(true);
            listAdapter.setAuthorInfo(filter, filterOption);
        } else {
            updateTopView(false);
        }
        CommentApi.fetchComments(pageNumber, topicId, ownerId, isLoadMore, new CommentApi.CommentLoadCallback() {
            @Override
            public void onLoaded(final CommentData list) {
                // A null result is handled as a failed load.
                if (list == null) {
                    onLoadFailed();
                    return;
                }
                setLoading(false);
                // A load-more appends into the list loaded first and takes over only the isOver
                // flag from the new page. A fresh load replaces commentList, together with its
                // count and detail.
                if (isLoadMore) {
                    commentList.getCommentList().addAll(list.getCommentList());
                    commentList.setIsOver(list.isOver());
                } else {
                    commentList = list;
                }
                if (detailMode) {
                    detailAdapter.setComments(commentList, list.isOver());
                } else {
                    listAdapter.setComments(commentList.getCommentList(), list.isOver());
                }
                recyclerView.setVisibility(View.VISIBLE);

                if (detailMode) {
                    // The detail counts as deleted when it has neither an author name nor content,
                    // or when isAudited is true. The list is then swapped for the deleted view and
                    // a toast.
                    if (commentList.getDetail() != null && ((TextUtils.isEmpty(commentList.getDetail().getUname()) && TextUtils.isEmpty(commentList.getDetail().getContent())) || commentList.getDetail().isAudited())) {
                        recyclerView.setVisibility(View.GONE);
                        deletedView.setVisibility(View.VISIBLE);
                        ToastUtil.showResource(R.string.comment_deleted);
                    } else {
                        if (commentList.getDetail() != null) {
                            // The label becomes a reply prompt built from the author's name.
                            label.setText("回复" + commentList.getDetail().getUname() + ":");
                        }
                        detailAdapter.setComments(commentList, commentList.isOver());
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadFinished(commentList.getCommentCount());
                    }
                    // The empty view is shown only when there is no author filter; a filtered list
                    // with no matches keeps the list view visible.
                    if ((commentList.getCommentList() == null || commentList.getCommentList().size() <= 0) && filter == null) {
                        touchView.setIsListTop(true);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    listAdapter.setComments(commentList.getCommentList(), commentList.isOver());
                    checkAutoOpen(commentList.getCommentList());
                }

                // 滚动到指定的评论
                if (!isLoadMore) {
                    // Target scrolling happens on first-page loads in list mode only, and only
                    // when the adapter has items. The search covers page one alone, so a target on
                    // a later page is not reached. For example, a target at index 3 scrolls to
                    // position 3.
                    if (!detailMode) {
                        if (listAdapter.getItemCount() <= 0) {
                            return;
                        }

                        if (callback != null) {
                            callback.onCommentsLoaded();
                        }

                        int position = -1;
                        int forIndex = -1;
                        for (CommentData.CommentItem item : commentList.getCommentList()) {
                            forIndex++;
                            if (item.getReplyId().equals(targetCommentId)) {
                                position = forIndex;
                                break;
                            }
                        }

                        if (position != -1) {

                            recyclerView.scrollToPosition(position);
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed load-more rolls pageNumber back and closes the gate, so the next scroll
                // retries the same page; the list stays as it was. A failed first load hides both
                // the list and the empty view and shows the error view.
                setLoading(false);
                if (isLoadMore) {
                    pageNumber = pageNumber - 1;
                    autoLoadEnabled = false;
                    return;
                }
                touchView.setIsListTop(true);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens with no target comment, and never builds the dialog itself, so it does nothing unless
     * the sheet was already built.
     */
    public void show(String topicId, String ownerId, String shareTitle, String shareUrl) {
        showWithParams(topicId, ownerId, shareTitle, shareUrl, "", false);
    }

    public void showWithParams(String topicId, String ownerId, String shareTitle, String shareUrl, String targetCommentId, boolean isNeedComment) {
        // Returns without effect if the sheet was never built or is already open, so a second tap
        // cannot start a second load.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        // The adapters' per-open state and maxLoadedCount are cleared so that a reopened sheet
        // behaves like a first open.
        if (detailAdapter != null) {
            detailAdapter.resetBindState();
        }
        if (listAdapter != null) {
            listAdapter.resetPositions();
        }
        maxLoadedCount = 0;
        this.targetCommentId = targetCommentId;
        recyclerView.scrollToPosition(0);
        recyclerView.setVisibility(View.GONE);
        setLoading(true);
        this.topicId = topicId;
        this.ownerId = ownerId;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
        // The first-page request starts before the dialog becomes visible, and the loader shown
        // just above covers the wait.
        loadComments(false);
        dialog.show();
        if (callback != null) {
            callback.onShow(detailMode);
        }
        // The out-comment button appears only when the config enables it. Its image shows the
        // action the next tap would take: the close image while out-comments are shown, the open
        // image otherwise.
        if (OutCommentConfig.isButtonShown()) {
            outCommentButton.setVisibility(View.VISIBLE);
            if (OutCommentConfig.isOutCommentShown()) {
                outCommentButton.setImageURI(OutCommentConfig.getClosePicUrl());
            } else {
                outCommentButton.setImageURI(OutCommentConfig.getOpenPicUrl());
            }
        } else {
            outCommentButton.setVisibility(View.GONE);
        }
        this.pageObserver = new Observer2() {
        };
        // An observer is registered on each open and removed in dismiss.
        CommentManager.getInstance().addObserver(pageObserver);
        // isNeedComment opens the text input, without the emoji panel, right after the sheet
        // appears.
        if (isNeedComment) {
            showInput(false);
        }
    }

    private void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void dismiss() {
        // Does nothing unless the dialog is showing, so calls from the back key, a drag and the
        // close buttons cannot run twice.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

            if (callback != null) {
                callback.onDismiss(detailMode);
                // In list mode, and only when a listener is set and CommentUtils is enabled, the
                // manager is reset and the flag is turned off, so this happens once per enable.
                if (!detailMode && CommentUtils.isEnabled()) {
                    CommentManager.getInstance().reset(mContext);
                    CommentUtils.setEnabled(false);
                }
            }

            if (pageObserver != null) {
                CommentManager.getInstance().removeObserver(pageObserver);
                pageObserver = null;
            }

            targetCommentId = "";
        }
    }

    @Override
    public void onClick(View v) {
        // Each button is matched by its view id. The out-comment button flips the stored shown
        // flag, reports the switch and tells the listener; the four close targets all go through
        // dismiss().
        if (v == null) return;
        if (v.getId() == R.id.comment_expression) {
            EmojiManager.logEmojiClick("emo_col", "review_box", fromPage, sourceTag);
            showInput(true);
        } else if (v.getId() == R.id.comment_label) {
            showInput(false);
        } else if (v.getId() == R.id.out_comment_btn){
            // Turning out-comments on sends onToggle(false) and the "to_close" report, and turning
            // them off sends onToggle(true) and "to_open". The button then shows the image for the
            // opposite action.
            if (!OutCommentConfig.isOutCommentShown()) {
                outCommentButton.setImageURI(OutCommentConfig.getClosePicUrl());
                OutCommentConfig.setOutCommentShown(true);
                OutCommentStats.reportBarrageSwitch(mContext,
                        "to_close",
                        fromPage, sourceTag, channelId, subChannelId, targetId, mTag);
                if (outCommentListener != null) {
                    outCommentListener.onToggle(false);
                }
            } else {
                outCommentButton.setImageURI(OutCommentConfig.getOpenPicUrl());
                OutCommentConfig.setOutCommentShown(false);
                OutCommentStats.reportBarrageSwitch(mContext,
                        "to_open",
                        fromPage, sourceTag, channelId, subChannelId, targetId, mTag);
                if (outCommentListener != null) {
                    outCommentListener.onToggle(true);
                }
            }
        } else if (((v.getId() == R.id.hide_btn) || (v.getId() == R.id.hide_btn_new)
                || (v.getId() == R.id.blank_view) || (v.getId() == R.id.iv_close_comment))) {
            dismiss();
        }
    }

    /**
     * Shows the input sheet with or without the emoji panel. In detail mode the hint is set to a
     * reply prompt. After every call the rotating label index moves on and the default title
     * follows it, even when no input was shown.
     */
    private void showInput(boolean isEmojiShown) {
        if (detailMode && commentList!=null && commentList.getDetail() != null) {
            inputDialog.setHintText("回复" + commentList.getDetail().getUname() + ":");
        }
        inputDialog.setEmojiEnabled(isEmojiShown);
        try {
            if (mContext instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) mContext;
                // Pending fragment transactions are run first so that isAdded reflects a show that
                // is still queued; without this, two fast taps could add the dialog twice.
                activity.getSupportFragmentManager().executePendingTransactions();
                if (!inputDialog.isAdded()) {
                    // The input opens only when the context is a FragmentActivity. Any exception
                    // from the fragment manager is printed and swallowed, so a failed show does
                    // not crash the sheet.
                    inputDialog.show(activity.getSupportFragmentManager(), "");
                    inputDialog.setSourceInfo(targetId, mTag, channelId, subChannelId, fromPage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommentPrefs.nextInputLabelIndex();
        setDefaultTitle(CommentPrefs.getCommentInputLabel());
    }

    private AuthorInfo filter;
    private FilterOptionCallback filterOption;
    private RelativeLayout shoppingTotalView;
    private DetailShoppingCartView shoppingCartView;
    private RelativeLayout oldTopView;
    private RelativeLayout newTopView;
    private DeleteGuideView deleteGuideView;
    private RelativeLayout deletedView;
    /**
     * The alternate top bar is used only in list mode; detail mode always keeps the original bar,
     * whatever the argument.
     */
    public void updateTopView(boolean isNew) {
        if (isNew && !detailMode) {
            oldTopView.setVisibility(View.GONE);
            newTopView.setVisibility(View.VISIBLE);
        } else {
            oldTopView.setVisibility(View.VISIBLE);
            newTopView.setVisibility(View.GONE);
        }
    }

    /**
     * In list mode, runs after each successful load. It checks the delete-guide switch, whether
     * the guide was already shown, whether productUrl equals the current user id, and whether the
     * list is non-empty.
     */
    private void checkAutoOpen(List<CommentData.CommentItem> comments) {
        if (CommentPrefs.isDeleteGuideSwitch() && !CommentPrefs.hasShownDeleteGuide()) {
            if (comments != null) {
                String myId = CommentManager.getInstance().getUid();
                boolean isArticleAuthor = TextUtils.equals(productUrl, myId);
                if (!isArticleAuthor) {
                    return;
                }
                if (comments.size() <= 0) {
                    return;
                }
            }
        }
    }
}
