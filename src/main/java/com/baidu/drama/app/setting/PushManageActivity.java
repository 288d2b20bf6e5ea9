/*
 * Shows whether system notifications are on and lets the user toggle server-side push categories.
 * Every resume runs initView, which sets up the notification row and rebuilds one switch row per
 * ConfigItem from SettingConfig. A switch tap goes to toggleConfig, which sends the flipped state
 * to /system/setpushconf and logs a click. The item's stored state changes only when the
 * response's data.errno is 0. While notifications are off, the switches are dimmed and
 * unclickable.
 */
package com.baidu.drama.app.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.push.callback.PushDialogChecker;
import com.baidu.drama.app.setting.SettingConfig.ConfigItem;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.log.LogParams;
import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;
import common.statusbar.ProfileUpdateListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送管理页
 */
@Instrumented
public class PushManageActivity extends BaseActivity implements View.OnClickListener,
        ProfileUpdateListener {
    @InjectView(R.id.push_manage_title)
    private RelativeLayout pushTitleLayout;
    @InjectView(R.id.right_hint)
    private TextView rightHint;
    @InjectView(R.id.right_arrow)
    private ImageView rightArrow;
    @InjectView(R.id.bottom_line_view)
    private View bottomLine;
    @InjectView(R.id.back_view)
    private ImageView backView;
    @InjectView(R.id.title_view)
    private TextView mTitle;
    @InjectView(R.id.lLayout_content)
    private LinearLayout contentLayout;
    /**
     * Replaced from SettingConfig.getItems() in each populateConfigs. toggleConfig indexes it by
     * the position captured when the row was built.
     */
    private List<ConfigItem> configList;
    /**
     * Set when the user taps to open system settings and never reset in this class, so every later
     * resume sends the open_status event.
     */
    private boolean openRequested = false;
    /**
     * Holds the log value for the last tapped category. A name other than the two mapped ones
     * leaves the previous value, which is null before any match.
     */
    private String value = null;
    private String actionValue = null;
    private String page = "management";
    /**
     * Used only as the loop's current item, so after populateConfigs it holds the last item.
     */
    private ConfigItem currentConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_manage);
        pageName = page;
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Rebuilding on resume picks up a notification change made in system settings while the
        // user was away.
        initView();
        if (openRequested) {
            pageName = null;
            // pageName is set to null before this notice and is not restored in this class. The
            // push status is sent as 1 when notifications are enabled, otherwise 0.
            LogEventBuilder.create(this).asNotice()
                    .withValue("open_status")
                    .withExtra(LogParams.create()
                            .withPushStatus(String.valueOf(NotificationManagerCompat.from(this).areNotificationsEnabled() ? 1 : 0))
                            .withItemType(page)
                    ).send("1283");
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        mTitle.setText(mContext.getResources().getText(R.string.push_manage));
        mTitle.setVisibility(View.VISIBLE);
        mTitle.getPaint().setFakeBoldText(false);
        backView.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.GONE);
        backView.setOnClickListener(this);
    }

    private void initView() {
        if (PushDialogChecker.isNotificationEnabled(mContext)) {
            rightHint.setText(mContext.getResources().getText(R.string.already_open));
            rightHint.setTextColor(mContext.getResources().getColor(R.color.white_30));
            rightArrow.setVisibility(View.GONE);
            // Clearing the listener makes the row inert while notifications are already on.
            pushTitleLayout.setOnClickListener(null);
        } else {
            pushTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XrayTraceInstrument.enterViewOnClick(this, view);
                    PushDialogChecker.openNotificationSetting(mContext);
                    openRequested = true;

                    LogEventBuilder.create((PageInfoProvider) mContext).asClick()
                            .withValue("not_open")
                            .send("1207");
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
            rightHint.setText(mContext.getResources().getText(R.string.already_close));
            rightHint.setTextColor(mContext.getResources().getColor(R.color.white_alpha70));
            rightArrow.setVisibility(View.VISIBLE);
        }
        populateConfigs();
    }

    /***
     * 设置内容区的样式
     */
    private void populateConfigs() {
        configList = SettingConfig.getItems();

        // Old rows are removed first so repeated resumes do not stack duplicate switches.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        if (configList != null && configList.size() > 0) {
            for (int i = 0; i < configList.size(); ++i) {
                // The index is copied into a final local so each listener keeps its own position.
                final int position = i;
                currentConfig = configList.get(i);
                View contentView = LayoutInflater.from(mContext)
                        .inflate(R.layout.push_conf_layout, null);
                TextView title = (TextView) contentView.findViewById(R.id.push_conf_title);
                Switch statusSwitch = (Switch) contentView.findViewById(R.id.push_conf_status);
                title.setText(currentConfig.getText());
                // Only state 1 shows as checked. A 0 or any other value shows unchecked.
                boolean conf = currentConfig.getSwitchState() == 1;
                statusSwitch.setChecked(conf);
                // The listener is a click listener, so the Switch flips its checked look on its
                // own while toggleConfig works from the stored state.
                statusSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        XrayTraceInstrument.enterViewOnClick(this, view);
                        toggleConfig(position);
                        XrayTraceInstrument.exitViewOnClick();
                    }
                });

                // This must come after setOnClickListener, which makes the view clickable again.
                if (!PushDialogChecker.isNotificationEnabled(mContext)) {
                    statusSwitch.setClickable(false);
                    statusSwitch.setAlpha(0.5F);
                }
                contentLayout.addView(contentView);
            }
        }
    }

    /***
     * 开关的转换
     *
     * @param position
     */
    private void toggleConfig(int position) {
        // The server call and the log both use the state before the toggle: a stored 0 logs
        // to_open and anything else logs to_close.
        if (configList != null && configList.size() > 0 && configList.get(position) != null) {
            // 上报服务器
            updateConfigOnServer(configList.get(position).getName(), configList.get(position)
                    .getSwitchState(), configList.get(position));
            // 打点逻辑
            if ("exquisite".equals(configList.get(position).getName())) {
                // exquisite is logged as featured_recommend and episode_update as follow_update.
                value = "featured_recommend";
            } else if ("episode_update".equals(configList.get(position).getName())) {
                value = "follow_update";
            }
            if (configList.get(position).getSwitchState() == 0) {
                actionValue = "to_open";
            } else {
                actionValue = "to_close";
            }
            LogEventBuilder.create(this).asClick().withValue(value)
                    .withExtra(LogParams.create().withItemId(actionValue))
                    .send("1207");
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        switch (view.getId()) {
            case R.id.back_view:
                finish();
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    private void updateConfigOnServer(String key, int currentSwitchState, final ConfigItem
            configItem) {
        // Example: a current 1 sends 0, a 0 sends 1, and any other value such as 2 is sent
        // unchanged.
        final int newState;
        if (1 == currentSwitchState) {
            newState = 0;
        } else if (0 == currentSwitchState) {
            newState = 1;
        } else {
            newState = currentSwitchState;
        }
        ApiRequest request = buildConfigRequest(key, newState);
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // optInt returns 0 when errno is absent, so a data object without errno counts
                    // as success. A missing data object throws and is swallowed, leaving the state
                    // as it was.
                    boolean result = data.optInt("errno") == 0;
                    if (result) {
                        configItem.setSwitchState(newState);
                    }
                } catch (Exception e) {
                }
            }

            // A failed request leaves configItem unchanged.
            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    private ApiRequest buildConfigRequest(String key, int newState) {
        final JSONObject payload = new JSONObject();
        try {
            // Example: key episode_update with newState 1 gives {"episode_update":"1"}, with the
            // state as a string.
            payload.put(key, String.valueOf(newState));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return new ApiRequest() {
            @Override
            public String getPath() {
                return "/system/setpushconf";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                // The whole payload JSON text is sent as the single switch_conf parameter.
                params.add(Pair.create("switch_conf", payload.toString()));
                return params;
            }
        };
    }

    @Override
    public int getBackgroundColorRes() {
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
