/*
 * A RecyclerView that shows a paged comment list for a topic and hosts a comment input dialog.
 * load() installs a fresh adapter and fetches the first page. When scrolling stops with the last
 * item fully visible, the next page is requested, and the loadingMore flag blocks repeat requests
 * until a failure or a grown item count clears it. A published comment goes through CommentApi
 * and, on success, raises the stored count and is handed to the adapter, while the adapter's
 * removal callback lowers the count. commentListener receives show, dismiss, input, load and
 * publish notifications.
 */
package com.pridatec.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;
import com.pridatec.listener.CommentActionListener;
import com.pridatec.listener.CommentChangeListener;
import com.pridatec.adapter.CommentSimpleListAdapter;
import com.pridatec.api.CommentApi;
import com.pridatec.model.CommentData;
import com.pridatec.model.CommentImage;
import com.pridatec.view.CommentLinearLayoutManager;

@Instrumented
public class CommentContainer extends RecyclerView implements View.OnClickListener {
    private Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentInputDialog commentDialog;
    private CommentActionListener commentListener;

    /**
     * True while a next-page request is pending, so that further scroll-end events do not request
     * another page.
     */
    private boolean loadingMore = false;
    /**
     * lastLoadedCount is the adapter item count recorded when onScrolled last cleared loadingMore,
     * and load() resets it to 0.
     */
    private int itemCount, lastLoadedCount;
    private boolean isReply = false;
    private String topicId, replyTargetId;
    /**
     * 1-based page number: reset to 1 for a first load, incremented before a next-page fetch and
     * decremented again on failure.
     */
    private int page = 1;
    /**
     * Null until the first page arrives; it is replaced by first-page results and extended by
     * next-page results.
     */
    private CommentData commentData;

    private CommentSimpleListAdapter adapter;
    private CommentChangeListener scrollCallback;

    private int scrollState = 0;
    private String videoUserToken;

    public CommentContainer(Context context) {
        super(context);
        initialize(context);
    }

    public CommentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CommentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * initDialog must run first because it sets recyclerView, which initScrollListener attaches
     * its listener to.
     */
    private void initialize(Context context) {
        mContext = context;

        initDialog();
        initScrollListener();
    }

    /**
     * Must be set before load(), since the adapter receives the listener when load() constructs
     * it.
     */
    public CommentContainer setCommentListener(CommentActionListener listener) {
        commentListener = listener;
        return this;
    }

    private void initDialog() {
        recyclerView = this;
        layoutManager = new CommentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        commentDialog = CommentInputDialog.newInstance()
                .setPublishListener(new CommentInputDialog.PublishListener() {
                    @Override
                    public void onPublish(CommentImage commentImage, String content) {
                        // onPublished fires before the null check, so the listener is told even
                        // when nothing gets submitted.
                        if (commentListener != null) {
                            commentListener.onPublished();
                        }
                        // Publishing before the first page has loaded shows an error toast instead
                        // of submitting.
                        if (commentData == null) {
                            ToastUtil.showResource(R.string.widget_errorview_desc);
                            return;
                        }
                        CommentApi.submitComment(mContext, commentData.getThreadId(), content, replyTargetId, isReply,commentImage,
                                new CommentApi.CommentSubmitCallback() {
                                    @Override
                                    public void onSubmitted(CommentData.CommentItem item, CommentData.CommentItem.Reply reply) {
                                        // Only a non-null item counts as success; otherwise the
                                        // dialog stays open with its text.
                                        if (item != null) {
                                            if (commentDialog != null) {
                                                commentDialog.clearInput();
                                                commentDialog.dismiss();
                                            }
                                            if (commentListener != null) {
                                                commentListener.onInputChanged("");
                                            }
                                            adapter.setStatus(CommentSimpleListAdapter.Status.NORMAL);
                                            // Raises the stored count by one and scrolls to the
                                            // top before handing the new item to the adapter.
                                            commentData.setCommentCount(commentData.getCommentCount() + 1);
                                            recyclerView.smoothScrollToPosition(0);
                                            adapter.addComment(item);
                                        }
                                    }
                                });
                    }
                })
                .setPanelListener(new CommentInputDialog.PanelListener() {
                    @Override
                    public void onPanelAction() {

                    }
                });
        // On submit, the typed text is passed on and then a dismissal is reported; on show, an
        // opening is reported, each time with the current isReply.
        commentDialog.setInputCallback(new CommentInputDialog.InputCallback() {
            @Override
            public void onCommentSubmitted(String comment) {
                if (commentListener != null) {
                    commentListener.onInputChanged(comment);
                }
                if (commentListener != null) {
                    commentListener.onDismiss(isReply);
                }
            }

            @Override
            public void show() {
                if (commentListener != null) {
                    commentListener.onShow(isReply);
                }
            }
        });
    }

