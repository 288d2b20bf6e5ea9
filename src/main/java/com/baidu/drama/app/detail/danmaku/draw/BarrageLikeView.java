/*
 * A popup that shows one barrage's text, prefixed with the role name when known, beside a Lottie
 * like icon and a like count. bind fills it from a Danmaku, widens short text, centers the row on
 * screen and fades it in. A tap toggles the like state and count locally, sends a like request and
 * logs the event; when the user is logged out it starts login first and toggles only on success.
 * dismiss fades it out, sets it GONE and notifies the OnDismissListener. The liked flag and
 * likeCount live in this view and are seeded from the Danmaku's up info on bind.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.danmaku.external.BarrageRoleCacheManager;
import com.baidu.drama.app.detail.danmaku.model.Danmaku;
import com.baidu.drama.app.detail.danmaku.request.BarrageLikeRequest;
import com.baidu.drama.app.detail.danmaku.stats.DanmakuLogger;
import com.baidu.drama.app.detail.view.LottieAnimationWrapper;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginConfig;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

public class BarrageLikeView extends RelativeLayout {

    private PageInfoProvider appLog;
    private String dramaId;
    private String episodeId;
    private String sourceFrom;

    private Context mContext;
    private View rootView;
    private RelativeLayout likeLayout;
    private TextView textView;
    private TextView countView;
    private LottieAnimationView likeIcon;
    private LottieAnimationWrapper likeAnimView;
    /**
     * Width of the text, at least 116dp, plus the count's width when shown; used to center the row
     * horizontally.
     */
    private int contentWidth;

    private boolean liked;
    private Danmaku barrageModel;
    private int likeCount;

    private LikeClickListener likeClickListener;

    /**
     * Fade duration in milliseconds, used for both bind's fade-in and dismiss's fade-out.
     */
    private int animDuration = 360;

    private int offsetX;

    public BarrageLikeView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Sets the listener that the tap handler reports to, with true for an immediate like and false
     * when login is needed.
     */
    public BarrageLikeView(Context context, LikeClickListener listener) {
        super(context, null, 0);
        mContext = context;
        likeClickListener = listener;
        init();
    }

    /**
     * The tracking fields are stored before the null check, so a null model updates them but
     * leaves the displayed content unchanged.
     */
    public void bind(PageInfoProvider pageInfo, Danmaku data, int topOffSet, String dramaId, String episodeId, String sourceFrom) {
        barrageModel = data;
        this.appLog = pageInfo;
        this.dramaId = dramaId;
        this.episodeId = episodeId;
        this.sourceFrom = sourceFrom;
        if (barrageModel == null) {
            return;
        }

        String content = "";
        // The role prefix is used only when the role id is set and the cache returns a non-empty
        // name, giving "name: content"; otherwise the plain content is shown.
        if (!TextUtils.isEmpty(barrageModel.getRoleId())) {
            content = BarrageRoleCacheManager.Companion.getInstance().getRoleName(barrageModel.getRoleId());
            if (!TextUtils.isEmpty(content)) {
                content += ": ";
                content += barrageModel.getContent();
            }
        }
        if (TextUtils.isEmpty(content)) {
            content = barrageModel.getContent();
        }

        textView.setText(content);
        // Passing 0 for both specs means UNSPECIFIED, so the measured width is the text's natural,
        // unconstrained width.
        textView.measure(0, 0);
        contentWidth = textView.getMeasuredWidth();
        // Text narrower than 116dp is stretched to that width and centered, so short barrages keep
        // a fixed minimum size.
        if (contentWidth < DisplayUtils.dip2px(mContext, 116.0F)) {
            contentWidth = DisplayUtils.dip2px(mContext, 116.0F);
            RelativeLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
            params.width = contentWidth;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
        }

        // liked is updated only when up info exists; otherwise it keeps the value from any earlier
        // bind.
        if(barrageModel.getUpInfo() != null){
            liked = barrageModel.getUpInfo().isUped();
        }

        if (barrageModel.getUpInfo() != null) {
            setLikedState(liked);
            likeCount = barrageModel.getUpInfo().getUpCount();
            countView.setText(String.valueOf(likeCount));
            countView.measure(0, 0);

            // Adds the count's width so that centering accounts for it.
            contentWidth += countView.getMeasuredWidth();
        }

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutParams params = (LayoutParams) likeLayout.getLayoutParams();
        // offsetX = (screenWidth - (contentWidth + 51dp)) / 2, with a minimum of 42dp. For
        // example, with a 1080px screen at density 3, text of 348px and count of 30px: (1080 -
        // (378 + 153)) / 2 = 274px, which is above 126px, so 274px margins are used on both sides.
        offsetX = (wm.getDefaultDisplay().getWidth() - (contentWidth + DisplayUtils.dip2px(mContext, 51.0F))) / 2;
        if (offsetX < DisplayUtils.dip2px(mContext, 42.0F)) {
            offsetX = DisplayUtils.dip2px(mContext, 42.0F);
        }
        // The top margin is 62dp plus the caller's topOffSet.
        params.setMargins(offsetX, DisplayUtils.dip2px(mContext, 62.0F) + topOffSet, offsetX, 0);
        // setListener(null) removes the listener that dismiss attached, because a view's animator
        // keeps its listener across animations and the old one would otherwise hide the view at
        // the end of this fade-in.
        likeLayout.animate().alpha(1.0f).setDuration(animDuration).setListener(null);
    }

    private void init() {
        rootView = inflate(mContext, R.layout.barrage_like_view, this);
        likeLayout = (RelativeLayout) rootView.findViewById(R.id.barrage_like_layout);
        textView = (TextView) rootView.findViewById(R.id.barrage_like_text);
        likeIcon = (LottieAnimationView) rootView.findViewById(R.id.barrage_like_icon);
        countView = (TextView) rootView.findViewById(R.id.barrage_like_num);
        likeAnimView = new LottieAnimationWrapper(likeIcon);
        likeAnimView.setImageAssetsFolder("images/");
        likeAnimView.setAnimation("land_detail_praise_big.json");

        // Starts fully transparent but VISIBLE, so bind's alpha animation is what reveals it.
        likeLayout.setAlpha(0.0f);
        likeLayout.setVisibility(View.VISIBLE);

        if (barrageModel != null && barrageModel.getUpInfo() != null) {
            liked = barrageModel.getUpInfo().isUped();
        }

        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a model with up info has been bound.
                if (barrageModel == null || barrageModel.getUpInfo() == null) {
                    return;
                }
                if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
                    likeAnimView.cancelAnimation();
                    toggleLike(false);
                    likeClickListener.onLikeClick(true);
                } else {
                    likeClickListener.onLikeClick(false);
                    // Tag value used as it stands for this login flow.
                    LoginConfig.loginTag = "bf_skr";
                    LoginFlow.startLogin(getContext(), new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            // After a successful login the like is applied as if tapped; a
                            // cancelled login changes nothing.
                            likeAnimView.cancelAnimation();
                            toggleLike(false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });
    }

    /**
     * isLandChange=true turns this into like-only, returning early when already liked; the tap
     * paths pass false, so taps toggle both ways.
     */
    private void toggleLike(boolean isLandChange) {
        if (barrageModel == null || barrageModel.getUpInfo() == null) {
            return;
        }

        // Both strings come from the state before toggling: when currently unliked, the request's
        // first state argument is "1" and its second is null, and when liked it is the reverse.
        String selected = liked ? "1" : null;
        String unSelected = !liked ? "1" : null;
        boolean newStatus = ((Boolean) liked) == null ? false : liked;
        if (newStatus && isLandChange) {
            return;
        }

        // Receives the pre-toggle state.
        likeAnimView.setAnimationReset(liked);

        // The count moves against the old state; for example, 10 while unliked becomes 11 and
        // liked becomes true.
        if (!newStatus) {
            likeCount++;
        } else {
            likeCount--;
        }
        liked = !liked;

        countView.setText(String.valueOf(likeCount));

        // The view is updated before the request is sent, and both callbacks are empty, so the
        // server response does not change the displayed state or count.
        sendLikeRequest(unSelected, selected);

        DanmakuLogger.logCustomEvent(appLog, "barrage_like", dramaId, episodeId, sourceFrom,
                barrageModel.getColor(), barrageModel.getRoleId(), barrageModel.getReplyId(), "1612");
    }

    private void sendLikeRequest(String oldClaimState, String newClaimState) {
        BarrageLikeRequest.sendLike(barrageModel.getReplyId(), dramaId,
                oldClaimState, newClaimState, new LikeRequestCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void setLikedState(boolean isLiked) {
        likeAnimView.showEndFrame(isLiked);
    }

    /**
     * Fades out, then removes the row from layout and notifies the dismiss listener; the listener
     * stays on the view's animator until the next bind clears it.
     */
    public void dismiss() {
        likeLayout.animate().alpha(0.0f).setDuration(animDuration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeLayout.setVisibility(View.GONE);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private OnDismissListener dismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface LikeClickListener {
        void onLikeClick(boolean isLoggedIn);
    }

    public interface LikeRequestCallback {
        void onSuccess();
        void onError();
    }
}
