package com.baidu.drama.app.news.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.news.log.NewsLogger;
import com.baidu.drama.app.news.message.SystemMessage;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.AvatarView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.generic.RoundingParams;

/**
 * Holder for system notice messages.
 */
public class NoticeViewHolder extends BaseViewHolder<SystemMessage> {
    private AvatarView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView timeView;
    private ImageView unreadDot;
    private TextView unreadCount;
    private PageInfoProvider logProvider;

    /**
     * Without a provider, no expose or click events are logged from this holder.
     */
    public NoticeViewHolder(View view) {
        super(view);
        initView();
    }

    public NoticeViewHolder(View view, PageInfoProvider provider) {
        super(view);
        initView();
        logProvider = provider;
    }

    private void initView() {

        iconView = (AvatarView) findViewById(R.id.notice_message_item_icon);
        // Avatar corners use 2dp converted to pixels for the device density.
        iconView.setRoundingParams(new RoundingParams().setCornersRadius(
                DisplayUtils.dip2px(itemView.getContext(), 2)));
        titleView = (TextView) findViewById(R.id.notice_message_item_name);
        timeView = (TextView) findViewById(R.id.notice_message_item_time);
        descriptionView = (TextView) findViewById(R.id.notice_message_item_description);
        unreadDot = (ImageView) findViewById(R.id.unread_notification);
        unreadCount = (TextView) findViewById(R.id.unread_message);
    }

    @Override
    public void bind(final SystemMessage message, int position) {
        if (message == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (logProvider != null) {
            // Exposure is logged on every bind, so a row scrolled back into view logs again.
            NewsLogger.logExposeEvent(logProvider, "official_msg",message.getResourceType());
        }
        titleView.setText(message.getTitle());
        descriptionView.setText(message.getDescribe());
        timeView.setText(message.getMakeTimeStr());
        if (!TextUtils.isEmpty(message.getIcon())) {
            iconView.setAvatar(message.getIcon());
        }
        // The unread badge is hidden when the count text is empty or exactly "0". Otherwise the
        // dot is shown and the text goes into unreadCount.
        if (TextUtils.isEmpty(message.getExtraText()) || message.getExtraText().equals("0")) {
            unreadDot.setVisibility(View.GONE);
            unreadCount.setVisibility(View.GONE);
        } else {
            unreadDot.setVisibility(View.VISIBLE);
            unreadCount.setText(message.getExtraText());
        }
        // The listener captures this bind's message. Rebinding replaces it, so a recycled row
        // never acts on the previous item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // With no action URL a tap does nothing: no navigation, no badge change, no log,
                // and the shared count stays.
                if (!TextUtils.isEmpty(message.getActionUrl())) {
                    new SchemeBuilder(message.getActionUrl()).launch(
                            itemView.getContext());
                    // The badge is hidden right after launch so the row reflects the read state
                    // without a reload. The shared system message count is cleared as well.
                    unreadDot.setVisibility(View.GONE);
                    unreadCount.setVisibility(View.GONE);
                    if (logProvider != null) {
                        NewsLogger.logClickEvent(logProvider, "official_msg", message.getResourceType());
                    }
                    SlideDataManager.Companion.getInstance().clearSysMessageCount();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }
}
