/*
 * Shows an about screen with a version line and five setting rows. Setup is split across two
 * base-class hooks. onInitViews gives the back button and the update-check row their own inline
 * listeners. onSetupComplete sets the title and the version text, routes the other four rows to
 * this activity's onClick, and sets the update hint. onClick picks a fixed in-app webview deep
 * link by view id and hands it to SchemeLauncher.
 */
package com.baidu.drama.app.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.config.update.UpdateUtils;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.widget.SettingItemView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.statusbar.ProfileUpdateListener;

/**
 * @description: 关于我们
 *
 */
@Instrumented
public class AboutUsActivity extends BaseSwipeActivity implements View.OnClickListener,
        ProfileUpdateListener {

    /**
     * Each InjectView field is assigned from the view with the matching id, and the setup hooks
     * use these fields without null checks.
     */
    @InjectView(R.id.service)
    private SettingItemView serviceItem;

    @InjectView(R.id.private_matter)
    private SettingItemView privateMatterItem;

    @InjectView(R.id.check_update)
    private SettingItemView checkUpdateItem;

    @InjectView(R.id.permission_spec)
    private SettingItemView permissionSpecItem;

    @InjectView(R.id.community_convention)
    private SettingItemView communityConventionItem;

    @InjectView(R.id.version_tv)
    private TextView versionText;

    @InjectView(R.id.back_view)
    ImageView backView;

    @InjectView(R.id.title_view)
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every lifecycle, click and focus handler in this class is wrapped in a matching enter
        // and exit trace call, so new logic belongs between the pair.
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // The layout is set before any injected view is used by the later setup hooks.
        setContentView(R.layout.activity_about_us);

        pageName = "about_us";
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        titleView.setText(R.string.about_us);

        // The version shown is the literal passed as the format argument of current_version, so it
        // does not follow the installed build and must be edited here.
        versionText.setText(getResources().getString(R.string.
                current_version, "1.4.5.12"));

        // The check-update row is left out because onInitViews gives it its own listener. Setting
        // this activity as its listener would replace that one, and onClick has no case for its
        // id.
        serviceItem.setOnClickListener(this);
        privateMatterItem.setOnClickListener(this);
        permissionSpecItem.setOnClickListener(this);
        communityConventionItem.setOnClickListener(this);
        updateVersionHint();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener, this is the listener, so the trace receives the
                // listener and the clicked view.
                XrayTraceInstrument.enterViewOnClick(this, v);
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        checkUpdateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // AboutUsActivity.this is needed because a plain this here would be the listener
                // and not a context.
                UpdateUtils.checkUpdate(AboutUsActivity.this,
                        false, true, false, null);
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }

    /***
     * 更新版本提示
     */
    private void updateVersionHint() {
        // The static flag is read only at setup, and updateVersionHint is private, so a check run
        // from this screen does not change the hint until setup runs again.
        if (UpdateUtils.hasNewVersion) {
            checkUpdateItem.setRightHint(getString(R.string.find_new_version));
            // Only the new-version case recolors the right text. The else branch keeps whatever
            // color the row already has.
            checkUpdateItem.getRightTextView().setTextColor(Color.parseColor("#FF1E66"));
        } else {
            checkUpdateItem.setRightHint(getString(R.string.is_new_version));
        }
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // Views without a case, the update row included, fall through to default and only produce
        // the trace calls.
        switch (view.getId()) {
            case R.id.service:
                // Each case builds the same deep link shape: an empty source, a params JSON
                // holding url_key, an empty title, isShowShare 0, an empty shareInfo list and
                // feedext, then fixed tab and tag values.
                SchemeLauncher.launchScheme(this, "bddrama://webview?source=" +
                        "&params={\"url_key\":\"https://docs.example/d/growth/useragreement\n\",\"title\":\"\",\"isShowShare\":0,\"shareInfo\":\"[]\",\"feedext\":\"{\\\"source\\\":\\\"\\\"}\"}" +
                        "&tab=pasteboard&tag=pasteboard");
                break;
            case R.id.private_matter:
                SchemeLauncher.launchScheme(this, "bddrama://webview?source=" +
                        "&params={\"url_key\":\"https://docs.example/d/growth/privacyagreement?qa=privacy\n\",\"title\":\"\",\"isShowShare\":0,\"shareInfo\":\"[]\",\"feedext\":\"{\\\"source\\\":\\\"\\\"}\"}" +
                        "&tab=pasteboard&tag=pasteboard");
                break;
            case R.id.permission_spec:
                SchemeLauncher.launchScheme(this, "bddrama://webview?source=" +
                        "&params={\"url_key\":\"https://media.example/m/cashvideo/agreements?qa=authority\n\",\"title\":\"\",\"isShowShare\":0,\"shareInfo\":\"[]\",\"feedext\":\"{\\\"source\\\":\\\"\\\"}\"}" +
                        "&tab=pasteboard&tag=pasteboard");
                break;
            case R.id.community_convention:
                SchemeLauncher.launchScheme(this, "bddrama://webview?source=" +
                        "&params={\"url_key\":\"https://pages.example/page/pagekey-7ZMv8uxn\n\",\"title\":\"\",\"isShowShare\":0,\"shareInfo\":\"[]\",\"feedext\":\"{\\\"source\\\":\\\"\\\"}\"}" +
                        "&tab=pasteboard&tag=pasteboard");
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public int getBackgroundColorRes() {
        // The base class gets this background resource and a false light-background flag.
        // ManageSpaceActivity reports white and true.
        return R.color.app_common_bg_normal;
    }

    @Override
    public boolean isLightBackground() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
