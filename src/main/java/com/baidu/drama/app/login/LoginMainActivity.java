/*
 * Shows the first login panel, with phone, WeChat, Baidu, QQ and Weibo entries, plus a
 * shared-account row when SapiAccountManager reports at least one V2 share model. onInitData
 * computes the slide offset, plays the entrance animation and sets hasShareModel. That flag then
 * decides which views are shown and is passed to every LoginManager call and LoginHelper log
 * event. Each entry starts its login path and then calls finish. This class overrides finish to
 * play the exit animation, and the activity really closes only when that animation ends. Cancel, a
 * tap on the root view and back also reset the login state through LoginManager.
 */
package com.baidu.drama.app.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.drama.app.login.helper.LoginHelper;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.share.ShareStorage;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import common.log.AccessLogger;
import common.statusbar.ProfileUpdateListener;

/**
 * 初始登录页
 */
@Instrumented
public class LoginMainActivity extends BaseLoginActivity implements View.OnClickListener, ProfileUpdateListener {

    @InjectView(R.id.login_tel)
    private RelativeLayout telLoginLayout;

    @InjectView(R.id.login_wx)
    private RelativeLayout wxButtonLayout;

    @InjectView(R.id.login_baidu)
    private RelativeLayout baiduLoginLayout;
    @InjectView(R.id.login_qq)
    private RelativeLayout qqLoginLayout;
    @InjectView(R.id.login_weibo)
    private RelativeLayout weiboLoginLayout;
    @InjectView(R.id.login_cancel)
    private View cancelView;

    @InjectView(R.id.login_hint)
    private TextView loginHintView;

    @InjectView(R.id.login_title)
    private TextView loginTitleView;

    @InjectView(R.id.main_login_container)
    private RelativeLayout loginContainer;
    @InjectView(R.id.main_login_root)
    private View loginRootView;

    @InjectView(R.id.bg_view)
    private View backgroundView;

    /**
     * Panel slide distance in pixels, set in onInitData to minus 42 dp. At density 3.0 that is -126,
     * so the panel moves in from above its resting place.
     */
    private int slideOffset;
    /**
     * True from the start to the end of a panel animation. animateLoginPanel ignores calls while
     * it is set, except that an exit requested during the entrance runs once the entrance ends.
     */
    private boolean animating;
    /**
     * Set when an exit is requested while the entrance is still running. The entrance's end
     * handler clears it and starts the exit.
     */
    private boolean exitPending;


    /**
     * True only when the V2 share model list is non-null and non-empty. It is computed in
     * refreshShareLoginState and read by every click path and log event.
     */
    private boolean hasShareModel;
    //互通登录相关
    @InjectView(R.id.login_main_btn_0_fl)
    View interButton;
    @InjectView(R.id.share_login_portrait)
    SimpleDraweeView portraitView;
    @InjectView(R.id.share_login_display_name)
    TextView displayNameView;
    @InjectView(R.id.share_login_display_type)
    TextView displayTypeView;
    @InjectView(R.id.share_login_layout)
    RelativeLayout shareLoginLayout;
    @InjectView(R.id.wx_login_layout)
    RelativeLayout wxLoginLayout;
    @InjectView(R.id.login_entrance_layout)
    LinearLayout loginEntranceLayout;

