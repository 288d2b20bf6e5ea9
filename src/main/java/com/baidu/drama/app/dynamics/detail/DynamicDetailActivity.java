/*
 * Shows one dynamic post and its comments, identified by the "dt_id" intent extra. processIntent
 * reads the extras. onInitData shows the loading view, and onSetupComplete, which the error view's
 * retry also calls, asks DynamicDetailRequest for the post. On success, bindDetail stores the
 * entity in dynamicEntity, fills the header, body and bottom bar, and starts the comment list. The
 * comment container's callbacks then reveal the content, scroll to the comments when entered from
 * a comment, and keep the comment count text and count events up to date. Most handlers read
 * dynamicEntity, so they rely on a successful load having happened first.
 */
package com.baidu.drama.app.dynamics.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.EngagementCounts;
import com.baidu.drama.app.detail.util.DetailUtils;
import com.baidu.drama.app.dynamics.entity.GraphicEntity;
import com.baidu.drama.app.dynamics.view.DynamicDetailBottomView;
import com.baidu.drama.app.dynamics.view.DynamicDetailImageTextView;
import com.baidu.drama.app.dynamics.view.DynamicTempleteHeader;
import com.baidu.drama.app.refresh.event.CountSubscriber;
import com.baidu.drama.app.refresh.event.FlagSubscriber;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.model.CommentData;
import com.pridatec.dialog.CommentContainer;
import com.pridatec.dialog.CommentDialog;
import com.pridatec.listener.CommentActionListener;
import com.pridatec.listener.CommentDataCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import common.log.LogParams;
import common.statusbar.StatusBarStyle;
import common.ui.widget.ErrorView;
import common.ui.widget.PageLoadingView;

import java.util.Objects;

/**
 * 动态详情页
 */
@DeepLinkAlias(host = "textImage", path = "/detail")
@Instrumented
public class DynamicDetailActivity extends BaseSwipeActivity implements View.OnClickListener, StatusBarStyle {

    @InjectView(R.id.tool_bar)
    private Toolbar toolbar;

    @InjectView(R.id.load_container)
    private PageLoadingView loadingView;

