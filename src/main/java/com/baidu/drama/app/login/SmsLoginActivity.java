/*
 * Phone-number login page. It hosts PassportSDK's SmsLoginView and starts its SMS flow in
 * onInitData, with WeChat, QQ and Weibo icons as alternatives. On success the SDK callback reports
 * the login to LoginManager and closes the page. On failure it shows a tip, reports a false result
 * and closes. The icon row is hidden while the check-code view is showing. When the SDK asks to go
 * back, a dialog offers to switch to Passport login. The title-bar back and the system back both
 * reset the login state before leaving, and onDestroy closes the SMS view.
 */
package com.baidu.drama.app.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.drama.app.login.helper.LoginHelper;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.drama.infrastructure.widget.TitleBar;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import common.ui.dialog.ConfirmDialogBuilder;

@Instrumented
public class SmsLoginActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.view_title)
    private TitleBar titleBar;
    @InjectView(R.id.sms_login_view)
    private SmsLoginView smsLoginView;
    @InjectView(R.id.third_login_view)
    private LinearLayout thirdLoginView;

    @InjectView(R.id.iv_login_wx)
    private ImageView wxIcon;
    @InjectView(R.id.iv_login_qq)
    private ImageView qqIcon;
    @InjectView(R.id.iv_login_weibo)
    private ImageView weiboIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_sms_login);
        // Page identifiers kept for BaseActivity's logging.
        pageName = "login";
        subPage = "";
        prePage = "";
        prePage = "";
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        wxIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        titleBar.setTitle(getString(R.string.tel_login));
        // The title-bar back arrow behaves like the system back: it resets the login state and
        // then closes.
        titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                clearLoginState();
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        //一键登录参数设置
        String nativeKit = null;
        // nativeKit becomes the URL-encoded JSON {"sms_login":"native"}, that is
        // %7B%22sms_login%22%3A%22native%22%7D. If either step throws, it stays null and null is
        // passed to startSmsViewLogin.
        JSONObject object = new JSONObject();
        try {
            object.put("sms_login", "native");
            nativeKit = URLEncoder.encode(object.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        PassportSDK.getInstance().startSmsViewLogin(new SmsViewLoginCallback() {

            @Override
            public void onSuccess(SapiResult sapiResult) {
                WebAuthResult mWebAuthResult = (WebAuthResult) sapiResult;
                handleSuccess(mWebAuthResult);
            }

            @Override
            public void onFailure(SapiResult sapiResult) {
                WebAuthResult mWebAuthResult = (WebAuthResult) sapiResult;
                handleFailure(mWebAuthResult);
            }

            @Override
            public void onCheckCodeViewShow() {
                // While the check-code view is showing, the third-party icon row is hidden.
                // onCheckCodeViewHide shows it again.
                thirdLoginView.setVisibility(View.GONE);
            }

            @Override
            public void onCheckCodeViewHide() {
                thirdLoginView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNeedBack(WebAuthResult mWebAuthResult) {
                // When the SDK reports that it needs to go back, the user is offered Passport
                // login instead.
                showSafeLoginDialog();
            }

            public void handleSuccess(WebAuthResult mWebAuthResult) {
                // An SMS login has no share-model context, so it reports false and an empty
                // source.
                LoginManager.onLoginSuccess(SmsLoginActivity.this, false, "");
                finish();
            }

            public void handleFailure(WebAuthResult mWebAuthResult) {
                ToastUtil.showText(LoginHelper.getFailureTip());

                // On failure, reports a false result after the tip and then closes.
                LoginManager.notifyLoginResult(false);
                finish();
            }
        }, nativeKit);
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Releases the SDK's SMS view when the page is destroyed.
        smsLoginView.close();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // The trace exit is called before the early return so that every enter stays paired with
        // an exit.
        if (v == null) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_login_wx:
                // Each icon passes false as the share flag, both to LoginManager and to the click
                // log.
                LoginManager.loginWithWechat(activity, false);
                LoginHelper.logEvent("click", "login_box_icon", false, "wechat");
                finish();
                break;
            case R.id.iv_login_qq:
                LoginManager.loginWithQq(activity, false);
                LoginHelper.logEvent("click", "login_box_icon", false, "qq");
                finish();
                break;
            case R.id.iv_login_weibo:
                LoginManager.loginWithWeibo(activity, false);
                LoginHelper.logEvent("click", "login_box_icon", false, "weibo");
                finish();
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }


    private void showSafeLoginDialog() {
        // The positive button switches to Passport login with the source "mobile" and closes this
        // page. No listener is attached to the negative button here.
        new ConfirmDialogBuilder(activity).builder().setMessage(activity.getString(R.string.safe_login_tips)).setPositiveButton(
                activity.getString(R.string.to_login),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        LoginManager.loginWithPassport(activity, false, "mobile");
                        finish();
                        XrayTraceInstrument.exitViewOnClick();
                    }
                }).setNegativeButton(activity.getString(R.string.dialog_cancel)).show();
    }

    @Override
    public void onBackPressed() {
        // The system back closes the page first and then resets the login state, the same as the
        // title-bar back.
        super.onBackPressed();
        clearLoginState();
    }

    private void clearLoginState() {
        LoginManager.resetLoginState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
