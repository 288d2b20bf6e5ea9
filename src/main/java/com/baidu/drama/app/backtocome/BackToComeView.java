/*
 * Shows a floating strip with the source page's logo and title. A tap anywhere, including the
 * close button, opens the source URL, logs the click, clears the source in BackToSourceManager and
 * removes the strip. It then posts DismissEvent so every other live instance also removes itself.
 * Each instance registers with EventBus in its constructor and unregisters in destroy.
 */
package com.baidu.drama.app.backtocome;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 返回来源页面的入口.
 * 1、展示来源页面的logo和title
 * 2、点击任意区域（包括关闭按钮），跳转到来源页面，并隐藏入口
 */
@Instrumented
public final class BackToComeView extends LinearLayout implements View.OnClickListener {
    /**
     * Set to null in destroy, so jumpToTarget does nothing after the view is gone.
     */
    private Context mContext;
    private SimpleDraweeView logoView;
    private TextView titleView;
    private ImageView closeButton;
    /**
     * Stays null unless the entity has a non-empty URL; with no URL a tap only hides the strip.
     */
    private String mUrl;

    public BackToComeView(Context context, BackToComeEntity backEntity) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mContext = context;

        // Registering here lets a DismissEvent from another instance remove this one too.
        EventBus.getDefault().register(this);
        init();
        bindInfo(backEntity);
    }

    private void init() {
        com.baidu.drama.app.backtocome.BackToComeView.inflate(mContext, R.layout.back_to_come_button, this);
        logoView = (SimpleDraweeView) findViewById(R.id.back_to_come_logo);
        titleView = (TextView) findViewById(R.id.back_to_come_title);
        closeButton = (ImageView) findViewById(R.id.back_to_come_close);
        closeButton.setOnClickListener(this);
        setOnClickListener(this);
        // Starts shifted down by 60% of the screen height; a 2000px screen gives translationY
        // 1200.
        this.setTranslationY(DisplayUtils.getScreenHeight(mContext) * 0.6f);
    }

    /**
     * 跳转到目标界面, 并且关闭当前View
     */
    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // Jumps first because destroy below sets mContext to null.
        jumpToTarget();

        if (mContext instanceof PageInfoProvider) {
            LogEventBuilder.create((PageInfoProvider) mContext)
                    .asClick()
                    .withValue("back_app")
                    .send("1207");
        }

        // Clearing the source sets the manager's shown flag to false, so later resumes do not add
        // the strip again.
        BackToSourceManager.getInstance().setSource(null);
        destroy();
        // Posted after destroy has unregistered this view, so only other instances receive it.
        EventBus.getDefault().post(new DismissEvent());
        XrayTraceInstrument.exitViewOnClick();
    }

    /**
     * 跳转
     */
    public void jumpToTarget() {
        try {
            if (!TextUtils.isEmpty(mUrl) && mContext != null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(mUrl));
                // NEW_TASK lets startActivity run from any Context and opens the target in its own
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.d("要跳转返回的目标页面不存在，可能已经不存在该应用。");
        }
    }

    /**
     * 移除View,注销  Event Bus
     */

    protected void destroy() {
        ViewParent viewParent = this.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(this);
        }
        mContext = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEvent(DismissEvent dismissEvent) {
        destroy();
    }


    /**
     * The logo uses the image URL first, then the resource id, and is hidden if neither is set.
     * The title uses the text first, then the numeric type through setText(int), which reads it as
     * a string resource id.
     */
    private void bindInfo(BackToComeEntity info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getImageUrl())) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageURI(info.getImageUrl());
        } else if (info.getImageId() != 0) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(info.getImageId());
        } else {
            logoView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getTitle())) {
            titleView.setText(info.getTitle());
        } else if (info.getType() != 0) {
            titleView.setText(info.getType());
        }
        if (!TextUtils.isEmpty(info.getUrl())) {
            mUrl = info.getUrl();
        }
    }

    /**
     * dismiss 事件
     */
    public static class DismissEvent {
    }
}
