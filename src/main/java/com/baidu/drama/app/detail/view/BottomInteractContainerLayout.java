/*
 * Bottom bar of the episode detail page, with a like toggle and count, a share entry, and a
 * danmaku input row. The danmaku row has an on/off toggle and an input dialog and appears only
 * while DanmakuConfig reports the switch on. bindVideoDetail stores the EpisodeDetail that every
 * click handler reads, hands it to a CommentBarController, fills the dialog's role data and sets
 * the like label. A like changes the local count and state first, then posts to
 * interact/episodeLike and redraws the label on success. A user who is not logged in must log in
 * before the toggle runs. Danmaku events go out through FlipperViewListener and share and like
 * events through InteractListener, and clicks are logged with LogEventBuilder when the ids can be
 * read.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config2.DanmakuConfig;
import com.baidu.drama.app.detail.danmaku.callback.BarrageCallback;
import com.baidu.drama.app.detail.danmaku.dialog.DanmakuInputDialog;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.EngagementCounts;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.ShareInfo;
import com.baidu.drama.app.detail.entity.VideoType;
import com.baidu.drama.app.detail.util.DetailUtils;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginConfig;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.share.ShareHelper;
import com.baidu.drama.app.share.ShareReporter;
import com.baidu.drama.app.share.ShareType;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.log.LogParams;
import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;
import common.share.BaiduException;
import common.share.ShareCallback;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomInteractContainerLayout extends ConstraintLayout implements StatusViewController.StatusView {
    private Context mContext;
    private LottieAnimationView praiseLottieView;
    private TextView praiseTextView;
    private ImageView shareIconView;
    private TextView shareTextView;
    private LottieAnimationWrapper praiseAnimator;
    private CommentBarController presenter;
    private DanmakuInputDialog danmakuDialog;
    private LinearLayout danmakuInputView;
    private ToggleButton danmakuSwitch;
    private TextView danmakuEditText;
    private EpisodeDetail videoDetail;
    private InteractListener listener;
    private ShareHelper shareHelper;
    private FlipperViewListener flipperListener;
    private PageInfoProvider logProvider;

    public BottomInteractContainerLayout(Context context) {
        this(context, null);
    }

    public BottomInteractContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomInteractContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Inflation must come first, because every findViewById below and the helpers initDanmaku and
     * bindPraiseAndShareClicks work on the inflated children.
     */
    private void initialize(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_recommend_bottom_container, this, true);

        praiseLottieView = findViewById(R.id.detail_praise_lottie);
        praiseTextView = findViewById(R.id.detail_praise_text);

        // The controller is given this view; setListener later passes the same InteractListener on
        // to it.
        presenter = new CommentBarController(this);

        shareIconView = findViewById(R.id.detail_bottom_share_icon);
        shareIconView.setImageResource(R.drawable.btn_play_share);
        shareTextView = findViewById(R.id.detail_bottom_share_text);

        praiseAnimator = new LottieAnimationWrapper(praiseLottieView);
        praiseAnimator.setImageAssetsFolder("images/");
        praiseAnimator.setAnimation("land_detail_praise_big.json");

        initDanmaku();

        bindPraiseAndShareClicks();
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    private void initDanmaku() {
        danmakuInputView = findViewById(R.id.danmakus_input_view);
        danmakuSwitch = findViewById(R.id.switch_danmuku);
        danmakuEditText = findViewById(R.id.input_danma_edit);

        // The switch is read once, at construction. When it is off the row stays GONE and no
        // listeners or dialog are created, so danmakuDialog stays null and the later null checks
        // skip all dialog work.
        if (DanmakuConfig.isDanmakuSwitchOn()) {
            danmakuInputView.setVisibility(VISIBLE);
            bindDanmakuListeners();
        } else {
            danmakuInputView.setVisibility(GONE);
        }
    }

    /**
     * Syncs the toggle and restyles the row. The first call, inside bindDanmakuListeners, runs
     * before the change listener is attached, so it writes nothing to DanmakuConfig and sends no
     * log.
     */
    public void setDanmakuEnabled(boolean isEnable) {
        danmakuSwitch.setChecked(isEnable);
        if (isEnable) {
            danmakuInputView.setBackgroundResource(R.drawable.bg_danmu_inputview_enable_corners);
            danmakuEditText.setVisibility(VISIBLE);
            danmakuEditText.setTextColor(getContext().getResources().getColor(R.color.white_alpha70));
            danmakuEditText.setText(DanmakuConfig.getDefaultText());
        } else {
            // The text stays visible in both states; only the background, the wording and the
            // colour differ.
            danmakuEditText.setVisibility(VISIBLE);
            danmakuInputView.setBackgroundResource(R.drawable.bg_danmu_inputview_disable_corners);
            danmakuEditText.setText(DanmakuConfig.getCloseText());
            danmakuEditText.setTextColor(getContext().getResources().getColor(R.color.white_30));
        }
    }

    /**
     * Reports whether the input row is shown, which was fixed at construction by DanmakuConfig.
     */
    public void notifyDanmakuShown() {
        if (flipperListener != null) {
            flipperListener.onDanmakuInputVisible(danmakuInputView.getVisibility() == VISIBLE);
        }
    }

    private void bindDanmakuListeners() {
        danmakuEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flipperListener != null) {
                    flipperListener.onDanmakuInputClick();
                }

                // The log is sent only when vid, episode id and drama id can all be read; without
                // them the tap still goes on to the checks below.
                if (logProvider != null && videoDetail != null && videoDetail.getVideoInfo() != null
                        && videoDetail.getWatchInfo() != null && videoDetail.getDramaInfo() != null) {
                    LogEventBuilder.create(logProvider).asClick().withValue("barrage_input")
                            .withExtra(new LogParams().withVid(videoDetail.getVideoInfo().getVid())
                                    .withEpisodeId(videoDetail.getWatchInfo().getEpisodeId())
                                    .withDramaId(videoDetail.getDramaInfo().getDramaId())).send("1293");
                }

                // With the toggle off, a tap still reaches flipperListener and the log but does
                // not open the dialog.
                if (!danmakuSwitch.isChecked()) {
                    return;
                }
                showDanmakuDialog();
            }
        });

        setDanmakuEnabled(DanmakuConfig.isDanmakuToggleOn());
        danmakuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                // Stores the choice as 1 or 0, so later bars start with the same toggle state.
                DanmakuConfig.setDanmakuToggleOn(isOpen ? 1 : 0);

                if (logProvider != null && videoDetail != null && videoDetail.getVideoInfo() != null
                        && videoDetail.getWatchInfo() != null && videoDetail.getDramaInfo() != null) {
                    LogEventBuilder.create(logProvider).asClick().withValue("barrage_switch")
                            .withExtra(new LogParams().withVid(videoDetail.getVideoInfo().getVid())
                                    .withEpisodeId(videoDetail.getWatchInfo().getEpisodeId())
                                    .withDramaId(videoDetail.getDramaInfo().getDramaId()).withItemType(isOpen ? "to_open"
                                            : "to_close"))
                            .send("1293");
                }

                // Here setChecked receives the value the toggle already has, and CompoundButton
                // only fires on a change, so this listener is not re-entered.
                setDanmakuEnabled(isOpen);

                if (flipperListener != null) {
                    flipperListener.onDanmakuSwitched(isOpen);
                }
            }
        });

        danmakuDialog = DanmakuInputDialog.newInstance()
                .setSendListener(new DanmakuInputDialog.SendListener() {
                    @Override
                    public void send(String content, final int color, final String colorName, final String rollId, BarrageCallback callback) {
                        if (logProvider != null && videoDetail != null && videoDetail.getVideoInfo() != null
                                && videoDetail.getWatchInfo() != null && videoDetail.getDramaInfo() != null) {
                            // A null or empty role id counts as no role and is logged as "0".
                            String hasRole = TextUtils.isEmpty(rollId) ? "0" : "1";

                            int colorId = com.baidu.mv.drama.R.color.white;
                            // Logged as "0" only when the chosen colour equals the white resource;
                            // any other colour logs "1".
                            String hasColor = (color == mContext.getResources().getColor(colorId)) ? "0" : "1";

                            LogEventBuilder.create(logProvider).asClick()
                                    .withExtra(new LogParams().withIsRole(hasRole)
                                            .withIsColor(hasColor)
                                            .withRoleId(rollId)
                                            .withColorName(colorName)
                                            .withDramaId(videoDetail.getDramaInfo().getDramaId())
                                            .withEpisodeId(videoDetail.getWatchInfo().getEpisodeId())
                                            .withVid(videoDetail.getVideoInfo().getVid()))
                                    .withValue("barrage_send")
                                    .send("1293");
                        }

                        // Content, colour, role id and the callback are forwarded. With no
                        // listener set the send is logged but goes nowhere.
                        if (flipperListener != null) {
                            flipperListener.onDanmakuSend(content, color, rollId, callback);
                        }
                    }
                });
        danmakuDialog.setChoiceEnabled(true);

        danmakuDialog.setDismissListener(new DanmakuInputDialog.DismissListener() {
            @Override
            public void show() {
                if (flipperListener != null) {
                    flipperListener.onDanmakuDialogVisible(true);
                }
            }

            @Override
            public void onDismissWithText(String content) {
                // On dismiss the row shows the default hint again, whatever text the dialog held.
                danmakuEditText.setText(DanmakuConfig.getDefaultText());

                if (flipperListener != null) {
                    flipperListener.onDanmakuDialogVisible(false);
                }
            }
        });
    }

    private void showDanmakuDialog() {
        try {
            // Only a FragmentActivity context can host the dialog; with any other context the tap
            // does nothing.
            if (getContext() instanceof FragmentActivity) {
                FragmentActivity context = (FragmentActivity) getContext();
                // Pending fragment transactions are run first so isAdded() reflects a show that is
                // still queued, which keeps a second quick tap from adding the dialog twice.
                context.getSupportFragmentManager().executePendingTransactions();
                if (danmakuDialog != null && !danmakuDialog.isAdded()) {
                    danmakuDialog.show(context.getSupportFragmentManager(), "");
                }
            }

        } catch (Exception e) {
            // Any exception from the fragment manager is printed and the dialog is simply not
            // shown.
            e.printStackTrace();
        }
    }

    public void setFlipperViewListener(FlipperViewListener listener) {
        this.flipperListener = listener;
    }

    /**
     * False when the dialog was never created because danmaku is switched off.
     */
    public boolean getDanmuInputDialogIsShowing() {
        if (danmakuDialog != null) {
            return danmakuDialog.isDialogShowing();
        }
        return false;
    }

    public void setListener(InteractListener listener) {
        this.listener = listener;
        // The listener is kept here for share and like events and also given to the comment
        // controller.
        presenter.setMListener(listener);
    }

    private void bindPraiseAndShareClicks() {

        // Unlike the share handler, the like handler applies no fast-click filter.
        View.OnClickListener praiseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick();
            }
        };

        findViewById(R.id.praise_expand_area_view).setOnClickListener(praiseClickListener);
        praiseLottieView.setOnClickListener(praiseClickListener);
        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DisplayUtils.isFastClick()) {
                    return;
                }
                // onShareClick fires before the share data is checked, so the listener hears the
                // tap even when showShareDialog returns without a dialog.
                if (listener != null) {
                    listener.onShareClick(videoDetail);
                }
                showShareDialog();
            }
        };
        findViewById(R.id.detail_bottom_share_icon).setOnClickListener(shareClickListener);
        findViewById(R.id.detail_bottom_share_text).setOnClickListener(shareClickListener);

        findViewById(R.id.share_expand_area_view).setOnClickListener(shareClickListener);
    }

    private void showShareDialog() {
        if (videoDetail == null) {
            return;
        }

        // No dialog is shown when the episode or its ShareInfo is missing.
        if (videoDetail.getEpisode() == null || videoDetail.getEpisode().getShareInfo() == null) {
            return;
        }

        // A new ShareHelper is built on every tap, filled from the current episode's ShareInfo.
        shareHelper = new ShareHelper(mContext);

        // share params
        if (videoDetail != null) {
            ShareInfo shareInfo = videoDetail.getEpisode().getShareInfo();
            shareHelper.setTitle(shareInfo.getTitle());
            shareHelper.setSummary(shareInfo.getText());
            shareHelper.setImageUrl(shareInfo.getPoster());
            shareHelper.setLinkUrl(shareInfo.getUrl());
            shareHelper.setType(shareInfo.getShareType());
        }

        shareHelper.setStateListener(new ShareHelper.ShareStateListener() {
            @Override
            public void onDialogShown() {
                listener.onShareShow();
            }

            @Override
            public void onDismiss() {
                listener.onShareDismiss();
            }
        });

        shareHelper.showShareDialog(mContext);
        shareHelper.setShareCallback(new ShareCallback() {
            @Override
            public void onComplete() {
                ToastUtil.showResource(R.string.poetize_share_success);
            }

            @Override
            public void onComplete(JSONObject result) {
                ToastUtil.showResource(R.string.poetize_share_success);
            }

            @Override
            public void onJsonArray(JSONArray result) {
                ToastUtil.showResource(R.string.poetize_share_success);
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
        shareHelper.setTrackListener(new ShareHelper.ShareTrackListener() {
            @Override
            public void track(int shareType, String source) {
                if (listener != null) {
                    listener.onShareTo(shareType, source, videoDetail);
                }
                // Periphery videos are reported with the PERIPHERY share type; every other video
                // type is reported as EPISODE.
                String type = videoDetail.getVideoType() == VideoType.PERIPHERY ? ShareType.PERIPHERY.getValue() : ShareType.EPISODE.getValue();
                ShareReporter.reportShare(videoDetail.getWatchInfoTag(), type);
            }
        });
    }

    /**
     * A null detail is ignored and the previous one is kept. The controller and the dialog role
     * data are bound before the watch-info check, so they update even when the share text and like
     * label do not.
     */
    public void bindVideoDetail(EpisodeDetail episodeDetail) {
        if (episodeDetail == null) {
            return;
        }
        this.videoDetail = episodeDetail;

        presenter.bindEntity(episodeDetail);

        bindDanmakuDialogData();

        if (videoDetail.getWatchInfo() == null) {
            return;
        }

        shareTextView.setText(mContext.getResources().getString(R.string.right_interactive_share));

        refreshPraiseText();
    }

    private void bindDanmakuDialogData() {
        // No dialog exists while the server switches danmaku off.
        if (danmakuDialog == null || videoDetail == null || videoDetail.getDramaInfo() == null
                || videoDetail.getDramaInfo().getRoleInfo() == null
                || videoDetail.getWatchInfo() == null
                || videoDetail.getEpisode() == null || videoDetail.getEpisode().getPlayInfo() == null) {
            return;
        }
        // When any of role info, watch info or play info is missing, the early return above leaves
        // the dialog with the previous episode's role data.
        danmakuDialog.setRoleData(videoDetail.getDramaInfo().getRoleInfo(), videoDetail.getWatchInfo().getEpisodeId(),
                videoDetail.getEpisode().getPlayInfo().getVid(), videoDetail.getDramaInfo().getDramaId(),
                logProvider);
    }

    /**
     * Redraws the like icon's end frame and the count from the stored detail. When the like info
     * is absent the icon shows the not-liked frame. When DetailUtils.formatCount returns null, the
     * plain praise label replaces the number.
     */
    private void refreshPraiseText() {
        if (videoDetail.getWatchInfo() == null) {
            return;
        }
        if (videoDetail.getWatchInfo().getInteractInfo() == null) {
            return;
        }

        DramaEpisode watchInfo = videoDetail.getWatchInfo();
        EngagementCounts engagementCounts = null;
        int likeCount = 0;
        boolean praised = false;

        if (watchInfo != null && videoDetail.getWatchInfo().getInteractInfo() != null) {
            engagementCounts = videoDetail.getWatchInfo().getInteractInfo();

            if (videoDetail.getEpisode() != null && videoDetail.getEpisode().getLikeInfo() != null) {
                praised = videoDetail.getEpisode().getLikeInfo().isLiked();
            }

            if (engagementCounts != null) {
                likeCount = engagementCounts.getLikeCount();
            }
        }
        CharSequence praiseText = DetailUtils.formatCount(likeCount);

        praiseAnimator.showEndFrame(praised);
        praiseTextView.setText(praiseText == null ? mContext.getText(R.string.land_video_praise) : praiseText);
    }

    private void onPraiseClick() {
        // The argument false makes the tap a toggle, and cancelAnimation stops any praise
        // animation still running. If the user is not logged in, the same steps run only after a
        // successful login; a cancelled login does nothing.
        if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
            praiseAnimator.cancelAnimation();
            setPraised(false);
        } else {
            LoginConfig.loginTag = "bf_skr";
            LoginFlow.startLogin(getContext(), new LoginCallback() {
                @Override
                public void onSuccess() {
                    praiseAnimator.cancelAnimation();
                    setPraised(false);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * With needPlayingAnimation true the call can only like, and an episode that is already liked
     * returns before any change. With false it toggles between liked and not liked. Each required
     * piece of data must be present, or nothing happens.
     */
    public void setPraised(boolean needPlayingAnimation) {
        if (videoDetail == null || videoDetail.getEpisode() == null
                || videoDetail.getEpisode().getLikeInfo() == null || videoDetail.getWatchInfo() == null
                || videoDetail.getWatchInfo().getInteractInfo() == null) {
            return;
        }

        praiseLottieView.setVisibility(View.VISIBLE);

        // 当前的点赞状态
        Boolean previousPraiseState = videoDetail.getEpisode().getLikeInfo().isLiked();
        // An unknown like state is treated as not liked, so the call likes.
        if (previousPraiseState == null) {
            previousPraiseState = false;
        }

        // 如果是已点赞状态，不能再做点赞操作
        if (previousPraiseState && needPlayingAnimation) {
            return;
        }

        praiseAnimator.setAnimationReset(previousPraiseState);

        int likeCount = videoDetail.getWatchInfo().getInteractInfo().getLikeCount();
        // Example: liked with a count of 5 gives 4 and not liked with 5 gives 6. A count of 0 that
        // is unliked would become -1 and is clamped to 0.
        if (previousPraiseState) {
            videoDetail.getWatchInfo().getInteractInfo().setLikeCount(likeCount - 1);
        } else {
            videoDetail.getWatchInfo().getInteractInfo().setLikeCount(likeCount + 1);
        }
        if (videoDetail.getWatchInfo().getInteractInfo().getLikeCount() < 0) {
            videoDetail.getWatchInfo().getInteractInfo().setLikeCount(0);
        }

        // 更新点赞状态
        videoDetail.getEpisode().getLikeInfo().setLike(previousPraiseState ? 0 : 1);

        CharSequence praiseText = DetailUtils.formatCount(videoDetail.getWatchInfo().getInteractInfo()
                .getLikeCount());
        praiseTextView.setText(praiseText == null
                ? mContext.getText(R.string.land_video_praise)
                : praiseText);

        // 操作类型 1. 点赞 2.取消点赞；
        int opType = previousPraiseState ? 2 : 1;
        // The request goes out after the local state and count are already flipped, so the label
        // changes at once. A failed request only shows a toast; the local count and state stay
        // flipped.
        sendPraiseRequest(opType, videoDetail.getWatchInfoId(), videoDetail);
        if (listener != null) {
            // The listener receives the like state from before the toggle.
            listener.onPraiseClicked(videoDetail, previousPraiseState, needPlayingAnimation);
        }
    }

    private void sendPraiseRequest(final int opType, final String episodeId, final EpisodeDetail detail) {
        final List<Pair<String, String>> params = new LinkedList<>();
        // The request targets interact/episodeLike with op_type and the episode id, plus
        // resource_type=periphery for periphery videos.
        ApiRequest apiRequest = new ApiRequest() {
            @Override
            public String getPath() {
                return "interact/episodeLike";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                params.add(Pair.create("op_type", String.valueOf(opType)));
                params.add(Pair.create("id", episodeId));
                if (detail.getVideoType() == VideoType.PERIPHERY) {
                    params.add(Pair.create("resource_type", "periphery"));
                }
                return params;
            }
        };

        // If the call needs a fresh login, a successful login sends the same request again with
        // the same arguments. A cancelled login shows a hint for 3000 ms.
        ApiClient.getInstance().send(apiRequest, new LoginRetryCallback(new ResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // errno 0 counts as success and redraws the label from the locally updated
                    // count; opType 1 is reported as liked. Any other errno, or a response that
                    // cannot be read, shows the failure toast.
                    if (json.getInt("errno") == 0) {
                        refreshPraiseText();
                        if (listener != null) {
                            listener.onPraiseRequestSuccess(detail, opType == 1 ? true : false);
                        }
                    } else {
                        ToastUtil.showResource(R.string.land_video_praise_fail);
                    }
                } catch (Exception e) {
                    ToastUtil.showResource(R.string.land_video_praise_fail);
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showResource(R.string.land_video_praise_fail);
            }
        }, new LoginCallback() {
            @Override
            public void onSuccess() {
                sendPraiseRequest(opType, episodeId, detail);
            }

            @Override
            public void onCancel() {
                ToastUtil.showResourceWithDuration(R.string.re_login_hint, 3000);
            }
        }));
    }


    public void resetPraiseAnimation() {
        // Hands the reset to the animation wrapper, which holds the praise Lottie view.
        praiseAnimator.resetState();
    }

    @Override
    public void show() {
        // Visibility is changed through GONE rather than INVISIBLE, so the bar takes no space
        // while hidden.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }


    public void bindVideoInfo(String userId, String videoId, String poetizeTopicId, boolean isFromPush) {
        // Opens the comment dialog through the controller.
        presenter.showCommentDialogForEntity(userId, videoId, poetizeTopicId, isFromPush);
    }


    public void bindVideoInfoWithoutExtra(String userId, String videoId,
                                          String poetizeTopicId, boolean isFromPush) {
        // Passes an empty string for the extra argument the controller's showCommentDialog takes.
        presenter.showCommentDialog(userId, videoId, poetizeTopicId, "",
                isFromPush);
    }

    public void updateVideoDetail(EpisodeDetail detail) {
        // Only the controller is rebound; the stored detail that the like, share and danmaku
        // handlers read stays as it was.
        presenter.bindEntity(detail);
    }

    /**
     * 弹幕输入相关的回调
     */
    public interface FlipperViewListener {

        void onDanmakuInputClick();

        void onDanmakuSwitched(boolean enable);

        void onDanmakuSend(String content, int color, String roleId, BarrageCallback callback);

        /**
         * Called from notifyDanmakuShown with whether the input row is visible.
         */
        void onDanmakuInputVisible(boolean visible);

        /**
         * Receives true when the input dialog shows and false when it is dismissed.
         */
        void onDanmakuDialogVisible(boolean visible);
    }

    /**
     * 分享、点赞等互动监听
     */
    public interface InteractListener {

        void onShareClick(EpisodeDetail detail);

        void onCommentRequested(EpisodeDetail detail, boolean fromInput);

        void onCommentSwitched(EpisodeDetail detail, boolean shown);

        void onCollectChanged(EpisodeDetail detail, boolean collected);

        void onPraiseStatusChanged(EpisodeDetail detail, boolean isPraised);

        /**
         * isPraised is true when the request that succeeded was a like and false when it was an
         * unlike.
         */
        void onPraiseRequestSuccess(EpisodeDetail detail, boolean isPraised);

        /**
         * isPraised holds the state from before this toggle, not the new one.
         */
        void onPraiseClicked(EpisodeDetail detail, boolean isPraised, boolean needPlayingAnimation);

        void onShareShow();

        void onShareDismiss();

        /**
         * Receives the share type and source reported by ShareHelper's track callback, along with
         * the current detail.
         */
        void onShareTo(int from, String extra, EpisodeDetail detail);

        void onInteractReady();

        void onTip(String msg, int delay);

        void onDanmakuToggle(boolean isOn);

        void onDanmakuVisible(boolean visible);

        void onIdChanged(String episodeId);

        void onVideoChanged(EpisodeDetail detail);

        void onDetailLoaded(EpisodeDetail detail);
    }
}
