/*
 * A follow button for a drama that switches between a followed and an unfollowed look. It swaps
 * its label for a Lottie loading animation while a toggle request runs. setDramaSubscribeInfo
 * binds a SubscribeInfo, and refreshState derives visibility and look from it. A click logs,
 * starts login if needed, then subscribe calls SubscribeHelper.toggleSubscribe. On success, and
 * for two failure codes, the result is posted on EventBus as a DetailParam of type 2.
 * onEventBusArrive applies such events for the bound id, and window attach and detach drive
 * registration.
 */
package com.baidu.drama.app.popular.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.android.util.sp.PreferenceUtils;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.SubscribeInfo;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.popular.tabcolor.SubscribeHelper;
import com.baidu.drama.app.push.callback.PushDialogChecker;
import com.baidu.drama.app.push.dialog.PushDialogActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;

import common.log.LogParams;
import common.utils.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribleDramaView extends MRelativeLayout<Void> {


    @InjectView(R.id.text_state)
    private SubscribleTextView stateText;

    @InjectView(R.id.loading_anim_view)
    private LottieAnimationView loadingAnimView;

    /**
     * These hold drawable and color resource ids, not resolved values; setStateUI resolves them
     * through getResources on each refresh. The setters must therefore pass ids, and new values
     * show only at the next refreshState.
     */
    private int alreadyBg;
    private int withoutBg;
    private int alreadyTextColor;
    private int withoutTextColor;
    private Drawable leftDrawable;
    /**
     * Width and height of leftDrawable in dp, converted to px in setStateUI.
     */
    private float leftDrawableSizeDp = 15;

    /**
     * When null, the view is hidden, getState is false, and both subscribe and logSubscribeClick
     * return early.
     */
    SubscribeInfo dramaInfo;
    /**
     * Blocks overlapping toggles: set in subscribe and cleared in both request callbacks.
     */
    private boolean requesting = false;
    /**
     * When false, register does nothing, so this view only reflects changes it makes itself.
     */
    private boolean registerEventBus = true;

    private ClickCallback clickCallback;
    private PageInfoProvider logProvider;
    private String logPageName;

    public interface ClickCallback {
        void onSubscribeClick();
    }

    public SubscribleDramaView(Context context) {
        this(context, null);
    }

    public SubscribleDramaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribleDramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView() {
        initData();
        // Initial look before any data is bound. initData must run first so that withoutBg and
        // withoutTextColor hold ids.
        setBackgroundResource(withoutBg);
        stateText.setTextColor(getResources().getColor(withoutTextColor));
        stateText.setText(getResources().getString(R.string.none_trace_drama));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before the login check, so it fires even if the user then cancels login.
                if (clickCallback != null) {
                    clickCallback.onSubscribeClick();
                }
                // Logged before the toggle, so it records the state at click time: a followed
                // drama logs drama_follow_cancel.
                logSubscribeClick();
                if (!UserEntity.get().isLogin()) {
                    // subscribe runs only after a successful login; a cancel leaves everything
                    // unchanged.
                    LoginFlow.startLogin(getContext(), new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            subscribe();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    subscribe();
                }
            }
        });
    }

    @Override
    protected void bindData() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_subscrible_drama_but;
    }

    private void initData() {
        alreadyBg = R.drawable.bg_button_already_zhui;
        withoutBg = R.drawable.bg_button_without_zhui;
        alreadyTextColor = R.color.color_b3ffffff;
        withoutTextColor = R.color.color_ffffff;
        // Default left icon, shown only in the unfollowed state.
        leftDrawable = getResources().getDrawable(R.drawable.btn_followed);
    }

    public void setLeftDrawableRes(int res) {
        leftDrawable = getResources().getDrawable(res);
    }

    public void setLeftDrawableSizeDp(float size) {
        leftDrawableSizeDp = size;
    }

    public void setIsRegisterEventBus(boolean isRegisterEventBus) {
        registerEventBus = isRegisterEventBus;
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
        // An empty page name makes logSubscribeClick skip withLoc.
        this.logPageName = "";
    }

    public void setLogInfo(PageInfoProvider logProvider, String logPageName) {
        this.logProvider = logProvider;
        this.logPageName = logPageName;
    }

    /**
     * 字体加粗
     */
    public void setBoldText() {
        stateText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float textSize) {
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * 设置渐变色
     *
     * @param startColor 开始颜色 （注意：颜色一定要从RES文件夹中传入）
     * @param endColor   结束颜色 （注意：颜色一定要从RES文件夹中传入）
     */
    public void setTextColor(int startColor, int endColor) {
        // SubscribleTextView resolves these ids through getColor. setStateUI clears the gradient
        // when followed and reapplies it when unfollowed.
        stateText.setTextColor(startColor, endColor);
    }

    /**
     * 已经追剧的背景
     */
    public void setAlreadyBg(int alreadyBg) {
        this.alreadyBg = alreadyBg;
    }

    /**
     * 未追剧的背景
     */
    public void setWithoutBg(int withoutBg) {
        this.withoutBg = withoutBg;
    }

    /**
     * 未追剧时字体颜色
     */
    public void setWithoutTextColor(int withoutTextColor) {
        this.withoutTextColor = withoutTextColor;
    }

    /**
     * 已经追剧时字体颜色
     */
    public void setAlreadyTextColor(int alreadyTextColor) {
        this.alreadyTextColor = alreadyTextColor;
    }

    public boolean getState() {
        return dramaInfo != null ? dramaInfo.isSubscribed() : false;
    }

    public void setDramaSubscribeInfo(SubscribeInfo dramaInfo) {
        this.dramaInfo = dramaInfo;
        refreshState();
    }

    private void refreshState() {
        boolean subscribe = false;
        // With no info or isShow false the view is hidden. setStateUI still runs with false, so
        // the hidden view is reset to the unfollowed look with loading stopped.
        if (dramaInfo != null && dramaInfo.isShow()) {
            setVisibility(VISIBLE);
            subscribe = dramaInfo.isSubscribed();
        } else {
            setVisibility(GONE);
        }
        setStateUI(subscribe);
    }

    private void setStateUI(boolean isSubscribe) {
        // Every state change stops the loading animation and shows the text again. This is how
        // subscribe's loading ends on both outcomes through refreshState.
        setLoadingViewState(false);
        if (isSubscribe) {
            setBackgroundResource(alreadyBg);
            stateText.setTextColor(getResources().getColor(alreadyTextColor));
            // Server-supplied text wins over the string resource when it is non-empty.
            if (dramaInfo != null && !TextUtils.isEmpty(dramaInfo.getSubscribeText())) {
                stateText.setText(dramaInfo.getSubscribeText());
            } else {
                stateText.setText(getResources().getString(R.string.already_trace_drama));
            }
            // A paint shader overrides the text color, so the gradient must be cleared for
            // alreadyTextColor to show. The followed state also drops the icon.
            stateText.clearGradient();
            stateText.setCompoundDrawables(null, null, null, null);
        } else {
            setBackgroundResource(withoutBg);
            stateText.setTextColor(getResources().getColor(withoutTextColor));
            if (dramaInfo != null && !TextUtils.isEmpty(dramaInfo.getDefaultText())) {
                stateText.setText(dramaInfo.getDefaultText());
            } else {
                stateText.setText(getResources().getString(R.string.none_trace_drama));
            }
            // Runs after setText because the gradient's width is measured from the current label.
            stateText.updateGradient();
            // 未追
            if (leftDrawable != null) {
                // setCompoundDrawables uses the drawable's bounds as set, so they are set first.
                // For example, 15 dp at density 3 gives a 45 px square.
                leftDrawable.setBounds(0, 0, DisplayUtils.dip2px(getContext(), leftDrawableSizeDp), DisplayUtils.dip2px(getContext(), leftDrawableSizeDp));
                stateText.setCompoundDrawables(leftDrawable, null, null, null);
                stateText.setCompoundDrawablePadding(DisplayUtils.dip2px(getContext(), 4));
            }
        }
    }

    private void setLoadingViewState(boolean isDisplay) {
        if (isDisplay) {
            loadingAnimView.setVisibility(VISIBLE);
            stateText.setVisibility(GONE);
            loadingAnimView.playAnimation();
        } else {
            loadingAnimView.cancelAnimation();
            loadingAnimView.setVisibility(GONE);
            stateText.setVisibility(VISIBLE);
        }

    }

    private void subscribe() {
        // Clicks made while a request is in flight are dropped.
        if (dramaInfo == null || requesting) {
            return;
        }
        requesting = true;
        setLoadingViewState(true);
        // Captured so the callbacks report on the drama that was clicked, even if another one is
        // bound in the meantime.
        final SubscribeInfo info = dramaInfo;
        SubscribeHelper.toggleSubscribe(info, new SubscribeHelper.SubscribeCallback() {
            @Override
            public void onSuccess(String message) {
                // The redraw reads the bound dramaInfo; the broadcast reads the toggled info.
                refreshState();
                // Other registered instances bound to the same id update themselves through
                // onEventBusArrive.
                EventBus.getDefault().post(new
                        DetailParam(2, info.getId(), info.isSubscribed(), true));
                requesting = false;
                // After a follow, when notifications are off and the push_dialog_shown preference
                // is false, the push dialog opens in place of the toast.
                if (info.isSubscribed() && !PushDialogChecker.isNotificationEnabled(mContext) && !PreferenceUtils.getBoolean("push_dialog_shown", false)) {
                    mContext.startActivity(new Intent(mContext, PushDialogActivity.class));
                } else {
                    ToastUtil.showText(message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                requesting = false;
                // Codes 331001 and 331002 hide the button through setShow(false) and broadcast the
                // change; any other code only shows errorMsg.
                if (331001 == errorCode || 331002 == errorCode) {
                    info.setShow(false);
                    EventBus.getDefault().post(new DetailParam(2, info.getId(), info.isSubscribed(), false));
                } else {
                    ToastUtil.showText(errorMsg);
                }
                // Runs on every failure to end the loading state; after setShow(false) it also
                // hides this view if the same info is still bound.
                refreshState();
            }
        });
    }

    public void register() {
        if (registerEventBus) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(DetailParam event) {
        // Only events of type 2 whose non-empty id matches the bound drama are handled.
        if (event.type == 2 && !TextUtils.isEmpty(event.id) && dramaInfo != null && event.id.equals(dramaInfo.getId())) {
            // Refreshes only when the event differs from the bound state, which skips redundant
            // redraws such as those triggered by this view's own post.
            if (event.enabled != dramaInfo.isSubscribed() || event.visible != dramaInfo.isShow()) {
                // setSubscribe takes 1 for followed and 0 for not followed.
                dramaInfo.setSubscribe(event.enabled ? 1 : 0);
                dramaInfo.setShow(event.visible);
                refreshState();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        register();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters and stops the animation before the view leaves the window.
        destory();
        super.onDetachedFromWindow();
    }

    private void logSubscribeClick() {
        if (logProvider == null || dramaInfo == null) {
            return;
        }
        // Defaults describe a follow; they are swapped for the cancel values when the drama is
        // already followed.
        String value = "drama_follow";
        String eventCode = "1190";
        if (dramaInfo.isSubscribed()) {
            value = "drama_follow_cancel";
            eventCode = "1192";
        }
        // When a proxy is set, it replaces the default logging entirely.
        if (ubcProxy != null) {
            ubcProxy.logClick(logProvider, value, eventCode);
        } else {
            // The default log carries the drama id, plus logPageName as the location when it is
            // non-empty.
            LogParams params = new LogParams().withDramaId(dramaInfo.getId());
            if (!TextUtils.isEmpty(logPageName)) {
                params.withLoc(logPageName);
            }
            LogEventBuilder.create(logProvider)
                    .asClick()
                    .withValue(value)
                    .withExtra(params)
                    .send(eventCode);
        }
    }

    public void destory() {
        unregister();
        loadingAnimView.cancelAnimation();
    }

    /**
     * Optional click logger set by the host; when null, logSubscribeClick builds the log event
     * itself.
     */
    private ISubscribleDramaUbcProxy ubcProxy;

    public void setISubscribleDramaUbcProxy(ISubscribleDramaUbcProxy ubcProxy) {
        this.ubcProxy = ubcProxy;
    }

    public void setSubscribleDramaClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * logger追剧点击
     */
    public interface ISubscribleDramaUbcProxy {
        void logClick(PageInfoProvider logProvider, String value, String eventCode);
    }

}
