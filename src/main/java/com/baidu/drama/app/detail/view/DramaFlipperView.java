/*
 * Shows the bottom bar of a drama detail page: drama and episode titles, a scrolling subtitle, an
 * interactive tag and a subscribe button. bindDramaInfo fills these from a DramaDetail and keeps
 * that detail. setShowEpisodes reads the kept detail to swap the title between the episode title
 * and an episode-count text as the more-episodes icon expands or collapses. Taps on the title,
 * name, subtitle, icon or border all go to one FlipperViewListener callback.
 */
package com.baidu.drama.app.detail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.popular.view.SubscribleDramaView;
import com.baidu.drama.infrastructure.widget.MarqueeTextView;
import com.baidu.mv.drama.R;

public class DramaFlipperView extends RelativeLayout {
    private TextView interactiveTag;
    private TextView dramaTitleView;
    private MarqueeTextView episodeTitleMarquee;
    private TextView episodeNameView;
    private RotateImageView moreEpisodesIcon;
    private SubscribleDramaView subscribeView;
    private FlipperViewListener flipperListener;
    private RelativeLayout bottomContainer;
    private RelativeLayout clickBorder;

    private DramaDetail episodeInfo;

    public DramaFlipperView(Context context) {
        this(context, null);
    }

    public DramaFlipperView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DramaFlipperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_flipper, this);
        interactiveTag = findViewById(R.id.isHudong);
        dramaTitleView = findViewById(R.id.drama_episode_title);
        episodeTitleMarquee = findViewById(R.id.episode_title);
        episodeNameView = findViewById(R.id.episode_name);
        moreEpisodesIcon = findViewById(R.id.more_episodes);
        clickBorder = findViewById(R.id.click_border);
        bottomContainer = findViewById(R.id.land_bottom_container);
        subscribeView = findViewById(R.id.trace_esposide);
        // The subscribe button is restyled and kept hidden until bindDramaInfo has data. It is
        // also told not to register with the event bus, so its subscribe state arrives only
        // through bindDramaInfo and updateSubscribe.
        subscribeView.setWithoutBg(R.drawable.bg_button_without_zhui_nogradient);
        subscribeView.setWithoutTextColor(R.color.black);
        subscribeView.setVisibility(GONE);
        subscribeView.setIsRegisterEventBus(false);

        dramaTitleView.setOnClickListener(clickListener);
        episodeNameView.setOnClickListener(clickListener);
        moreEpisodesIcon.setOnClickListener(clickListener);
        episodeTitleMarquee.setOnClickListener(clickListener);
        clickBorder.setOnClickListener(clickListener);
        // MARQUEE ellipsizing lets a long subtitle scroll instead of being cut off.
        episodeTitleMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void bindDramaInfo(DramaDetail episode) {
        // A null detail leaves the previous content and the kept detail in place.
        if (episode == null) {
            return;
        }
        episodeInfo = episode;
        // An empty or null subtitle hides the marquee line instead of leaving a blank row.
        if (!TextUtils.isEmpty(episode.getEpisodeInfo().getSubtitle())) {
            episodeTitleMarquee.setVisibility(VISIBLE);
            episodeTitleMarquee.setText(episode.getEpisodeInfo().getSubtitle());
        } else {
            episodeTitleMarquee.setVisibility(GONE);
        }
        dramaTitleView.setText(episode.getEpisodeInfo().getTitle());
        // Type 2 marks an interactive drama
        if (episode.getDramaInfo().getType() == 2) {
            interactiveTag.setVisibility(VISIBLE);
        } else {
            interactiveTag.setVisibility(GONE);
        }
        episodeNameView.setText(episode.getDramaInfo().getName());
        // The subscribe button appears only after the first bind with a non-null detail.
        subscribeView.setVisibility(VISIBLE);
        subscribeView.setDramaSubscribeInfo(episode.getDramaInfo().getSubscribeInfo());
    }

    /**
     * Needs an earlier bindDramaInfo with non-null data, because updateTitle reads the kept
     * detail.
     */
    public void setShowEpisodes(boolean show) {
        moreEpisodesIcon.setExpanded(show);
        updateTitle(show);
    }

    @SuppressLint("StringFormatMatches")
    private void updateTitle(boolean show) {
        // The expanded state shows the total episode count through the episode_count format
        // string. The collapsed state restores the episode title and applies the same subtitle
        // rule as bindDramaInfo.
        if (show) {
            int count = episodeInfo.getDramaInfo().getEpisodeCount();
            dramaTitleView.setText(String.format(getContext().getResources().getString(R.string.episode_count), count));
            episodeTitleMarquee.setVisibility(GONE);
        } else {
            String dramaTitle = episodeInfo.getEpisodeInfo().getTitle();
            dramaTitleView.setText(dramaTitle);
            if (!TextUtils.isEmpty(episodeInfo.getEpisodeInfo().getSubtitle())) {
                episodeTitleMarquee.setVisibility(VISIBLE);
            } else {
                episodeTitleMarquee.setVisibility(GONE);
            }
        }
    }

    /**
     * One listener is shared by all five clickable views, so the callback cannot tell which one
     * was tapped; with no listener set, taps do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (flipperListener != null) {
                flipperListener.onFlipperClick();
            }

        }
    };

    public void setiFlipperViewListener(FlipperViewListener listener) {
        flipperListener = listener;
    }

    public void updateSubscribe(DramaDetail episode) {
        // Unlike bindDramaInfo, this refreshes only the subscribe state, and it does nothing when
        // the detail or its drama info is null.
        if (subscribeView != null && episode != null && episode.getDramaInfo() != null) {
            subscribeView.setDramaSubscribeInfo(episode.getDramaInfo().getSubscribeInfo());
        }
    }

    public interface FlipperViewListener {
        void onFlipperClick();
    }
}