    private void initScrollListener() {
        scrollCallback = new CommentChangeListener() {
            @Override
            public void onCommentRemoved() {
                // Clamps the count at zero: a count of 1 becomes 0 and sets EMPTY, and a count of
                // 0 gives -1, which is stored as 0 and also sets EMPTY.
                int newCount = commentData.getCommentCount() - 1;
                commentData.setCommentCount(newCount < 0 ? 0 : newCount);
                if (newCount <= 0) {
                    adapter.setStatus(CommentSimpleListAdapter.Status.EMPTY);
                }
            }
        };
        recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Handling proceeds only while scrollState equals the idle constant.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                itemCount = adapter.getItemCount();
                // For example, with lastLoadedCount 20, a page that brings the count to 40 clears
                // loadingMore and makes 40 the new baseline.
                if (loadingMore && (itemCount > lastLoadedCount)) {
                    loadingMore = false;
                    lastLoadedCount = itemCount;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Takes the last attached child, which is null when no children are laid out.
                View lastChild = recyclerView.getLayoutManager().getChildAt(
                        recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) {
                    return;
                }
                int lastChildBottom = lastChild.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);

                // Load the next page once the last item is fully visible
                if (lastChildBottom <= recyclerBottom &&
                        lastPosition == recyclerView.getLayoutManager().getItemCount() - 1 && !loadingMore) {
                    // isOver marks that the server has no further pages.
                    if (commentData != null && !commentData.isOver()) {
                        loadingMore = true;
                        loadComments(true);
                    }
                }
            }
        });
    }

    /**
     * Empty drafts are ignored, so any existing default text stays.
     */
    public void setDraft(String draft) {
        if (commentDialog == null || TextUtils.isEmpty(draft)) {
            return;
        }
        commentDialog.setDefaultText(draft);
    }

    private void loadComments(final boolean isNextPage) {
        // Without a network, loadingMore is cleared so that a later scroll can retry, ERROR is
        // shown and page stays unchanged.
        if (!NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())) {
            loadingMore = false;
            adapter.setStatus(CommentSimpleListAdapter.Status.ERROR);
            return;
        }

        // A first load resets page to 1 and shows LOADING; a next-page load increments first, so
        // page 2 becomes 3 before the request.
        if (!isNextPage) {
            page = 1;
            adapter.setStatus(CommentSimpleListAdapter.Status.LOADING);
        } else {
            page++;
        }

        CommentApi.fetchComments(page, topicId, replyTargetId, isNextPage, new CommentApi.CommentLoadCallback() {
            @Override
            public void onLoaded(CommentData commentData) {
                // A null result goes through onLoadFailed, which rolls back page for next-page
                // loads.
                if (commentData == null) {
                    onLoadFailed();
                    return;
                }
                adapter.setStatus(CommentSimpleListAdapter.Status.NORMAL);
                // The next page is appended to the existing list and takes isOver from the new
                // response, which relies on an earlier first-page load.
                if (isNextPage) {
                    CommentContainer.this.commentData.getCommentList().addAll(commentData.getCommentList());
                    CommentContainer.this.commentData.setIsOver(commentData.isOver());
                } else {
                    // The callback parameter shadows the field, so CommentContainer.this selects
                    // the stored data.
                    CommentContainer.this.commentData = commentData;
                }
                adapter.setComments(CommentContainer.this.commentData.getCommentList(), commentData.isOver());
                if (commentListener != null) {
                    commentListener.onLoadFinished(CommentContainer.this.commentData.getCommentCount());
                }
                if (CommentContainer.this.commentData.getCommentList() == null ||
                        CommentContainer.this.commentData.getCommentList().size() <= 0) {
                    adapter.setStatus(CommentSimpleListAdapter.Status.EMPTY);
                }
                adapter.setComments(CommentContainer.this.commentData.getCommentList(), CommentContainer.this.commentData.isOver());
                // onCommentsLoaded fires only for a first-page, non-reply load that leaves the
                // adapter with items.
                if (!isNextPage && !isReply && adapter.getItemCount() > 0
                        && commentListener != null) {
                    commentListener.onCommentsLoaded();
                }
            }

            @Override
            public void onLoadFailed() {
                // Decrementing page means a retry asks for the same page again, so a failed page 3
                // returns page to 2.
                if (isNextPage) {
                    page--;
                    loadingMore = false;
                }
                adapter.setStatus(CommentSimpleListAdapter.Status.ERROR);
            }
        });
    }

    /**
     * Each call builds a new adapter, dropping the previous list; the adapter must exist before
     * loadComments, which sets its status.
     */
    public void load(String topicId, String replyTargetId) {
        adapter = new CommentSimpleListAdapter(mContext, commentListener, videoUserToken);
        adapter.setListener(scrollCallback);
        recyclerView.setAdapter(adapter);
        adapter.resetPositions();
        lastLoadedCount = 0;
        recyclerView.scrollToPosition(0);
        adapter.setStatus(CommentSimpleListAdapter.Status.LOADING);
        this.topicId = topicId;
        this.replyTargetId = replyTargetId;
        loadComments(false);
        if (commentListener != null) {
            commentListener.onShow(isReply);
        }
    }

    /**
     * Reports a dismissal to the listener without closing any view.
     */
    public void notifyVisibility() {
        if (commentListener != null) {
            commentListener.onDismiss(isReply);
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        if (v == null) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }
        // The expression button opens the input with emoji enabled, and the label opens it
        // without.
        if (v.getId() == R.id.comment_expression) {
            showInput(true);
        } else if (v.getId() == R.id.comment_label) {
            showInput(false);
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    public void showInput(boolean showEmotion) {
        if (isReply && commentData != null && commentData.getDetail() != null) {
            commentDialog.setHintText("回复" + commentData.getDetail().getUname() + ":");
        }
        commentDialog.setHintText(getContext().getString(R.string.comment_input_label1));
        commentDialog.setEmojiEnabled(showEmotion);
        // Flushing pending fragment transactions makes isAdded reflect a show that is already
        // queued, so the dialog is not added twice; contexts that are not a FragmentActivity show
        // nothing, and exceptions are printed and swallowed.
        try {
            if (mContext instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) mContext;
                activity.getSupportFragmentManager().executePendingTransactions();
                if (!commentDialog.isAdded()) {
                    commentDialog.show(activity.getSupportFragmentManager(), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before load(), because the adapter receives the token when it is constructed.
     */
    public void setVideoUserToken(String userToken) {
        videoUserToken = userToken;
    }
}
