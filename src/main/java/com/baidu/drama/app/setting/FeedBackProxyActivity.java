/*
 * Works as a pass-through screen. On creation it initializes the feedback SDK, gives it the
 * current nickname, user id and device cuid, starts the FAQ intent the SDK returns, and then
 * finishes itself.
 */
package com.baidu.drama.app.setting;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.network.CommonParams;

/**
 * 反馈中转页
 */
@Instrumented
public class FeedBackProxyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the user fields are set and before the intent is
        // requested.
        UfoSDK.init(this);
        UfoSDK.setUserName(getUserName());
        UfoSDK.setUserId(getLoginUserId());
        UfoSDK.setBaiduCuid(CommonParams.getCuid());
        Intent ufoIntent = UfoSDK.getStartFaqIntent(mContext, 33892, 0);
        startActivity(ufoIntent);
        // Finishing right after starting the FAQ screen means back from it skips this empty page.
        finish();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    /**
     * 获得用户名
     */
    private String getUserName() {
        // UserEntity.get() is dereferenced directly. A null nick, like a null uid below, becomes
        // an empty string so the SDK gets a non-null value.
        String name = UserEntity.get().nick;
        return name == null ? "" : name;
    }

    /**
     * 获得用户id
     */
    private String getLoginUserId() {
        String userId = UserEntity.get().uid;
        return userId == null ? "" : userId;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