    /**
     * Intent extra key that onCreate reads into loginMsg.
     */
    public static String msgExtraKey = "msg_likevideotext";
    String loginMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        // getExtras() returns null when the launching intent carried no extras, and loginMsg then
        // stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginMsg = extras.getString(msgExtraKey);
        }
        // Page identifiers that AccessLogger reads in onResume.
        pageName = "login";
        subPage = "";
        prePage = "";
        prePage = "";

        if (loginHintView != null) {
            // The hint is shown only when LoginHelper has a non-empty one. onDestroy clears
            // LoginHelper.loginHint, so a hint lasts for one showing of this page.
            if (!TextUtils.isEmpty(LoginHelper.getLoginHint())) {
                loginHintView.setVisibility(View.VISIBLE);
                loginHintView.setText(LoginHelper.getLoginHint());
            } else {
                loginHintView.setVisibility(View.GONE);
            }
        }
        if (loginTitleView != null) {
            // The title is replaced only by a non-empty value. Otherwise the layout's own text
            // stays.
            if (!TextUtils.isEmpty(LoginHelper.getLoginTitle())) {
                loginTitleView.setText(LoginHelper.getLoginTitle());
            }
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Logs an access on every resume, including returns from other activities such as the
        // Passport flows.
        AccessLogger.logAccess(activity, pageName, subPage, prePage, preSubPage);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // This must run before animateLoginPanel(true), which reads slideOffset. If it ran later,
        // the entrance would slide from 0 to 0.
        slideOffset = -UnitUtils.dip2px(activity, 42);
        animateLoginPanel(true);
        // Runs before the log call so that hasShareModel is already current when it is reported.
        refreshShareLoginState();
        LoginHelper.logEvent("display", "login_box", hasShareModel, "");

    }

    /**
     * 检查是否有互通账号
     * 控制控件显示
     */
    private void refreshShareLoginState() {
        hasShareModel = SapiAccountManager.getInstance().getV2ShareModelList() != null && SapiAccountManager.getInstance().getV2ShareModelList().size() > 0;
        // The margin depends on hasShareModel, so this must follow the assignment above.
        adjustEntranceMargin();
        //当有互通账号，显示互通登录按钮,隐藏微信登录按钮
        if (hasShareModel) {
            List<ShareStorage.StorageModel> shareAccountList = SapiAccountManager.getInstance().getV2ShareModelList();
            // Only the first share account is displayed, and loginWithShareAccount uses the same
            // first entry.
            ShareStorage.StorageModel shareStorage = shareAccountList.get(0);
            shareLoginLayout.setVisibility(View.VISIBLE);
            // With a share account, the share row and the login_wx entry are shown and
            // wxLoginLayout is hidden. Without one, the else branch does the reverse.
            wxButtonLayout.setVisibility(View.VISIBLE);
            wxLoginLayout.setVisibility(View.GONE);
            displayNameView.setText(shareStorage.displayname);
            displayTypeView.setText("通过" + shareStorage.app + "帐号登录");
            // Crops the portrait to a circle before Fresco loads the avatar from shareStorage.url.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).setRoundingParams(RoundingParams.asCircle()).build();
            portraitView.setHierarchy(hierarchy);
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(shareStorage.url)
                            .build();
            portraitView.setController(controller);
        } else {
            shareLoginLayout.setVisibility(View.GONE);
            wxButtonLayout.setVisibility(View.GONE);
            wxLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void adjustEntranceMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) loginEntranceLayout.getLayoutParams();
        // Left margin is 20 dp with a share account and 30 dp without. At density 3.0 that is 60
        // px or 90 px.
        params.leftMargin = UnitUtils.dip2px(this, hasShareModel ? 20 : 30);
        loginEntranceLayout.setLayoutParams(params);
    }

    /**
     * 根据show决定入场还是出场
     */
    private void animateLoginPanel(final boolean show) {
        // Builds a 360 ms set that moves and fades the panel and fades the background together.
        // When an exit animation ends, it performs the real finish.
        final AnimatorSet set = new AnimatorSet();
        if (animating) {
            if (!show) {
                exitPending = true;
            }
            return;
        }
        ObjectAnimator containerTranslate;
        ObjectAnimator containerAlpha;
        ObjectAnimator backgroundAlpha;
        if (show) {
            // Entrance slides translationY from slideOffset to 0, for example -126 px to 0 at
            // density 3.0, while the panel and background fade from 0 to 1.
            containerTranslate = ObjectAnimator.ofFloat(loginContainer, "translationY", slideOffset, 0);
            containerAlpha = ObjectAnimator.ofFloat(loginContainer, "alpha", 0.0f, 1.0f);
            backgroundAlpha = ObjectAnimator.ofFloat(backgroundView, "alpha", 0.0f, 1.0f);
            // The background is made visible when the entrance starts. The exit branch only fades
            // its alpha to 0 and leaves visibility unchanged.
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            // Exit runs the same three properties in reverse: 0 to slideOffset and alpha 1 to 0.
            containerTranslate = ObjectAnimator.ofFloat(loginContainer, "translationY", 0, slideOffset);
            containerAlpha = ObjectAnimator.ofFloat(loginContainer, "alpha", 1.0f, 0);
            backgroundAlpha = ObjectAnimator.ofFloat(backgroundView, "alpha", 1.0f, 0);
        }
        set.playTogether(containerTranslate, containerAlpha, backgroundAlpha);
        set.setDuration(360);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (!show) {
                    // Calls the superclass finish directly, bypassing this class's override. Going
                    // through the override would start another exit animation instead of closing
                    // the activity.
                    LoginMainActivity.super.finish();
                    // Passing 0 and 0 turns off the window transition, so only the custom slide
                    // and fade are seen.
                    overridePendingTransition(0, 0);
                } else if (exitPending) {
                    exitPending = false;
                    animateLoginPanel(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Every clickable view routes to onClick. The root view is treated there the same as the
        // cancel button.
        telLoginLayout.setOnClickListener(this);
        wxButtonLayout.setOnClickListener(this);
        baiduLoginLayout.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        weiboLoginLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        loginRootView.setOnClickListener(this);
        interButton.setOnClickListener(this);
    }

    /*
     * 互通登录
     */
    public void loginWithShareAccount() {
        // A second tap within the fast-click window is ignored, so the share login is not invoked
        // twice.
        if (DisplayUtils.isFastClick()) {
            return;// 避免重复点击
        }
        List<ShareStorage.StorageModel> shareAccountList = SapiAccountManager.getInstance().getV2ShareModelList();
        // With no share accounts, a toast is shown and the panel stays open. No finish is called
        // on this path.
        if (shareAccountList.size() == 0) {
            ToastUtil.showTextWithDuration("没有可互通账号", Toast.LENGTH_LONG);
            return;
        }
        // Starts the share login with the first account, the same one shown in
        // refreshShareLoginState. Both callbacks close the panel when they finish.
        PassportSDK.getInstance().invokeV2ShareLogin(this,
                new WebAuthListener() {
                    @Override
                    public void onFailure(SapiResult sapiResult) {
                        // The result is cast to WebAuthResult before it is handed to the helper
                        // methods.
                        WebAuthResult mWebAuthResult = (WebAuthResult) sapiResult;
                        handleFailure(mWebAuthResult);
                    }

                    @Override
                    public void onSuccess(SapiResult sapiResult) {
                        WebAuthResult mWebAuthResult = (WebAuthResult) sapiResult;
                        handleSuccess(mWebAuthResult);
                    }

                    public void handleSuccess(WebAuthResult mWebAuthResult) {
                        // Success is reported with the source "inter". finish() then plays the
                        // exit animation.
                        LoginManager.onLoginSuccess(LoginMainActivity.this, hasShareModel, "inter");
                        finish();
                    }

                    public void handleFailure(WebAuthResult mWebAuthResult) {
                        // On failure, shows LoginHelper's tip, reports a false result to
                        // LoginManager and closes the panel.
                        ToastUtil.showText(LoginHelper.getFailureTip());

                        LoginManager.notifyLoginResult(false);
                        finish();
                    }
                },
                shareAccountList.get(0));
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // Each provider entry starts its flow, logs a click named after the provider and then
        // calls finish, which animates the panel out.
        switch (v.getId()) {
            case R.id.login_tel:
                // SmsLoginActivity is started before this panel closes, so the phone page appears
                // as the panel slides away.
                startActivity(new Intent(this, SmsLoginActivity.class));
                LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "mobile");
                finish();
                break;
            case R.id.login_wx:
                LoginManager.loginWithWechat(activity, hasShareModel);
                LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "wechat");
                finish();
                break;
            case R.id.login_baidu:
                LoginManager.loginWithPassport(activity, hasShareModel, "baidu");
                LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "baidu");
                finish();
                break;
            case R.id.login_qq:
                LoginManager.loginWithQq(activity, hasShareModel);
                LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "qq");
                finish();
                break;
            case R.id.login_weibo:
                LoginManager.loginWithWeibo(activity, hasShareModel);
                LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "weibo");
                finish();
                break;
            case R.id.main_login_root:
            // The root view falls through to cancel, so a tap on it resets the login state and
            // closes.
            case R.id.login_cancel:
                clearLoginState();
                finish();// 退出整个登录页
                break;
            case R.id.login_main_btn_0_fl:
                // The same button does share login when a share account exists and WeChat login
                // otherwise, and it logs "inter" or "wechat" to match.
                if (hasShareModel) {
                    // finish() is not called here. loginWithShareAccount closes the panel from its
                    // own callbacks, or leaves it open on a fast click or an empty list.
                    loginWithShareAccount();
                    LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "inter");
                } else {
                    LoginManager.loginWithWechat(activity, hasShareModel);
                    LoginHelper.logEvent("click", "login_box_icon", hasShareModel, "wechat");
                    finish();
                }
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    /**
     * Every finish() call goes through the exit animation, including calls from the click handlers
     * and from the base class's refresh receiver. The activity closes in onAnimationEnd.
     */
    @Override
    public void finish() {
        animateLoginPanel(false);
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        // LoginHelper.loginHint is static state read in onCreate. Clearing it stops a hint from
        // carrying over into the next launch.
        super.onDestroy();
        //设置默认值
        LoginHelper.loginHint = "";
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() ends in this class's finish(), so back also animates out, and the
        // login state is then reset.
        super.onBackPressed();
        clearLoginState();
    }

    private void clearLoginState() {
        LoginManager.resetLoginState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to PassportSDK, which needs them to complete the login flows
        // it starts from this page.
        PassportSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.color_4d000000;
    }

    @Override
    public boolean isLightBackground() {
        return false;
    }


}
