/*
 * Binds a like notification message into one list row, using the same row layout as comments
 * without the comment text views. It fills the time, author name, avatar and title, then shows
 * either the cover poster or the message text in its place. Author name and avatar taps go through
 * openScheme to the author's scheme. A row tap goes through jumpToDetail to the play info's
 * command, with the previous page and subpage in a Bundle. Exposure and click logs use the fixed
 * value "msg_like" and are written only when a page-log source was given.
 */
package com.baidu.drama.app.news.view.holder;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.news.log.NewsLogger;
import com.baidu.drama.app.news.message.LikeMessage;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class NewsLikeViewHolder extends BaseViewHolder<LikeMessage> {

    /**
     * Optional page-log source; null with the one-argument constructor, which turns off all
     * logging here and makes jumpToDetail receive null page values.
     */
    private PageInfoProvider pageLog;
    private TextView timeView;
    private AvatarView avatarView;
    private TextView titleView;
    private TextView userNameView;
    private SimpleDraweeView coverView;
    /**
     * Looked up in initView, but bind never sets its text or visibility.
     */
    private TextView godSignView;
    private TextView dynamicView;

    public NewsLikeViewHolder(View itemView) {
        super(itemView);
        initView();
    }

    public NewsLikeViewHolder(View itemView, PageInfoProvider pageInfoProvider) {
        super(itemView);
        // initView must run first, because bind relies on the views it looks up; it does not read
        // pageLog.
        initView();
        this.pageLog = pageInfoProvider;
    }

    private void initView() {
        timeView = (TextView) findViewById(R.id.news_type_system_time);
        avatarView = (AvatarView) findViewById(R.id.news_type_user_icon);
        // Avatar corners are rounded to 2dp, converted to pixels for the screen density.
        avatarView.setRoundingParams(new RoundingParams().setCornersRadius(DisplayUtils.dip2px(itemView.getContext(), 2.0F)));
        titleView = (TextView) findViewById(R.id.news_type_tiltle);
        userNameView = (TextView) findViewById(R.id.news_type_user_name);
        coverView = (SimpleDraweeView) findViewById(R.id.news_type_user_cover);
        godSignView = (TextView) findViewById(R.id.comment_god_sign);
        dynamicView = findViewById(R.id.news_type_user_dynamic);
    }

    /**
     * Launches only a non-empty scheme, but logs an author click whenever pageLog is set, even
     * when nothing is launched.
     */
    private void openScheme(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            new SchemeBuilder(scheme).launch(itemView.getContext());
        }
        if (pageLog != null) {
            NewsLogger.logAuthorClick(pageLog);
        }
    }

    @Override
    public void bind(final LikeMessage message, int position) {
        if (message == null || message == null) {
            return;
        }
        // Exposure is logged under "msg_like" whatever the message's action is.
        if (pageLog != null) {
            NewsLogger.logExposeEvent(pageLog, "msg_like", message.getResourceType());
        }
        timeView.setText(message.getPlayInfo().getMakeTimeStr());
        userNameView.setText(message.getFollower().getAuthorInfo().getName());
        titleView.setText(message.getPlayInfo().getTitle());
        avatarView.setAvatar(message.getFollower().getAuthorInfo().getAvatar());
        // Exactly one of the cover and the text view is visible, chosen by whether a poster string
        // is present.
        if (!TextUtils.isEmpty(message.getPlayInfo().getPosterExquisite())) {
            coverView.setVisibility(View.VISIBLE);
            dynamicView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.GONE);
            dynamicView.setVisibility(View.VISIBLE);
            dynamicView.setText(message.getText());
        }
        DraweeImageLoader.with(getContext()).load(message.getPlayInfo().getPosterExquisite()).resizeDip(35, 47).into(coverView);
        // The rounded outline uses the layout params' width and height, so it fits the cover only
        // when those hold fixed pixel sizes. Clipping needs API 21.
        final ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 21) {
            coverView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(new Rect(0, 0, layoutParams.width,
                            layoutParams.height), UnitUtils.dip2px(coverView.getContext(), 2.0F));
                }
            });
            coverView.setClipToOutline(true);
        }
        // Listeners are set again on each bind, so their closures capture the message now bound to
        // this recycled holder.
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                openScheme(message.getFollower().getAuthorInfo().getCmd());
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                openScheme(message.getFollower().getAuthorInfo().getCmd());
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // A row tap jumps only when the play info's command is non-empty, and it is logged only
        // after such a jump and when pageLog is set.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (!TextUtils.isEmpty(message.getPlayInfo().getPlayCmd())) {
                    jumpToDetail(getContext(), message.getPlayInfo().getPlayCmd(),
                            pageLog != null ? pageLog.getPage() : null,
                            pageLog != null ? pageLog.getSubpage() : null);
                    if (pageLog != null) {
                        NewsLogger.logClickEvent(pageLog, "msg_like", message.getResourceType());
                    }
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

    }

    /**
     * Returns on a null scheme; the caller already skips empty ones. The page and subpage are
     * passed under "prepage" and "presubpage" and may be null.
     */
    private void jumpToDetail(Context context, String scheme, String prePage, String prepresubPage) {
        if (scheme == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("prepage", prePage);
        bundle.putString("presubpage", prepresubPage);
        SchemeLauncher.launchSchemeWithExtras(context, scheme, bundle);
    }

}
