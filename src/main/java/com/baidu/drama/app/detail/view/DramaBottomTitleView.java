/*
 * Fills a bottom title bar from the EpisodeDetail given to setDrama, which is stored and drives
 * the episode title, the order text, the drama label, the subscribe button and the label and
 * update-time row. Tapping the drama label launches the drama's scheme command and logs a click.
 * Tapping the trace area logs a click and notifies the TitleActionListener. Subscribe clicks and
 * their logging come back through callbacks set on the SubscribleDramaView. The handlers read the
 * stored episode and logProvider, so setLogProvider and setDrama must have run before taps arrive.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.SubscribeInfo;
import com.baidu.drama.app.detail.entity.VideoType;
import com.baidu.drama.app.popular.view.SubscribleDramaView;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.MarqueeTextView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.log.LogParams;

import java.util.List;

/**
 * Title bar showing the drama name, episode title, labels and a subscribe button.
 */
public class DramaBottomTitleView extends RelativeLayout implements StatusViewController.StatusView {
    private TextView dramaLabel;
    private TextView episodeTitleView;
    private MarqueeTextView episodeTitle;

    private TextView interactTag;
    private TextView exclusiveTag;
    private View updateLine;
    private TextView updateInfoView;

    private TitleActionListener titleListener;
    private PageInfoProvider logProvider;

    private SubscribleDramaView subscribeView;

    /**
     * The episode last passed to setDrama; it is null until then, and every click handler reads
     * it.
     */
    private EpisodeDetail dramaInfo;

    public DramaBottomTitleView(Context context) {
        this(context, null);
    }

