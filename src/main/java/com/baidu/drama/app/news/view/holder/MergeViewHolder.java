/*
 * Renders an aggregated message about two followers and a played item: both followers' names and
 * avatars, the item's title and time, and a cover image. Name taps and the second avatar tap open
 * that follower's page through its command. Cover and row taps go through openScheme, which
 * launches the play command with the log provider's page and subpage as extras. The cover is
 * hidden only when both the poster and the play command are empty.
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
import com.baidu.drama.app.news.message.AggregateMessage;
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

/**
 * Holder for aggregated messages
 */

public class MergeViewHolder extends BaseViewHolder<AggregateMessage> {

    private AvatarView avatarView1, avatarView2;
    private TextView userNameView1;
    private TextView userNameView2;
    private TextView detailView;
    private TextView timeView;
    private SimpleDraweeView  coverView;

    /**
     * Read only inside the cover and row click handlers, to supply the extras passed to
     * openScheme.
     */
    private PageInfoProvider logProvider;

    public MergeViewHolder(View view) {
        super(view);
        initView();
    }

    public MergeViewHolder(View view, PageInfoProvider provider) {
        super(view);
        initView();
        logProvider = provider;
    }

    private void initView() {

        avatarView1 = (AvatarView) findViewById(R.id.news_type_merge_user_icon1);
        avatarView2 = (AvatarView) findViewById(R.id.news_type_merge_user_icon2);
        // Both avatars get corners rounded by 2 dp, converted to pixels for this view's display.
        avatarView1.setRoundingParams(new RoundingParams().setCornersRadius(
                DisplayUtils.dip2px(itemView.getContext(), 2)
        ));
        avatarView2.setRoundingParams(new RoundingParams().setCornersRadius(
                DisplayUtils.dip2px(itemView.getContext(), 2)
        ));
        userNameView1 = (TextView) findViewById(R.id.news_type_merge_user_name1);
        userNameView2 = (TextView) findViewById(R.id.news_type_merge_user_name2);
        detailView = (TextView) findViewById(R.id.news_type_merge_detail);
        timeView = (TextView) findViewById(R.id.news_type_merge_time);
        coverView = (SimpleDraweeView) findViewById(R.id.news_type_merge_user_cover);
    }

    /**
     * Unlike FollowViewHolder.openAuthorPage, this does not log an author click.
     */
    private void openAuthorPage(String schemeAuthorUrl) {
        if (!TextUtils.isEmpty(schemeAuthorUrl)) {
            new SchemeBuilder(schemeAuthorUrl).launch(itemView.getContext());
        }
    }

    @Override
    public void bind(final AggregateMessage message, int position) {
        if(message != null && message != null){
            // Precondition: getFollower, getSecondFollower and their author info are all non-null.
            userNameView1.setText(message.getFollower().getAuthorInfo().getName());
            userNameView2.setText(message.getSecondFollower().getAuthorInfo().getName());
            avatarView1.setAvatar(message.getFollower().getAuthorInfo().getAvatar());
            avatarView2.setAvatar(message.getSecondFollower().getAuthorInfo().getAvatar());
            // Each bind replaces these listeners, so a tap acts on the message bound now.
            userNameView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XrayTraceInstrument.enterViewOnClick(this, view);
                    openAuthorPage(message.getFollower().getAuthorInfo().getCmd());
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
            userNameView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XrayTraceInstrument.enterViewOnClick(this, view);
                    openAuthorPage(message.getSecondFollower().getAuthorInfo().getCmd());
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
            avatarView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XrayTraceInstrument.enterViewOnClick(this, view);
                    openAuthorPage(message.getSecondFollower().getAuthorInfo().getCmd());
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        }
        // Title and time come from getPlayInfo, which must be non-null here.
        detailView.setText(message.getPlayInfo().getTitle());
        timeView.setText(message.getPlayInfo().getMakeTimeStr());
        // Example: an empty poster with a non-empty play command keeps the cover visible and
        // clickable. Only when both are empty is the cover hidden.
        if (TextUtils.isEmpty(message.getPlayInfo().getPosterExquisite()) &&
                TextUtils.isEmpty(message.getPlayInfo().getPlayCmd())) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);

            // The poster is requested at 35 by 47 dp.
            DraweeImageLoader.with(getContext()).load(message.getPlayInfo().getPosterExquisite())
                    .resizeDip(35, 47).into(coverView);

            // The outline rect is sized from these layout params rather than the measured size, so
            // it fits only when the layout gives the cover fixed pixel dimensions.
            final ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();

            // Outline clipping is available from API 21 on, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                coverView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Corners are rounded with a radius of 3 dp.
                        outline.setRoundRect(new Rect(0, 0, layoutParams.width, layoutParams.height),
                                UnitUtils.dip2px(coverView.getContext(), 3));
                    }
                });
                // Without clipToOutline, the outline would shape only shadows and not what is
                // drawn.
                coverView.setClipToOutline(true);
            }

            // The cover is clickable only while visible, and a tap does nothing when the play
            // command is empty.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    if (!TextUtils.isEmpty(message.getPlayInfo().getPlayCmd()))  {
                        openScheme(getContext(),message.getPlayInfo().getPlayCmd(), logProvider.getPage(),logProvider.getSubpage());
                    }
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        }

        // A row tap launches the play command only when it is non-empty, the same check that
        // guards the cover.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                if (!TextUtils.isEmpty(message.getPlayInfo().getPlayCmd()))  {
                    openScheme(getContext(),message.getPlayInfo().getPlayCmd(), logProvider.getPage(),logProvider.getSubpage());
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

    }

    private void openScheme(Context context, String scheme, String refer, String subRefer) {
        // Only null is rejected here, because both callers already skip empty commands.
        if (scheme == null) {
            return ;
        }
        // prepage and presubpage carry the referring page and subpage into the launched scheme.
        Bundle extras = new Bundle();
        extras.putString("prepage", refer);
        extras.putString("presubpage", subRefer);
        SchemeLauncher.launchSchemeWithExtras(context, scheme, extras);
    }
}
