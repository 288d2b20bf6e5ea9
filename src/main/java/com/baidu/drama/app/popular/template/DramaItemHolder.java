/*
 * Binds one drama episode into a horizontally scrolling card. The constructor sizes the poster and
 * bottom background from the screen width. bind fills the type label, loads the vertical poster,
 * and passes the episode-order text to bindWatchHistory with selected false. A caller can call
 * bindWatchHistory again with selected true to mark the watched episode. setLogProver has to run
 * before a poster load succeeds, because the image callback reads logProvider directly.
 */
package com.baidu.drama.app.popular.template;

import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.image.ImageCallback;
import com.baidu.mv.drama.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import common.utils.DisplayUtils;

public class DramaItemHolder extends BaseViewHolder<DramaEpisode> {

    private SimpleDraweeView imageView;
    private TextView episodeLabelView;
    private WatchHistoryTextView episodeOrderView;
    private View bottomBgView;
    private PageInfoProvider logProvider;

    public DramaItemHolder(View view) {
        super(view);

        imageView = view.findViewById(R.id.tpl_hscroll_img);
        episodeOrderView = view.findViewById(R.id.episode_order);
        episodeLabelView = view.findViewById(R.id.episode_label);
        bottomBgView = view.findViewById(R.id.tpl_bottom_bg);

        // Three cards share the screen width minus 50dp, and each poster keeps a 3:4 ratio; e.g. a
        // 1080px screen at density 3 gives (1080-150)/3 = 310px wide and 310*4/3 = 413px tall,
        // with integer division truncating.
        int viewWith = DisplayUtils.getScreenWidth(view.getContext()) - DisplayUtils.dip2px(view.getContext(), 50.0F);
        int w = viewWith / 3;
        int h = w * 4 / 3;
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        // When the view has no layout params, its size is left unchanged.
        if (imageParams != null) {
            imageParams.width = w;
            imageParams.height = h;
            imageView.setLayoutParams(imageParams);
        }
        // Only the bottom background's width is matched to the poster; its height stays as laid
        // out.
        ViewGroup.LayoutParams bottomParams = bottomBgView.getLayoutParams();
        if (bottomParams != null) {
            bottomParams.width = w;
            bottomBgView.setLayoutParams(bottomParams);
        }
    }

    @Override
    public void bind(DramaEpisode data, int position) {
        // INVISIBLE keeps the label's space in the layout, so a card without a type string does
        // not shift its other views.
        if (!TextUtils.isEmpty(data.getTypeStr())) {
            episodeLabelView.setVisibility(View.VISIBLE);
            episodeLabelView.setText(data.getTypeStr());
        } else {
            episodeLabelView.setVisibility(View.INVISIBLE);
        }
        episodeOrderView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        // The poster is requested at 108x144dp, the same 3:4 ratio as the view; load failures are
        // ignored, and a successful set ends the hot-slot timing for the provider's subpage.
        DraweeImageLoader.with(getContext()).load(data.getPosterVertical())
                .resizeDip(108, 144)
                .setControllerListener(new ImageCallback<ImageInfo>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onImageSet(ImageInfo imageInfo, Animatable anim) {
                        PopularUbcLogger.endHotSlot(logProvider.getSubpage());
                    }
                })
                .into(imageView);
        // Binding always starts unselected; a template's onBind may re-apply the highlight with
        // selected true when the holder is a DramaItemHolder showing the watched episode.
        bindWatchHistory(data, false);
    }

    /**
     * Null data is ignored, so callers can pass an unbound item without checking.
     */
    public void bindWatchHistory(DramaEpisode data, boolean selected) {
        if (data == null) {
            return;
        }
        episodeOrderView.setWatchInfo(data.getEpisodeOrderStr(), selected);
    }

    /**
     * Stores the provider read when the poster load succeeds; it is not read before an image is
     * set.
     */
    public void setLogProver(PageInfoProvider log) {
        logProvider = log;
    }
}
