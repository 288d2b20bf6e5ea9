/*
 * Renders one follow notification: the follower's avatar, name, title and time, plus a follow
 * button. bind either clears a recycled view when follower or author info is missing, or fills
 * every view and replaces every listener from the given FollowMessage. A follow tap marks the
 * follow info pending and tags the button with the follower. On success it rebinds the button only
 * if the tag still matches, then posts a DetailParam on EventBus. Exposure, row click, author
 * click and follow success are logged through NewsLogger when a provider is set.
 */
package com.baidu.drama.app.news.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedEventSubscriber;
import com.baidu.drama.app.follow.FollowRequests;
import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.news.log.NewsLogger;
import com.baidu.drama.app.news.message.FollowMessage;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;

import org.greenrobot.eventbus.EventBus;

/**
 * Follow View holder
 */

public class FollowViewHolder extends BaseViewHolder<FollowMessage> {

    private AvatarView iconView;

    private TextView titleView;
    private TextView timeView;
    private TextView userNameView;

    private FollowView followButton;

    private FeedEventSubscriber feedCallback = new FeedEventSubscriber() {
        @Override
        public void onFeedEvent(FeedEvent feedEvent) {
        }
    };
    private PageInfoProvider logProvider;


    /**
     * Without a provider this holder never logs, since each log call checks for null first.
     */
    public FollowViewHolder(View view) {
        super(view);
        initView();
    }


    public FollowViewHolder(View view, PageInfoProvider provider) {
        super(view);
        initView();
        // Assigned after initView, which does not read it.
        logProvider = provider;
    }


    /**
     * @param status Follow status
     */
    public void setFollowStatus(int status) {
        // findViewById may have returned null for the button, in which case this call does
        // nothing.
        if (followButton == null) {
            return;
        }
        followButton.setStatus(status);
    }

    private void initView() {

        iconView = (AvatarView) findViewById(R.id.news_type_user_icon);
        // Avatar corners are rounded by 2 dp, converted to pixels for this view's display.
        iconView.setRoundingParams(new RoundingParams().setCornersRadius(
                DisplayUtils.dip2px(itemView.getContext(), 2)));

        titleView = (TextView) findViewById(R.id.news_type_tiltle);
        timeView = (TextView) findViewById(R.id.news_type_system_time);
        userNameView = (TextView) findViewById(R.id.news_type_user_name);
        followButton = (FollowView) findViewById(R.id.news_user_follow);

    }

    private void openAuthorPage(String schemeAuthorUrl) {
        // An empty or null command opens nothing, but the author click is still logged.
        if (!TextUtils.isEmpty(schemeAuthorUrl)) {
            new SchemeBuilder(schemeAuthorUrl).launch(itemView.getContext());
        }
        if (logProvider != null) {
            NewsLogger.logAuthorClick(logProvider);
        }
    }

    @Override
    public void bind(final FollowMessage message, int position) {
        // Rows missing follower or author info have their text and listeners cleared, so a
        // recycled view does not keep the previous row's content.
        if (message == null || message.getFollower() == null ||
                message.getFollower().getAuthorInfo() == null) {
            titleView.setText(null);
            userNameView.setText(null);
            timeView.setText(null);
            itemView.setOnClickListener(null);
            userNameView.setOnClickListener(null);
            iconView.setOnClickListener(null);
            followButton.setOnClickListener(null);
            // The follow button's visibility and status are left as they were.
            return;
        }
        if (logProvider != null) {
            // Exposure is logged on every bind, so a row scrolled back into view logs again.
            NewsLogger.logExposeEvent(logProvider, "msg_follow",message.getResourceType());
        }

        followButton.setVisibility(View.VISIBLE);
        // The button first shows the current follow info. The tag is cleared so that a request
        // still pending for an earlier follower no longer matches.
        followButton.bindAuthor(message.getFollower().getAuthorInfo().getFollowInfo());
        followButton.setTag(null);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler is wrapped in trace enter and exit calls. Here the exit runs
                // once the request is started, not when it completes.
                XrayTraceInstrument.enterViewOnClick(this, view);

                // set follow info to pending
                message.getFollower().getAuthorInfo().getFollowInfo().setPending(true);
                // Tagging the button with the follower object lets the success callback check
                // identity, so a row rebound to another follower is not overwritten.
                followButton.setTag(message.getFollower());

                FollowRequests.FollowCallback followCallback = new FollowRequests.FollowCallback() {
                    @Override
                    public void onSuccess() {
                        // This is a reference comparison: if the holder was rebound in the
                        // meantime, its tag is null or another follower, and the button is left
                        // alone.
                        if (followButton.getTag() == message.getFollower()) {
                            followButton.bindAuthor(message.getFollower().getAuthorInfo().getFollowInfo());
                        }

                        // The toast appears only when the follow info reports isFans after the
                        // toggle.
                        if (message.getFollower().getAuthorInfo().getFollowInfo().isFans()) {
                            ToastUtil.showText("关注成功");
                        }
                        if (logProvider != null) {
                            NewsLogger.logFollowClick(logProvider);
                        }

                        // The DetailParam carries the constant 1, the author's uk and the current
                        // isFans value, and is posted to subscribers on the default EventBus.
                        DetailParam detailParam = new DetailParam(1,
                                message.getFollower().getAuthorInfo().getUk(),
                                message.getFollower().getAuthorInfo().getFollowInfo().isFans());
                        EventBus.getDefault().post(detailParam);
                    }

                    @Override
                    public void onFailure(int errorNo, String errorMsg) {


                    }
                };

                // Both outcomes of the toggle request are forwarded to followCallback.
                FollowRequests.toggleFollow(message.getFollower(), new FollowRequests.FollowCallback() {
                    @Override
                    public void onSuccess() {
                        if (followCallback != null) {
                            followCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String errorMsg) {
                        if (followCallback != null) {
                            followCallback.onFailure(errorNo, errorMsg);
                        }
                    }
                });
                XrayTraceInstrument.exitViewOnClick();
            }
        });


        // Example: isFans true gives status 2 and false gives 0. This is set after bindAuthor.
        followButton.setStatus(
                message.getFollower().getAuthorInfo().getFollowInfo().isFans() ?
                        2
                        : 0
                );

        titleView.setText(message.getTitle());
        userNameView.setText(message.getFollower().getAuthorInfo().getName());
        iconView.setAvatar(message.getFollower().getAuthorInfo().getAvatar());
        timeView.setText(message.getMakeTimeStr());
        // A row tap opens the author's command and logs a msg_follow click. With an empty command,
        // neither happens.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if(!TextUtils.isEmpty(message.getFollower().getAuthorInfo().getCmd())) {
                new SchemeBuilder(message.getFollower().getAuthorInfo().getCmd()).launch(
                        itemView.getContext());
                    if (logProvider != null) {
                        NewsLogger.logClickEvent(logProvider, "msg_follow", message.getResourceType());
                    }
            }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // Name and avatar taps both go through openAuthorPage, which logs the author click even
        // when the command is empty.
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                openAuthorPage(message.getFollower().getAuthorInfo().getCmd());
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                openAuthorPage(message.getFollower().getAuthorInfo().getCmd());
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }
}
