/*
 * Binds a comment-type notification message into one list row. It fills the time, author name,
 * avatar and title, then shows either a cover poster or the message text in its place. The reply
 * and content fields appear as gray HTML with emoji spans, or the content appears as plain text in
 * the deleted line when the comment is offline. Taps on the author name and avatar go through
 * openScheme, while taps on the cover and the row go through jumpToDetail, which passes the
 * previous page and subpage in a Bundle. initView runs in both constructors, so every view bind
 * uses is looked up before bind is called.
 */
package com.baidu.drama.app.news.view.holder;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.news.log.NewsLogger;
import com.baidu.drama.app.news.message.CommentMessage;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.view.CommentGIFView;
import com.pridatec.view.SpannedTextview;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class NewsCommentViewHolder extends BaseViewHolder<CommentMessage> {
    /**
     * Optional page-log source; stays null with the one-argument constructor, in which case click
     * logging is skipped and jumpToDetail receives null page and subpage values.
     */
    private PageInfoProvider pageLog;
    private TextView timeView;
    private AvatarView avatarView;
    private TextView titleView;
    private TextView userNameView;
    private SimpleDraweeView coverView;
    private TextView deletedView;
    private SpannedTextview commentView;
    private SpannedTextview replyView;
    private TextView dynamicView;
    /**
     * Looked up in initView and given a 3f corner radius there; bind never sets its content.
     */
    public CommentGIFView commentImageView;

    public NewsCommentViewHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * initView runs before pageLog is assigned; this order works because initView never reads
     * pageLog.
     */
    public NewsCommentViewHolder(View itemView, PageInfoProvider pageInfoProvider) {
        super(itemView);
        initView();
        this.pageLog = pageInfoProvider;
    }

    private void initView() {
        timeView = findViewById(R.id.news_type_system_time);
        avatarView = findViewById(R.id.news_type_user_icon);
        // Avatar corners are rounded to 2dp, converted to pixels for the current screen density.
        avatarView.setRoundingParams(new RoundingParams().setCornersRadius(DisplayUtils.dip2px(itemView.getContext(), 2.0F)));
        titleView = findViewById(R.id.news_type_tiltle);
        userNameView = findViewById(R.id.news_type_user_name);
        coverView = findViewById(R.id.news_type_user_cover);
        deletedView = findViewById(R.id.news_type_comment_deleted);
        commentView = findViewById(R.id.news_type_comment_detail);
        replyView = findViewById(R.id.news_type_reply_detail);
        commentImageView = findViewById(R.id.news_type_comment_image);
        dynamicView = findViewById(R.id.news_type_user_dynamic);
        commentImageView.setRadius(3f);
    }

    /**
     * Launches the scheme only when it is non-empty, but still logs an author click whenever
     * pageLog is set, even if nothing was launched.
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
    public void bind(final CommentMessage message, int position) {
        if (message == null || message == null
                || message == null) {
            return;
        }
        // The log value comes from getValue; for example, an action of "zan_comment_reply" is
        // logged as "msg_support".
        NewsLogger.logExposeEvent(pageLog, getValue(message.getPlayInfo().getAction()), message.getResourceType());
        timeView.setText(message.getPlayInfo().getMakeTimeStr());
        userNameView.setText(message.getFollower().getAuthorInfo().getName());
        titleView.setText(message.getPlayInfo().getTitle());
        avatarView.setAvatar(message.getFollower().getAuthorInfo().getAvatar());
        // Exactly one of the cover and the text view is visible: a non-empty poster shows the
        // cover, otherwise the message text takes its place.
        if (!TextUtils.isEmpty(message.getPlayInfo().getPosterExquisite())) {
            coverView.setVisibility(View.VISIBLE);
            dynamicView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.GONE);
            dynamicView.setVisibility(View.VISIBLE);
            dynamicView.setText(message.getText());
        }
        // The poster load runs on every bind, including when the cover has just been hidden.
        DraweeImageLoader.with(getContext()).load(message.getPlayInfo().getPosterExquisite()).resizeDip(35, 47).into(coverView);
        // The outline rectangle uses the layout params' width and height rather than the measured
        // size, so it matches the drawn cover only when those params hold fixed pixel sizes.
        final ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        // Outline clipping needs API 21; on older devices the cover keeps square corners.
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
        // The comment's reply field fills commentView, and its content field fills replyView
        // below; each is hidden when its text is empty.
        if (TextUtils.isEmpty(message.getComment().getReply())) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            setHtmlText(message.getComment().getReply(), commentView);
        }
        // When the content is not online, it is shown as plain text in deletedView, with no HTML
        // or emoji handling, and replyView is hidden; empty content hides both views.
        if (message.getComment().getContentOnline()) {
            deletedView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(message.getComment().getContent())) {
                replyView.setVisibility(View.GONE);
            } else {
                replyView.setVisibility(View.VISIBLE);
                setHtmlText(message.getComment().getContent(), replyView);
            }
        } else {
            replyView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(message.getComment().getContent())) {
                deletedView.setVisibility(View.GONE);
            } else {
                deletedView.setVisibility(View.VISIBLE);
                deletedView.setText(message.getComment().getContent());
            }
        }
        // Listeners are set again on every bind, so each closure captures the current message
        // rather than the one a recycled holder showed before.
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
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The cover prefers the comment's play command and falls back to the play info's.
                // If both are empty the tap does nothing, and cover taps are never logged.
                if (!TextUtils.isEmpty(message.getComment().getPlayCmd())) {
                    jumpToDetail(getContext(), message.getComment().getPlayCmd(),
                            pageLog != null ? pageLog.getPage() : null,
                            pageLog != null ? pageLog.getSubpage() : null);
                } else if (!TextUtils.isEmpty(message.getPlayInfo().getPlayCmd())) {
                    jumpToDetail(getContext(), message.getPlayInfo().getPlayCmd(),
                            pageLog != null ? pageLog.getPage() : null,
                            pageLog != null ? pageLog.getSubpage() : null);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                // The row uses only the comment's play command, with no fallback. The click is
                // logged only when a jump was made and pageLog is set.
                if (!TextUtils.isEmpty(message.getComment().getPlayCmd())) {
                    jumpToDetail(getContext(), message.getComment().getPlayCmd(),
                            pageLog != null ? pageLog.getPage() : null,
                            pageLog != null ? pageLog.getSubpage() : null);
                    if (pageLog != null) {
                        NewsLogger.logClickEvent(pageLog, getValue(message.getPlayInfo().getAction()),
                                message.getResourceType());
                    }
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });


    }

    /**
     * Maps the message action to its log value: "comment" gives "msg_comment", "zan_comment" or
     * "zan_comment_reply" gives "msg_support", "comment_reply" gives "msg_reply", and any other
     * action gives an empty string. The action must be non-null, because equals is called on it.
     */
    private String getValue(String action) {
        if (action.equals("comment")) {
            return "msg_comment";
        } else if (action.equals("zan_comment") || action.equals("zan_comment_reply")) {
            return "msg_support";
        } else if (action.equals("comment_reply")) {
            return "msg_reply";
        }
        return "";
    }

    /**
     * Wraps the text, after a leading space, in a font tag colored #666666. Html.fromHtml then
     * parses it, so any markup inside the text is interpreted. The emoji builder finally turns
     * emoji in the result into spans for tv.
     */
    private void setHtmlText(String text, SpannedTextview tv) {
        String colorHexInJs;
        colorHexInJs = "#666666";
        String fontHtml =
                "<font color=\"" + colorHexInJs + "\"> "
                        + text
                        + "</font>";

        String htmlTextStr = "" + fontHtml;
        android.text.Spanned htmlTextSp = Html.fromHtml(htmlTextStr);

        tv.setText(
                EmojiSpanBuilder.getInstance().buildSpannable(
                        Application.getInstance(),
                        htmlTextSp,
                        tv));
    }

    /**
     * Returns at once on a null scheme; callers already skip empty ones. The page values go under
     * "prepage" and "presubpage", and they may be null.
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
