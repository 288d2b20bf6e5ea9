/*
 * Binds one episode card in a panel: its cover image, type and order labels, and a play/pause
 * badge shown only on the card for the controller's last episode. Tapping the badge flips its icon
 * at once, logs a play/pause click and registers pager params with the secondary action linkage; a
 * double tap does the same but is logged as a double click. Playback state is read from
 * getDetailController() rather than held here, and each bind also reports a series-show event for
 * the card's index.
 */
package com.baidu.drama.app.detail.view.selector;

import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.config.DetailConfig;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.PlayerStatus;
import com.baidu.drama.app.detail.log.VideoLogReporter;
import com.baidu.drama.infrastructure.adapter.listener.GestureHelper;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.minivideo.widget.pager.PagerController;
import com.baidu.mv.drama.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class EpisodeCardViewHolder extends DetailItemHolder<EpisodeDetail> {

    /**
     * Cover decode size in pixels, from 100 by 133 dp; on a 3x density screen that is about 300 by
     * 399.
     */
    private int width;
    private int height;

    private SimpleDraweeView coverView;
    private TextView hudongView;
    private ImageView statusView;
    private TextView orderView;
    private View borderView;

    public EpisodeCardViewHolder(View itemView) {
        super(itemView);
        width = DisplayUtils.dip2px(Application.getInstance(), 100.0F);
        height = DisplayUtils.dip2px(Application.getInstance(), 133.0F);

        coverView = (SimpleDraweeView) findViewById(R.id.episode_cover);
        hudongView = (TextView) findViewById(R.id.right_top_hudong);
        statusView = (ImageView) findViewById(R.id.player_status);
        orderView = (TextView) findViewById(R.id.episode_order);
        borderView = findViewById(R.id.episode_card_border);

        // A single tap toggles playback as a plain click and a double tap as a double click; the
        // last listener slot is left null.
        GestureHelper.attach(statusView, new GestureHelper.SingleTapListener() {
            @Override
            public void onSingleTap(View view) {
                togglePlayback(false);
            }
        }, new GestureHelper.DoubleTapListener() {
            @Override
            public void onDoubleTap(View view, MotionEvent e) {
                togglePlayback(true);
            }
        }, null);
    }

    @Override
    public void bind(EpisodeDetail item, int index) {
        // bind expects getWatchInfo() to be non-null. An empty cover URL skips the load and clears the cover.
        if (!TextUtils.isEmpty(item.getWatchInfo().getPosterHorizontal())) {
            DraweeImageLoader.with(getContext()).load(item.getWatchInfo().getPosterHorizontal())
                    .resize(width, height)
                    .into(coverView);
        } else {
            coverView.setImageURI((Uri) null);
        }

        if (!TextUtils.isEmpty(item.getWatchInfo().getTypeStr())) {
            hudongView.setVisibility(View.VISIBLE);
            hudongView.setText(item.getWatchInfo().getTypeStr());
        } else {
            hudongView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getWatchInfo().getEpisodeOrderStr())) {
            orderView.setVisibility(View.VISIBLE);
            orderView.setText(item.getWatchInfo().getEpisodeOrderStr());
        } else {
            orderView.setVisibility(View.GONE);
        }

        // Only the card whose episode id matches the last episode id gets the border and badge;
        // TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(getDetailController().getLastEpisodeId(), item.getWatchInfo().getEpisodeId())) {
            borderView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
        } else {
            borderView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }

        // The icon follows the controller's player status even while the badge is hidden.
        updatePlayerIcon(getDetailController().getPlayerStatus());

        // Reports this card as shown at its adapter index, with panel as the source.
        VideoLogReporter.reportSeriesShow(item, getLogProvider(), index, "panel",
                getDetailController().isFirstJump(), "");
    }

    private void togglePlayback(boolean doubleClick) {
        // Reads the status from the play record, not the controller status used in bind. PLAYING
        // reports true and sets PAUSE, which draws icon_play; any other status reports false and
        // draws icon_pause.
        if (getDetailController().getPlayRecord().getPlayerStatus() == PlayerStatus.PLAYING) {
            VideoLogReporter.reportPlayPauseClick(getLogProvider(), "panel", true, doubleClick);
            updatePlayerIcon(PlayerStatus.PAUSE);
        } else {
            VideoLogReporter.reportPlayPauseClick(getLogProvider(), "panel", false, doubleClick);
            updatePlayerIcon(PlayerStatus.PLAYING);
        }
        // Fresh pager params are created on each tap and handed to the linkage after logging.
        PagerController.ItemInfo itemInfo = DetailConfig.createPagerParams();
        getSecondaryActionLinkage().addItemListener(itemInfo);
    }

    private void updatePlayerIcon(PlayerStatus status) {
        // The pause icon shows only for PLAYING; every other status, null included, shows the play
        // icon.
        if (status == PlayerStatus.PLAYING) {
            statusView.setImageResource(R.drawable.icon_pause);
        } else {
            statusView.setImageResource(R.drawable.icon_play);
        }
    }
}