    @InjectView(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;

    @InjectView(R.id.dynamic_header)
    private DynamicTempleteHeader header;

    @InjectView(R.id.dynamic_detail)
    private DynamicDetailImageTextView detailView;

    @InjectView(R.id.comment_list_container)
    private CommentContainer commentContainer;

    @InjectView(R.id.comment_head_title)
    private TextView commentHeadTitle;

    @InjectView(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;

    @InjectView(R.id.iv_back)
    private ImageView backButton;

    @InjectView(R.id.tv_title)
    private TextView titleView;

    /**
     * Injected from the same id as commentHeadTitle, so both fields point at one TextView: the
     * count text is written through this field and visibility is set through the other.
     */
    @InjectView(R.id.comment_head_title)
    private TextView commentCountView;

    @InjectView(R.id.dynamic_bottom_layout)
    private DynamicDetailBottomView bottomView;

    /**
     * processIntent overwrites this with getStringExtra, which yields null when the extra is
     * absent; that value then becomes the request's dt_id.
     */
    private String dynamicId = "";

    /**
     * 是否是从评论进入详情页
     */
    private boolean fromComment = false;
    /**
     * Copied into pageName in onCreate, so the page reports itself as "dynamic".
     */
    private String sourceName = "dynamic";
    /**
     * Holds the value of the last like log, either "upvote" or "upvote_cancel", set only in
     * onPraiseChanged.
     */
    private String mValue = "";

    /**
     * 进入时评论的默认id
     */
    private String replyId = "";
    /**
     * Null until bindDetail gets a non-null entity; the header click, updateCommentCount and the
     * like callback dereference it without a check.
     */
    private GraphicEntity dynamicEntity = null;

    /**
     * Used here only to post comment-count events keyed by thread id; its own handle does nothing.
     */
    private CountSubscriber statsListener = new CountSubscriber() {
        @Override
        public void handle(CountSubscriber.CountEvent stats) {
        }
    };
    /**
     * Used here only to post like-state events for the entity; its own handle does nothing.
     */
    private FlagSubscriber actionTracker = new FlagSubscriber() {
        @Override
        public void handle(FlagSubscriber.FlagEvent stats) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");

        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());
        setContentView(R.layout.layout_activity_detail);
        swipeLayout.setSwipeAnyWhere(false);

        pageName = sourceName;

        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);
        dynamicId = intent.getStringExtra("dt_id");
        // A missing extra gives null here, which handlePendingComment treats like an empty id
        // through TextUtils.isEmpty.
        replyId = intent.getStringExtra("reply_id");
        // Read twice: scrollAppBar collapses the header when it is true, and handlePendingComment
        // opens the input when it is true and there are no comments.
        fromComment = intent.getBooleanExtra("fromComment", false);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        titleView.setText(R.string.dynamic_detail);
        collapsingToolbar.setBackgroundResource(R.color.app_common_bg_normal);
        backButton.setImageResource(R.drawable.topbar_back_white_press);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // Opens the author's command scheme; this needs dynamicEntity and its user info to be set.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                SchemeLauncher.launchScheme(mContext, dynamicEntity.getUserInfo().getCmd());
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });

        // The bottom bar reports share, like, comment-label and expression taps here, and each tap
        // is logged with the post id.
        bottomView.setMDynamicBottomViewProxy(new DynamicDetailBottomView.BottomViewProxy() {
            @Override
            public void onShareClick() {
                LogEventBuilder.create((PageInfoProvider) mContext)
                        .asClick()
                        .withValue("share")
                        .withExtra(LogParams.create().withItemId(dynamicId))
                        .send("1195");
            }

            @Override
            public void onPraiseChanged(int count, boolean hasliked, boolean needLog) {
                // The field is set at construction, so this check always passes. The like state is
                // posted first, and a log is sent only when needLog is true: liking sends "upvote"
                // with code 1199, unliking sends "upvote_cancel" with code 1200.
                if (actionTracker != null) {
                    actionTracker.post(
                            new FlagSubscriber.FlagEvent(dynamicEntity.getEntityId(), hasliked, count));

                    String code;
                    if (needLog) {
                        if (hasliked) {
                            mValue = "upvote";
                            code = "1199";
                        } else {
                            mValue = "upvote_cancel";
                            code = "1200";
                        }
                        LogEventBuilder.create((PageInfoProvider) mContext)
                                .asClick()
                                .withValue(mValue)
                                .withExtra(LogParams.create().withItemId(dynamicId))
                                .send(code);
                    }
                }
            }

            @Override
            public void onCommentLabelClick() {
                // Same call as onExpressionClick except for the flag passed to showInput.
                commentContainer.showInput(false);
                LogEventBuilder.create((PageInfoProvider) mContext)
                        .asClick()
                        .withValue("comment_input")
                        .withExtra(LogParams.create().withItemId(dynamicId))
                        .send("1196");

            }

            @Override
            public void onExpressionClick() {
                commentContainer.showInput(true);
            }
        });

        commentContainer.setCommentListener(commentListener);
    }

    /**
     * Runs each time comments finish loading, but acts only once. When the page was entered from a
     * comment, it pushes the app bar up by the sum of five view heights so the comment list shows
     * first. For example, 200 + 800 + 300 + 1100 + 100 gives an offset of -2500. fromComment is
     * then cleared, so later loads don't scroll, and handlePendingComment will see false if this
     * callback runs before it.
     */
    public void scrollAppBar(AppBarLayout appBarLayout) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            if (fromComment) {
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                int topAndBottomOffset = -(int) ((float) (header.getHeight()
                        + detailView.getHeight()
                        + collapsingToolbar.getHeight()
                        + this.appBarLayout.getHeight()
                        + toolbar.getHeight()));
                appBarLayoutBehavior.setTopAndBottomOffset(topAndBottomOffset);
                fromComment = false;
            }
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setupLoadingView();
    }

    /**
     * The error view's retry calls onSetupComplete, which sends the request again. The error and
     * empty views sit a quarter of the screen height down; on a 2400 px screen that is 600.
     * Loading state 0 is used while loading, -1 on failure, and 2 once comments have loaded.
     */
    private void setupLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getErrorView().setShowSettingButton(false);
        loadingView.getErrorView().setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View v) {
                onSetupComplete();
            }
        });
        loadingView.setErrorViewToTop(DisplayUtils.getScreenHeight(this)/4);
        loadingView.setEmptyViewToTop(DisplayUtils.getScreenHeight(this)/4);
        loadingView.setLoadingImg(R.drawable.dynamic_detail_image_place_holder);
        loadingView.startLoading();
        loadingView.setLoadingState(0);
    }


    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        // Resets the state to 0 so a retry after an error shows loading again before the new
        // request.
        loadingView.setLoadingState(0);
        DynamicDetailRequest.requestDetail(dynamicId, new DetailLoadCallback() {
            @Override
            public void onLoadSucceeded(GraphicEntity entity) {
                bindDetail(entity);
            }

            @Override
            public void onLoadFailed() {
                showLoadError();
            }
        });
    }

    /**
     * When a reply id was passed and the post has a thread id, this opens the comment dialog on
     * that reply and clears replyId so it won't reopen on a later bind. Otherwise, it opens the
     * comment input only when the page came from a comment and the post has zero comments; with
     * five comments nothing opens here.
     */
    private void handlePendingComment() {
        if (dynamicEntity != null
                && (!TextUtils.isEmpty(replyId) && !TextUtils.isEmpty(dynamicEntity.getThreadId()))) {
            showCommentDialog(dynamicEntity.getThreadId(), replyId, "");
            replyId = "";
        } else {
            int totalCount = 0;
            if (dynamicEntity != null && dynamicEntity.getInteractInfo() != null) {
                totalCount = dynamicEntity.getInteractInfo().getCommentCount();
            }
            boolean needOpenCommentInput = totalCount == 0 && fromComment;
            if (needOpenCommentInput) {
                commentContainer.showInput(false);
            }
        }
    }

    /**
     * A null entity shows the error state and leaves dynamicEntity unchanged. The entity is stored
     * before the views are bound because handlePendingComment and the comment callbacks read it.
     * requireNonNull throws if the entity has no user info.
     */
    private void bindDetail(GraphicEntity entity) {
        if (entity == null) {
            loadingView.setLoadingState(-1);
            return;
        }
        dynamicEntity = entity;
        header.bind(entity.getUserInfo(), entity.getPublishTimeStr());
        detailView.bind(entity);
        bottomView.bindEntity(entity);
        commentContainer.setVideoUserToken(Objects.requireNonNull(entity.getUserInfo()).getUk());
        commentContainer.load(entity.getThreadId(), "");
        handlePendingComment();
    }

    /**
     * Implemented in onSetupComplete and invoked by DynamicDetailRequest when the request
     * finishes.
     */
    public interface DetailLoadCallback {
        void onLoadSucceeded(GraphicEntity entity);

        void onLoadFailed();
    }

    private void showLoadError() {
        loadingView.setLoadingState(-1);
    }

    /**
     * Only the back button is registered with this listener; the page finishes first and then logs
     * "back" with code 1203.
     */
    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                LogEventBuilder.create(this)
                        .asClick().withValue("back")
                        .withExtra(LogParams.create().withItemId(dynamicId))
                        .send("1203");
                break;
            default:
                break;
        }

        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");

        super.onDestroy();
        // The null check covers views that were never injected.
        if (commentContainer != null) {
            commentContainer.notifyVisibility();
        }

        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    /**
     * Builds the title, two spaces and the formatted count, using an empty string when formatCount
     * returns null. It then posts the count under the post's thread id, so dynamicEntity must
     * already be set.
     */
    private void updateCommentCount(int commentCount) {
        String title = getResources().getString(R.string.comment_tile_all);
        String commentStr = title + "  " + (DetailUtils.formatCount(commentCount) == null ? ""
                : DetailUtils.formatCount(commentCount));

        commentCountView.setText(commentStr);
        statsListener.post(new CountSubscriber.CountEvent(dynamicEntity.getThreadId(), commentCount));
    }

    /**
     * Attached to the comment container in onInitViews. The header, comment title and body stay
     * hidden until onCommentsLoaded reveals them and switches the loading view to state 2.
     */
    private CommentActionListener commentListener = new CommentActionListener() {

        @Override
        public void onDismiss(boolean isSwipe) {

        }

        @Override
        public void onShow(boolean isSwipe) {
        }

        @Override
        public void onInputChanged(String count) {
        }

        @Override
        public void onCommentDeleted(boolean isShow, String id) {

        }

        @Override
        public void onAvatarClick() {
        }

        @Override
        public void onCommentsLoaded() {
            loadingView.setLoadingState(2);
            header.setVisibility(View.VISIBLE);
            commentHeadTitle.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
            scrollAppBar(appBarLayout);

        }

        @Override
        public void onLoadFinished(int count) {
            updateCommentCount(count);
        }

        @Override
        public void onLikeClick() {
            LogEventBuilder.create((PageInfoProvider) mContext).asClick().withValue("comment_like")
                    .withExtra(LogParams.create().withItemId(dynamicId)).send("1201");
        }

        @Override
        public void onPublished() {
            LogEventBuilder.create((PageInfoProvider) mContext).asClick().withValue("comment_submit")
                    .withExtra(LogParams.create().withItemId(dynamicId)).send("1196");
        }

        @Override
        public void onCommentCountChanged(boolean isAdd, int currentCommentCount) {
            onCommentChanged(isAdd, currentCommentCount);
        }
    };

    /**
     * Adjusts the cached comment count on the entity rather than reloading it. An add counts one.
     * A delete removes currentCommentCount plus one, so 10 with currentCommentCount 3 becomes 6,
     * and a toast confirms the delete.
     */
    private void onCommentChanged(boolean isAdd, int currentCommentCount) {
        if (dynamicEntity == null) {
            return;
        }

        if (dynamicEntity.getInteractInfo() == null) {
            return;
        }

        EngagementCounts status = dynamicEntity.getInteractInfo();

        if (isAdd) {
            status.setCommentCount(status.getCommentCount() + 1);
        } else {
            status.setCommentCount(status.getCommentCount() - currentCommentCount - 1);
            ToastUtil.showText(getResources().getString(R.string.comment_delete_sucess));
        }
        updateCommentCount(status.getCommentCount());
    }

    /**
     * 显示评论弹窗
     *
     * @param caseId    评论所属的主题id
     * @param commentId 要回复或定位的评论id
     */
    private void showCommentDialog(final String caseId, String commentId, String headerContent) {
        // Opens the dialog for a given thread and comment. Its listener methods do nothing. The
        // data callback closes the dialog only when a removal reports an empty error code.
        final CommentDialog commentDialog = new CommentDialog(this);
        if (dynamicEntity != null) {
            commentDialog.setProductUrl(dynamicEntity.getUserInfo().getUk());
        }

        commentDialog.showDetail(new CommentActionListener() {
            @Override
            public void onDismiss(boolean isSwipe) {

            }

            @Override
            public void onShow(boolean isSwipe) {
            }

            @Override
            public void onInputChanged(String count) {
            }

            @Override
            public void onCommentDeleted(boolean isShow, String id) {

            }

            @Override
            public void onCommentsLoaded() {
            }

            @Override
            public void onAvatarClick() {
            }

            @Override
            public void onLikeClick() {
            }

            @Override
            public void onPublished() {

            }

            @Override
            public void onCommentCountChanged(boolean isAdd, int currentCommentCount) {
            }

            @Override
            public void onLoadFinished(int count) {
            }
        }, new CommentDataCallback() {

            @Override
            public void onCommentRemoved(String error_code, String error_msg) {
                // 没有错误码时关闭弹窗
                if (TextUtils.isEmpty(error_code)) {
                    commentDialog.dismiss();
                }
            }

            @Override
            public void onReplyAdded(CommentData.CommentItem.Reply reply, String mContent) {

            }

        });
        // The cached count decides the last argument: a post with 0 comments passes isEmpty as
        // true, and any other count passes false.
        int currentCommentCount = 0;
        if (dynamicEntity != null && dynamicEntity.getInteractInfo() != null) {
            currentCommentCount = dynamicEntity.getInteractInfo().getCommentCount();
        }
        boolean isEmpty = currentCommentCount == 0;
        commentDialog.showWithParams(caseId, commentId, headerContent, null, "", isEmpty);
    }

    public void setApplyTintView(View v) {
        setApplyTintViewSelf(v);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);

        super.onWindowFocusChanged(hasFocus);

        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