    public DramaBottomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DramaBottomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_flipper, this);
        dramaLabel = (TextView) findViewById(R.id.drama_label);
        episodeTitleView = (TextView) findViewById(R.id.drama_episode_title);
        episodeTitle = (MarqueeTextView) findViewById(R.id.episode_title);
        updateLine = findViewById(R.id.update_line);

        // subscribe view
        subscribeView = (SubscribleDramaView) findViewById(R.id.trace_esposide);
        subscribeView.setWithoutBg(R.drawable.bg_button_without_zhui_nogradient);
        subscribeView.setLeftDrawableRes(R.drawable.icon_play_trace_drama);
        subscribeView.setWithoutTextColor(R.color.black);
        subscribeView.setAlreadyBg(R.drawable.bg_button_already_zhui_player);
        // The subscribe button stays hidden until setSubscribeInfo shows it.
        subscribeView.setVisibility(GONE);
        subscribeView.setIsRegisterEventBus(false);
        subscribeView.setTextSize(15.0F);
        subscribeView.setBoldText();

        episodeTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        dramaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                // This reads dramaInfo and logProvider without null checks, so both must be set
                // before the label can be tapped.
                openDramaDetail(dramaInfo.getDramaInfo(), logProvider.getPage());
                if (titleListener != null) {
                    titleListener.onTitleClick();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Caps the drama name at the screen width minus 90dp.
        dramaLabel.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 90.0F));
        findViewById(R.id.episode_trace_info).setOnClickListener(traceClickListener);
        subscribeView.setSubscribleDramaClickCallback(new SubscribleDramaView.ClickCallback() {
            @Override
            public void onSubscribeClick() {
                if (titleListener != null) {
                    titleListener.onSubscribeClick();
                }
            }
        });

        subscribeView.setISubscribleDramaUbcProxy(new SubscribleDramaView.ISubscribleDramaUbcProxy() {
            @Override
            public void logClick(PageInfoProvider provider, String value, String eventId) {
                // The click is logged only when the drama, watch and video info are all present,
                // since each supplies one id.
                if (dramaInfo == null || dramaInfo.getDramaInfo() == null
                        || dramaInfo.getWatchInfo() == null || dramaInfo.getVideoInfo() == null) {
                    return;
                }

                LogEventBuilder.create(provider)
                        .asClick()
                        .withValue(value)
                        .withExtra(new LogParams()
                                .withDramaId(dramaInfo.getDramaInfo().getDramaId())
                                .withEpisodeId(dramaInfo.getWatchInfo().getEpisodeId())
                                .withVid(dramaInfo.getVideoInfo().getVid()))
                        .send(eventId);
            }
        });

        interactTag = (TextView) findViewById(R.id.drama_inter_tag);
        exclusiveTag = (TextView) findViewById(R.id.drama_single_tag);
        updateInfoView = (TextView) findViewById(R.id.drama_update_info);
    }

    private void openDramaDetail(final DramaDetail dramaInfo, String pre) {
        // With no drama or an empty command, nothing is launched and nothing is logged.
        if (dramaInfo == null || TextUtils.isEmpty(dramaInfo.getCmd())) {
            return;
        }

        Bundle bundle = new Bundle();
        // The current page name is passed to the launched page under "prepage".
        bundle.putString("prepage", pre);

        SchemeLauncher.launchSchemeWithExtras(getContext(), dramaInfo.getCmd(), bundle);

        // The launch has already happened; only the log needs the stored watch and video info,
        // while the drama id comes from the parameter.
        if (this.dramaInfo == null || this.dramaInfo.getWatchInfo() == null
                || this.dramaInfo.getVideoInfo() == null) {
            return;
        }
        LogEventBuilder.create(logProvider)
                .asClick()
                .withExtra(LogParams.create()
                        .withDramaId(dramaInfo.getDramaId())
                        .putField("fromcache", "default")
                        .withEpisodeId(this.dramaInfo.getWatchInfo().getEpisodeId())
                        .withVid(this.dramaInfo.getVideoInfo().getVid()))
                .withValue("drama_detail_btn")
                .send("1207");

    }

    public void setLogProvider(PageInfoProvider provider) {
        logProvider = provider;
        subscribeView.setLogProvider(logProvider);
    }

    public void setDrama(EpisodeDetail dramaInfo) {
        // A null episode is ignored and the previous contents stay on screen.
        if (dramaInfo == null) {
            return;
        }

        this.dramaInfo = dramaInfo;
        // updateTitle reads this.dramaInfo for the type check, so the field must be assigned
        // before this call.
        updateTitle(dramaInfo);
        episodeTitleView.setText(getEpisodeText());
        if (dramaInfo.getDramaInfo() != null) {
            dramaLabel.setText(dramaInfo.getDramaInfo().getTitle());
            setSubscribeInfo(dramaInfo.getDramaInfo().getSubscribeInfo());
        }

        updateUpdateInfo(this.dramaInfo);
    }

    /**
     * A watch type of 2 shows the stored episode's display title; any other type shows the watch
     * title. The type is read from this.dramaInfo, so setDrama must have run before an outside
     * call.
     */
    public void updateTitle(EpisodeDetail dramaInfo) {
        if (dramaInfo.getWatchInfo() == null || TextUtils.isEmpty(dramaInfo.getWatchInfo().getTitle())) {
            episodeTitle.setVisibility(GONE);
        } else {
            episodeTitle.setVisibility(VISIBLE);
            if (this.dramaInfo.getWatchInfo().getType() == 2) {
                episodeTitle.setText(this.dramaInfo.getDisplayTitle());
            } else {
                episodeTitle.setText(dramaInfo.getWatchInfo().getTitle());
            }
        }
    }

    public void setSubscribeInfo(SubscribeInfo info) {
        // Shown whatever info is passed, including null.
        subscribeView.setVisibility(VISIBLE);
        subscribeView.setDramaSubscribeInfo(info);
    }

    public void updateUpdateInfo(EpisodeDetail episodeDetail) {
        DramaDetail dramaDetail = episodeDetail.getDramaInfo();
        if (dramaDetail == null) {
            return;
        }
        List<DramaDetail.Label> lables = episodeDetail.getDramaInfo().getLabels();
        String updateInfo = dramaDetail.getUpdateTimeText();

        updateLine.setVisibility(GONE);
        // With no labels and no update text, the row is INVISIBLE rather than GONE, so it keeps
        // its height.
        if ((lables == null || lables.size() == 0) && TextUtils.isEmpty(updateInfo)) {
            findViewById(R.id.drama_update_layout).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.drama_update_layout).setVisibility(VISIBLE);
        }
        boolean hasLabel = false;
        if (lables != null && lables.size() > 0) {
            hasLabel = true;
        }
        if (TextUtils.isEmpty(updateInfo)) {
            updateLine.setVisibility(GONE);
            updateInfoView.setVisibility(GONE);
        } else {
            // The separator appears only when both labels and update text are shown.
            if (hasLabel) {
                updateLine.setVisibility(VISIBLE);
            }
            updateInfoView.setText(updateInfo);
            updateInfoView.setVisibility(VISIBLE);
        }

        // Both tags are reset first so tags from a previous episode do not linger.
        exclusiveTag.setVisibility(GONE);
        interactTag.setVisibility(GONE);

        if (lables == null) {
            return;
        }
        // Only the "exclusive" and "interact" ids show a tag, and other ids are ignored. If an id
        // repeats, the last label's name is the one displayed.
        for (DramaDetail.Label lable : lables) {
            if ("exclusive".equals(lable.getLabelId())) {
                exclusiveTag.setVisibility(VISIBLE);
                exclusiveTag.setText(lable.getLabelName());
            } else if ("interact".equals(lable.getLabelId())) {
                interactTag.setVisibility(VISIBLE);
                interactTag.setText(lable.getLabelName());
            }
        }
    }

    public void setIDramaDetailTitleProxy(TitleActionListener listener) {
        titleListener = listener;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Periphery videos with drama info use the periphery tab string. Otherwise the watch info's
     * order string is used, or "" when there is none.
     */
    private String getEpisodeText() {
        if (dramaInfo == null) {
            return "";
        }

        if (dramaInfo.getVideoType() == VideoType.PERIPHERY && dramaInfo.getDramaInfo() != null) {
            return dramaInfo.getDramaInfo().getPeripheryTabStr();
        }

        if (dramaInfo.getWatchInfo() != null) {
            return dramaInfo.getWatchInfo().getEpisodeOrderStr();
        }
        return "";
    }

    private OnClickListener traceClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            XrayTraceInstrument.enterViewOnClick(this, view);
            // Logging needs all three parts, but the listener below is notified either way.
            if (dramaInfo != null && dramaInfo.getDramaInfo() != null
                    && dramaInfo.getWatchInfo() != null && dramaInfo.getVideoInfo() != null) {
                LogEventBuilder.create(logProvider)
                        .asClick()
                        .withExtra(new LogParams()
                                .withDramaId(dramaInfo.getDramaInfo().getDramaId())
                                .withEpisodeId(dramaInfo.getWatchInfo().getEpisodeId())
                                .withVid(dramaInfo.getVideoInfo().getVid()))
                        .withValue("drama_info")
                        .send("1207");
            }
            if (titleListener != null) {
                titleListener.onEpisodeClick();
            }
            XrayTraceInstrument.exitViewOnClick();
        }
    };

    public interface TitleActionListener {
        void onTitleClick();

        void onEpisodeClick();

        void onSubscribeClick();
    }
}
