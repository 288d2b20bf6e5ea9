/*
 * Renders a vertical column of praise, comment, share and author-avatar controls for one drama
 * detail item, and keeps their labels in step with the DramaDetail passed to bindData. Each click
 * takes its own route. Praise checks login, then togglePraise changes the counts in place and
 * postPraise sends the episodeLike request. Comment opens a CommentDialog whose callbacks rewrite
 * either the episode counts or the drama's comment info. Share opens a ShareDialog built from the
 * drama's share info, and the avatar decoration follows the author. Every handler reads the shared
 * detail field, so bindData has to run before any click, and the optional listener is null-checked
 * before each event.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.FollowInfo;
import com.baidu.drama.app.detail.entity.InteractionCount;
import com.baidu.drama.app.detail.entity.ShareInfo;
import com.baidu.drama.app.detail.entity.comment.CommentInfo;
import com.baidu.drama.app.detail.event.FollowEvent;
import com.baidu.drama.app.detail.util.CountFormatter;
import com.baidu.drama.app.follow.FollowRequests;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.LoginConfig;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.share.ShareDialog;
import com.baidu.drama.app.share.ShareReporter;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.pridatec.callback.CommentCallback;
import com.pridatec.config.CommentConfig;
import com.pridatec.dialog.CommentDialog;
import com.pridatec.outcomment.LikeListener;

import common.network.mvideo.ResultListener;
import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.share.BaiduException;
import common.share.ShareCallback;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RightContainerLayout extends LinearLayout {

    private TextView bottomCommentText;
    private LottieAnimationView praiseLottie;
    private FrameLayout shareContainer;
    private FrameLayout commentContainer;
    private FrameLayout praiseContainer;
    /**
     * Drives the praise Lottie animation; it is built in init from praiseLottie, so that view must
     * already be found.
     */
    private PraiseAnimHelper praiseHelper;
    private Context context;
    /**
     * The bound item, set only by bindData with a non-null value; praise and comment handlers
     * change its counts in place instead of copying them.
     */
    private DramaDetail detail;
    /**
     * Replaced by a new dialog on every showCommentDialog call; onCommentsLoaded reads whichever
     * instance is current.
     */
    private CommentDialog commentDialog;
    private DetailAvatarView avatarView;
    /**
     * May stay null; every forwarded event checks it first, so the layout works without a host
     * listener.
     */
    private Listener listener;
    /**
     * A comment to scroll to once the dialog's list loads; an empty value, as set by reset, counts
     * as nothing pending.
     */
    private String pendingCommentId;
    private TextView praiseText;
    private ImageView shareIcon;
    private TextView shareText;
    /**
     * Rebuilt on every share, so the listeners set in share() belong to the newest dialog only.
     */
    private ShareDialog shareDialog;

    /**
     * Events the layout forwards to its host; none of them affect the layout's own behaviour.
     */
    public interface Listener {

        void onCommentSubmitted(DramaDetail detail, boolean addComment);

        void onShareRequested(DramaDetail detail);

        void onCommentTextChanged(String text);

        void onShareStarted();

        void onShareCancelled();

        void onCommentDialogShown();

        void onCommentDialogDismissed();

        /**
         * Callers pass the comment target id of the episode or drama here, together with the count
         * after clamping at zero.
         */
        void onCommentCountUpdated(String episodeId, int total);

        /**
         * togglePraise passes the praise state from before the toggle as liked, and its double-tap
         * flag as fromUser.
         */
        void onPraiseChanged(DramaDetail detail, boolean liked, boolean fromUser);

        void onPraiseLoginRequested();

        void onPraiseSucceeded();

        /**
         * Receives the like flag reported by the comment dialog's LikeListener.
         */
        void onCommentLikeChanged(boolean comment);
    }

    public RightContainerLayout(Context context) {
        this(context, null);
    }

    public RightContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The shorter constructors delegate here, so init runs exactly once for each instance however
     * the view is created.
     */
    public RightContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view first, because every findViewById below looks only among
     * the inflated children.
     */
    private void init(Context ctx) {
        context = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.view_recommend_righrt_container, this);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        praiseContainer = (FrameLayout) findViewById(R.id.detail_praise_container);
        praiseLottie = (LottieAnimationView) findViewById(R.id.detail_praise_lottie);
        praiseText = (TextView) findViewById(R.id.detail_praise_text);

        commentContainer = (FrameLayout) findViewById(R.id.detail_comment_container);
        bottomCommentText = (TextView) findViewById(R.id.detail_bottom_comment_text);

        shareContainer = (FrameLayout) findViewById(R.id.detail_share_container);
        shareIcon = (ImageView) findViewById(R.id.detail_bottom_share_icon);
        shareIcon.setImageResource(R.drawable.btn_play_share);
        shareText = (TextView) findViewById(R.id.detail_bottom_share_text);
        avatarView = (DetailAvatarView) findViewById(R.id.detail_activity_iv);

        // Created after the views are found and before listeners are attached, since
        // onPraiseClicked calls into it.
        praiseHelper = new PraiseAnimHelper(praiseLottie, context);
        bindClickListeners();
    }

    public void setListener(Listener l) {
        listener = l;
    }

    private void bindClickListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the author's scheme; this reads detail without a check, so it relies on
                // bindData having run.
                new SchemeBuilder(detail.getAuthor().getScheme()).launch(getContext());
            }
        });
        avatarView.setIOnClickDecoraitionListener(new DetailAvatarView.OnDecorationClickListener() {
            @Override
            public void onDecorationClick() {
                // A logged-in user follows at once; otherwise login starts and the follow runs
                // only in onSuccess, while cancelling does nothing.
                if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
                    followAuthor();
                } else {
                    LoginFlow.startLogin(getContext(), new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            followAuthor();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
        praiseLottie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClicked();
            }
        });

        commentContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated quick taps are dropped, so one burst opens a single dialog.
                if (DisplayUtils.isFastClick()) {
                    return;
                }
                if (detail == null) {
                    return;
                }
                if (detail.getEpisode() == null) {
                    return;
                }

                // The host is told with addComment false before the dialog opens, and only once
                // detail and its episode both exist.
                if (listener != null) {
                    listener.onCommentSubmitted(detail, false);
                }
                // An empty comment id opens the dialog without pointing at a particular comment.
                showCommentDialog("");

            }
        });

        shareContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastClick()) {
                    return;
                }

                // The host is notified even when share() then returns early without a dialog
                // because detail or its share info is missing.
                if (listener != null) {
                    listener.onShareRequested(detail);
                }

                share();

            }
        });

    }

    /**
     * Without drama info or share info, no dialog opens. The share is logged for the episode, if
     * there is one, once the dialog is shown.
     */
    private void share() {
        if (detail == null) {
            return;
        }

        if (detail.getDramaInfo() == null || detail.getDramaInfo().getShareInfo() == null) {
            return;
        }

        // A fresh dialog each time, filled from the drama's share info, which the guard above has
        // already checked.
        shareDialog = new ShareDialog(context);

        if (detail != null) {
            ShareInfo shareInfo = detail.getDramaInfo().getShareInfo();


            shareDialog.setTitle(shareInfo.getTitle());
            shareDialog.setContent(shareInfo.getContent());
            shareDialog.setIconUrl(shareInfo.getIconUrl());
            shareDialog.setLinkUrl(shareInfo.getLinkUrl());
            shareDialog.setExtra(shareInfo.getExtra());

        }
        // Start and cancel actions are only forwarded to the listener; nothing here changes layout
        // state.
        shareDialog.setActionListener(new ShareDialog.ActionListener() {
            @Override
            public void onShareStarted() {
                if (listener != null) {
                    listener.onShareStarted();
                }
            }

            @Override
            public void onShareCancelled() {
                if (listener != null) {
                    listener.onShareCancelled();
                }
            }
        });
        shareDialog.show(context);
        // The report always uses the page type "episode" and is sent only when an episode exists,
        // after the dialog is shown.
        String pageType = "episode";
        if (detail.getEpisode() != null) {
            ShareReporter.reportShare(detail.getEpisode().getEpisodeId(), pageType);
        }

        // Each outcome shows a toast: success for both onComplete forms, plus cancel and error; a
        // JSON array result is ignored.
        shareDialog.setShareListener(new ShareCallback() {
            @Override
            public void onComplete() {
                ToastUtil.showResource(R.string.poetize_share_success);
            }

            @Override
            public void onComplete(JSONObject para) {
                ToastUtil.showResource(R.string.poetize_share_success);

            }

            @Override
            public void onJsonArray(JSONArray para) {

            }

            @Override
            public void onCancel() {
                ToastUtil.showResource(R.string.poetize_share_canceled);
            }

            @Override
            public void onError(BaiduException e) {
                ToastUtil.showResource(R.string.share_failed);
            }
        });

    }

    /**
     * Builds and shows a new comment dialog for the bound item. detail and its page info must be
     * set, since they are read without checks.
     */
    public void showCommentDialog(String commentId) {
        commentDialog = new CommentDialog(context);
        if (detail.getAuthor() != null) {
            // The author's user id is what the dialog receives as its product URL.
            commentDialog.setProductUrl(detail.getAuthor().getUserId());

        }
        commentDialog.setCallback(new CommentCallback() {
            @Override
            public void onCommentCountChanged(int total) {
                // Recommend pages keep the comment count on the episode counts; other pages keep
                // it on the drama's comment info. Example: total -3 is stored, then clamped to 0.
                if (detail.getPageInfo().isRecommend()) {
                    InteractionCount commentDto = detail.getEpisode().getCounts();
                    if (commentDto != null) {
                        commentDto.setCommentCount(Integer.valueOf(total));
                        if (commentDto.getCommentCount() < 0) {
                            commentDto.setCommentCount(Integer.valueOf(0));
                        }
                        String comment = CountFormatter.format(commentDto.getCommentCount());
                        // When the formatter yields null, this branch falls back to a fixed
                        // literal label instead of a string resource.
                        bottomCommentText.setText(comment == null ? "\u8bc4\u8bba" : comment);
                        if (listener != null) {
                            listener.onCommentCountUpdated(detail.getEpisode().getCommentTarget().getId(), commentDto.getCommentCount());
                        }
                    }
                } else if (detail.getDramaInfo() != null) {
                    CommentInfo commentInfo = detail.getDramaInfo().getCommentInfo();
                    if (commentInfo != null) {
                        commentInfo.setCommentCount(Integer.valueOf(total));
                        if (commentInfo.getCommentCount() < 0) {
                            commentInfo.setCommentCount(Integer.valueOf(0));
                        }
                        String comment = CountFormatter.format(commentInfo.getCommentCount());
                        bottomCommentText.setText(comment == null ? "\u8bc4\u8bba" : comment);
                        if (listener != null) {
                            listener.onCommentCountUpdated(detail.getDramaInfo().getCommentTarget().getId(), commentInfo.getCommentCount());
                        }
                    }
                }
            }

            @Override
            public void onCommentChanged(boolean isAdd, int sub) {
                if (detail.getPageInfo().isRecommend()) {
                    if (detail.getEpisode() == null) {
                        return;
                    }
                    InteractionCount commentDto = detail.getEpisode().getCounts();
                    if (commentDto == null) {
                        return;
                    }
                    if (isAdd) {
                        commentDto.setCommentCount(Integer.valueOf(commentDto.getCommentCount() + 1));
                        if (commentDto.getCommentCount() < 0) {
                            commentDto.setCommentCount(Integer.valueOf(0));
                        }
                    } else {
                        commentDto.setCommentCount(Integer.valueOf(commentDto.getCommentCount() - sub - 1));
                        if (commentDto.getCommentCount() < 0) {
                            commentDto.setCommentCount(Integer.valueOf(0));
                        }
                    }
                    CharSequence comment = CountFormatter.format(commentDto.getCommentCount());
                    // Unlike onCommentCountChanged, the null fallback here is the
                    // land_comment_button_text resource.
                    bottomCommentText.setText(comment == null ? context.getText(R.string.land_comment_button_text) : comment);
                    if (listener != null) {
                        listener.onCommentCountUpdated(detail.getEpisode().getCommentTarget().getId(), commentDto.getCommentCount());
                    }
                } else {
                    // On non-recommend pages only the drama info is checked; the comment info
                    // under it is then used directly.
                    if (detail.getDramaInfo() == null) {
                        return;
                    }
                    if (isAdd) {
                        int count = detail.getDramaInfo().getCommentInfo().getCommentCount();
                        detail.getDramaInfo().getCommentInfo().setCommentCount(Integer.valueOf(count + 1));
                        if (detail.getDramaInfo().getCommentInfo().getCommentCount() < 0) {
                            detail.getDramaInfo().getCommentInfo().setCommentCount(Integer.valueOf(0));
                        }
                    } else {
                        detail.getDramaInfo().getCommentInfo().setCommentCount(Integer.valueOf(detail.getDramaInfo().getCommentInfo().getCommentCount() - sub - 1));
                        if (detail.getDramaInfo().getCommentInfo().getCommentCount() < 0) {
                            detail.getDramaInfo().getCommentInfo().setCommentCount(Integer.valueOf(0));
                        }
                    }
                    CharSequence comment = CountFormatter.format(detail.getDramaInfo().getCommentInfo().getCommentCount());
                    bottomCommentText.setText(comment == null ? context.getText(R.string.land_comment_button_text) : comment);
                    if (listener != null) {
                        listener.onCommentCountUpdated(detail.getDramaInfo().getCommentTarget().getId(), detail.getDramaInfo().getCommentInfo().getCommentCount());
                    }
                }
            }

            @Override
            public void onCommentPublished(boolean isAdd, String commentId) {

            }

            @Override
            public void onTextChanged(String text) {
                if (listener != null) {
                    listener.onCommentTextChanged(text);
                }
            }

            @Override
            public void onDialogShow() {
                if (listener != null) {
                    listener.onCommentDialogShown();
                }
            }

            @Override
            public void onDialogDismiss() {
                if (listener != null) {
                    listener.onCommentDialogDismissed();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onCommentsLoaded() {
                // Once the list is loaded, the dialog jumps to the pending comment, and clearing
                // it stops later loads from jumping again.
                if (!TextUtils.isEmpty(pendingCommentId)) {
                    commentDialog.locateComment(pendingCommentId);
                    pendingCommentId = null;

                }
            }
        });
        // The config is initialised before its source is read, and the source reaches the dialog
        // before show is called.
        CommentConfig.init();
        String mid = CommentConfig.getSource();
        commentDialog.setFrom(mid);
        // The dialog is shown only when a comment target exists for the chosen source; otherwise
        // it is built but never shown.
        if (detail.getPageInfo().isRecommend()) {
            if (detail.getEpisode() != null) {
                if (detail.getEpisode().getCommentTarget() != null) {
                    commentDialog.show(detail.getEpisode().getCommentTarget().getId(), null, null, null, commentId);
                }
            }

        } else {
            if (detail.getDramaInfo() != null && detail.getDramaInfo().getCommentInfo() != null
                    && detail.getDramaInfo().getCommentTarget() != null) {
                commentDialog.show(detail.getDramaInfo().getCommentTarget().getId(), null, null, null, commentId);
            }
        }
        // Comment likes are forwarded only as a flag; this layout's own praise count does not
        // change.
        commentDialog.setLikeListener(new LikeListener() {
            @Override
            public void onLikeChanged(boolean isLike) {
                if (listener != null) {
                    listener.onCommentLikeChanged(isLike);
                }
            }
        });
    }

    /**
     * A null drama is ignored, so the earlier detail stays bound. This flag picks the comment
     * source here, whereas the dialog callbacks use detail's page info.
     */
    public void bindData(DramaDetail drama, boolean isRecommend) {
        if (drama == null) {
            return;
        }
        detail = drama;
        if (isRecommend) {
            // A missing source returns early, which also skips the avatar, share label and praise
            // refresh below.
            if (drama.getEpisode() == null) {
                return;
            }
            if (drama.getEpisode().getCounts() != null) {
                // Uses the entity's ready-made count text, while later updates format the number
                // through CountFormatter.
                bottomCommentText.setText(drama.getEpisode().getCounts().getCommentCountText());
            } else {
                bottomCommentText.setText("");
            }

        } else {
            if (drama.getDramaInfo() == null) {
                return;
            }
            if (drama.getDramaInfo().getCommentInfo() != null) {
                bottomCommentText.setText(drama.getDramaInfo().getCommentInfo().getCommentCountText());
            } else {
                bottomCommentText.setText("");
            }
        }

        // An empty or null avatar URL shows the default avatar; the author itself is read without
        // a check.
        if (!TextUtils.isEmpty(drama.getAuthor().getAvatarUrl())) {

            avatarView.setAvatar(drama.getAuthor().getAvatarUrl());
        } else {
            avatarView.showDefaultAvatar();
        }
        bindAvatar(drama);
        // Praise depends on episode counts, so without an episode the share label and praise row
        // are left as they were.
        if (drama.getEpisode() == null) {
            return;
        }
        shareText.setText(context.getResources().getString(R.string.right_interactive_share));


        refreshPraiseCount();
    }

    /**
     * Public so the host can refresh the follow state alone, for example after a follow elsewhere.
     */
    public void bindAvatar(DramaDetail drama) {
        avatarView.setFollowInfo(drama.getAuthor().getFollowInfo());

    }

    /* Updates the praise count and praise state */
    private void refreshPraiseCount() {
        if (detail.getEpisode() == null) {
            return;
        }
        if (detail.getEpisode().getCounts() == null) {
            return;
        }
        // Defaults hold when the drama info or praise state is missing: shown as not praised, with
        // count 0.
        boolean toggle = false;
        int count = 0;
        com.baidu.drama.app.detail.entity.Episode dto = detail.getEpisode();
        if (dto != null) {
            if (detail.getEpisode().getCounts() != null) {
                InteractionCount praiseDto = detail.getEpisode().getCounts();
                // Only an explicit TRUE counts as praised; null drama info, state or flag all give
                // false.
                toggle = detail.getDramaInfo() == null ? false : (detail.getDramaInfo().getPraiseState() == null ? false : Boolean.TRUE.equals(detail.getDramaInfo().getPraiseState().getPraised()));
                count = praiseDto == null ? 0 : praiseDto.getPraiseCount();

            }

        }
        // A null result from the formatter shows the land_video_praise label instead of a number.
        CharSequence praise = CountFormatter.format(count);
        praiseHelper.setPraised(toggle);
        praiseText.setText(praise == null ? context.getText(R.string.land_video_praise) : praise);

    }


    private void onPraiseClicked() {
        if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
            // The helper is prepared before the toggle; false marks this as a tap, so it can both
            // like and unlike.
            praiseHelper.prepare();
            togglePraise(false);

        } else {
            // The login source is set before LoginFlow.startLogin is called.
            LoginConfig.loginTag = "bf_skr";
            LoginFlow.startLogin(getContext(), new LoginCallback() {
                @Override
                public void onSuccess() {
                    praiseHelper.prepare();
                    togglePraise(false);
                }

                @Override
                public void onCancel() {

                }
            });
            // The host hears about the login request right after it starts, before its result is
            // known.
            if (listener != null) {
                listener.onPraiseLoginRequested();
            }
        }
    }

    public void followAuthor() {
        if (detail == null) {
            return;
        }
        if (detail.getAuthor() == null) {
            return;
        }

        // The avatar shows loading until one of the callbacks below replaces it with the author's
        // stored follow info.
        avatarView.showFollowLoading();
        com.baidu.drama.app.follow.entity.FollowInfo fr = new com.baidu.drama.app.follow.entity.FollowInfo();
        fr.setAuthorInfo(detail.getAuthor());
        FollowRequests.toggleFollow(fr, new FollowRequests.FollowCallback() {
            @Override
            public void onSuccess() {
                // On success the follow info is read again from detail and posted as a FollowEvent
                // carrying the author id and followed flag.
                if (detail.getAuthor() != null) {
                    String authorId = detail.getAuthor().getUserId();
                    FollowInfo userDto = detail.getAuthor().getFollowInfo();
                    avatarView.setFollowInfo(userDto);
                    EventBus.getDefault().post(new FollowEvent(1, authorId, userDto.isFollowed().booleanValue()));
                }
            }

            @Override
            public void onFailure(int errNo, String errMsg) {
                // On failure the avatar goes back to the stored follow info, and the server
                // message is shown as a toast.
                if (detail.getAuthor() != null) {
                    avatarView.setFollowInfo(detail.getAuthor().getFollowInfo());
                }
                ToastUtil.showText(errMsg);
            }
        });
    }

    /**
     * Flips the praise state locally, updates the label and sends the change. Every guard returns
     * silently, leaving the count and state as they were.
     */
    public void togglePraise(boolean clickByDoubleTab) {
        if (detail == null) {
            return;
        }
        if (detail.getDramaInfo() == null) {
            return;
        }

        if (detail.getDramaInfo().getPraiseState() == null) {
            return;
        }
        if (detail.getEpisode() == null) {
            return;
        }
        if (detail.getEpisode().getCounts() == null) {
            return;
        }

        // The animation view is made visible before any early return for a double tap on an
        // already praised item.
        praiseLottie.setVisibility(VISIBLE);
        Boolean isPraised = detail.getDramaInfo().getPraiseState().getPraised();
        if (isPraised == null) {
            isPraised = false;
        }
        // A double tap can only add a praise, never remove one.
        if (isPraised && clickByDoubleTab) {
            return;
        }

        // The animation gets the state from before the flip.
        praiseHelper.playAnimation(isPraised);
        // Example: unpraised at 5 becomes 6 with state 1 and op type 1; praised at 5 becomes 4
        // with state 0 and op type 2; praised at 0 goes to -1 and is clamped to 0.
        int count = detail.getEpisode().getCounts().getPraiseCount();
        if (isPraised) {
            detail.getEpisode().getCounts().setPraiseCount(Integer.valueOf(count - 1));
        } else {
            detail.getEpisode().getCounts().setPraiseCount(Integer.valueOf(count + 1));
        }
        if (detail.getEpisode().getCounts().getPraiseCount() < 0) {
            detail.getEpisode().getCounts().setPraiseCount(Integer.valueOf(0));
        }
        detail.getDramaInfo().getPraiseState().setPraised(Integer.valueOf(!isPraised ? 1 : 0));

        CharSequence praise = CountFormatter.format(detail.getEpisode().getCounts().getPraiseCount());
        praiseText.setText(praise == null ? context.getText(R.string.land_video_praise) : praise);
        int optype = isPraised ? 2 : 1;

        // The request is sent after the local update, so the label changes before the server
        // answers.
        postPraise(optype, detail.getEpisode().getEpisodeId());
        if (listener != null) {
            listener.onPraiseChanged(detail, isPraised, clickByDoubleTab);
        }

    }

    /**
     * Sends the episodeLike request with op_type and the episode id as parameters.
     */
    private void postPraise(final int opType, final String id) {
        final List<Pair<String, String>> params = new LinkedList<>();
        ApiRequest request = new ApiRequest() {
            @Override
            public String getPath() {
                return "/dramaui/interact/episodeLike";
            }

            // Parameters are added to the captured list each time this runs, and that list is
            // returned.
            @Override
            public List<Pair<String, String>> getParameters() {
                params.add(Pair.create("op_type", String.valueOf(opType)));
                params.add(Pair.create("id", id));

                return params;
            }
        };

        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // On errno 0, refreshPraiseCount redraws the label and icon from detail's
                    // local values and the host is told.
                    if (data.getInt("errno") == 0) {
                        refreshPraiseCount();
                        if (listener != null) {
                            listener.onPraiseSucceeded();
                        }
                    } else {

                        // A non-zero errno and a response that cannot be read both show the
                        // no-network toast; the local toggle is kept.
                        ToastUtil.showResource(R.string.no_network);

                    }
                } catch (Exception e) {

                    ToastUtil.showResource(R.string.no_network);

                }

            }

            // Transport failures are not handled here, so the local praise change stays as it is.
            @Override
            public void onFailure(Exception error) {
            }
        });
    }

    /**
     * Clears the pending comment to empty, which onCommentsLoaded skips, and resets the praise
     * animation helper.
     */
    public void reset() {
        pendingCommentId = "";
        praiseHelper.reset();
    }


}
