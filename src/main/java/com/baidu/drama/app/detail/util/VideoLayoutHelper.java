/*
 * Sizes and positions the video cover and player view inside their ConstraintLayout parent from
 * the video's height-to-width ratio and the screen's. It picks one of three layouts, fit to width,
 * fill with a bottom offset, or crop, applies it through a cloned ConstraintSet and sets a
 * matching scaling mode on the player config. The constraints target the video_cover,
 * quick_video_view and video_crop_bottom views.
 */
package com.baidu.drama.app.detail.util;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.config2.VideoCropConfig;
import com.baidu.drama.infrastructure.utils.DeviceVersionUtils;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.minivideo.player.controller.PlayerConfig;
import com.baidu.minivideo.player.foundation.QuickVideoView;
import com.baidu.mv.drama.R;

/**
 * VideoView维度计算helper
 */
public class VideoLayoutHelper {

    /**
     * Both constants are computed once when the class loads, so later changes to the dimension or
     * crop config are not seen.
     */
    public static final int bottomOffset = Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.video_view_offset_bottom);
    public static final float maxRatio = VideoCropConfig.getScreenRatioThreshold();
    public static void layoutVideo(float videoRatio, float videoRatioThreshold, QuickVideoView videoView) {
        layoutVideoWithOffset(videoRatio, videoRatioThreshold, bottomOffset, videoView);
    }

    /**
     * Ratios are height divided by width, as the fit branch sets height to videoRatio times screen
     * width.
     */
    public static void layoutVideoWithOffset(float videoRatio, float videoRatioThreshold, int offset, QuickVideoView videoView) {
        float screenWidth = DisplayUtils.getScreenWidth(Application.getInstance());
        float screenHeight = DisplayUtils.getScreenHeight(Application.getInstance());

        // Fullscreen handling applies only on the special device models, and only when the screen
        // ratio is below maxRatio.
        boolean isfullScreen = false;
        if (DeviceVersionUtils.isSpecialHuaweiModel()) {
            isfullScreen = screenHeight / screenWidth < maxRatio;
        }

        // 屏幕的高宽比
        float screenRatio = screenHeight / screenWidth;
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout rootLayout = (ConstraintLayout) videoView.getParent();
        constraintSet.clone(rootLayout);

        // Tall screens bottom-align both views and show the crop strip; otherwise views are
        // centred, the strip hidden and the offset set to 0, so later branches compare against the
        // full screen height.
        if (screenRatio > maxRatio) {
            constraintSet.setVerticalBias(R.id.video_cover, 1f);
            constraintSet.setVerticalBias(R.id.quick_video_view, 1f);
            constraintSet.setVisibility(R.id.video_crop_bottom, View.VISIBLE);
        } else {
            constraintSet.setVerticalBias(R.id.video_cover, 0.5f);
            constraintSet.setVerticalBias(R.id.quick_video_view, 0.5f);
            constraintSet.setVisibility(R.id.video_crop_bottom, View.GONE);
            offset = 0;
        }

        // Example with offset 0 on a 1080x2340 screen: a video of ratio 0.5625 at or below the
        // threshold gets a 1080x607 cover and mode 2.
        if (videoRatio <= videoRatioThreshold) {
            // fit center
            constraintSet.constrainWidth(R.id.video_cover, (int) screenWidth);
            constraintSet.constrainHeight(R.id.video_cover, (int) (videoRatio * screenWidth));
            constraintSet.applyTo(rootLayout);
            setPlayerType(2, videoView);
        } else if (videoRatio >= (screenHeight - offset) / screenWidth) {
            // 做fillcenter效果
            if (isfullScreen) {
                // 全面屏手机，做FIT_HEIGHT效果
                constraintSet.constrainWidth(R.id.video_cover, (int) (screenHeight / videoRatio));
                constraintSet.constrainHeight(R.id.video_cover, (int) screenHeight);
                constraintSet.applyTo(rootLayout);
                setPlayerType(2, videoView);
            } else {
                // Video at least as tall as the area above the offset: its height follows screen
                // width, e.g. ratio 2.0 on a 1080-wide screen gives 2160, lifted by the bottom
                // margin.
                int jcHeight = (int) (videoRatio * screenWidth);
                constraintSet.constrainHeight(R.id.video_cover, jcHeight);
                constraintSet.setMargin(R.id.video_cover, ConstraintSet.BOTTOM, offset);

                constraintSet.constrainHeight(R.id.quick_video_view, jcHeight);
                constraintSet.setMargin(R.id.quick_video_view, ConstraintSet.BOTTOM, offset);

                constraintSet.applyTo(rootLayout);
                setPlayerType(0, videoView);
            }
        } else {
            // 做crop效果
            int cropWidth = (int) (screenHeight / videoRatio);
            // Shorter video: the fullscreen path uses cropWidth, screen height over the ratio, as
            // the cover width; the normal path gives both views full screen width and the bottom
            // margin.
            if (isfullScreen) {
                constraintSet.constrainWidth(R.id.video_cover, cropWidth);
                constraintSet.constrainHeight(R.id.video_cover, (int) screenHeight);
                constraintSet.applyTo(rootLayout);
                setPlayerType(2, videoView);
            } else {
                int fullWidth = (int) screenWidth;
                constraintSet.constrainWidth(R.id.video_cover, fullWidth);
                constraintSet.setMargin(R.id.video_cover, ConstraintSet.BOTTOM, offset);
                constraintSet.setMargin(R.id.quick_video_view, ConstraintSet.BOTTOM, offset);
                constraintSet.constrainWidth(R.id.quick_video_view, fullWidth);
                constraintSet.applyTo(rootLayout);
                setPlayerType(0, videoView);
            }
        }

    }

    /**
     * Reuses the view's existing config when present, creating one only if none is set, then
     * writes it back with the new scaling mode.
     */
    private static void setPlayerType(int type, QuickVideoView videoView) {
        PlayerConfig playerConfig = videoView.getPlayerConfig();
        if (playerConfig == null) {
            playerConfig = new PlayerConfig();
        }
        playerConfig.scalingMode = type;
        videoView.setPlayerConfig(playerConfig);
    }
}
