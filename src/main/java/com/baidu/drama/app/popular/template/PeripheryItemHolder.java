/*
 * Binds one periphery episode card: a vertical poster with a title below. The constructor sizes
 * the poster and the title width from the screen. bind loads the poster and sets the title. The
 * template supplies the log provider through setLogProvider when the holder is created. A
 * successful poster load ends the hot-slot timing for the provider's subpage, and this step is
 * skipped if no provider was set.
 */
package com.baidu.drama.app.popular.template;

import android.graphics.drawable.Animatable;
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

public class PeripheryItemHolder extends BaseViewHolder<DramaEpisode> {

    private SimpleDraweeView imageView;
    private TextView titleView;
    private PageInfoProvider logProvider;

    public PeripheryItemHolder(View view) {
        super(view);

        imageView = view.findViewById(R.id.tpl_hscroll_img);
        titleView = view.findViewById(R.id.periphery_title);

        // Card geometry is the screen width minus 50dp, split into three, with a poster height of
        // 4/3 of its width; e.g. 720px at density 2 gives (720-100)/3 = 206px by 206*4/3 = 274px.
        int viewWith = DisplayUtils.getScreenWidth(view.getContext()) - DisplayUtils.dip2px(view.getContext(), 50.0F);
        int w = viewWith / 3;
        int h = w * 4 / 3;
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        if (imageParams != null) {
            imageParams.width = w;
            imageParams.height = h;
            imageView.setLayoutParams(imageParams);
        }
        // The title gets the poster's width, so its text is laid out within the card's column.
        ViewGroup.LayoutParams txtParams = titleView.getLayoutParams();
        if (txtParams != null) {
            txtParams.width = w;
            titleView.setLayoutParams(txtParams);
        }
    }

    @Override
    public void bind(DramaEpisode data, int position) {
        imageView.setVisibility(View.VISIBLE);
        // The poster is requested at 108x144dp to match the 3:4 card; load failures are ignored.
        DraweeImageLoader.with(getContext()).load(data.getPosterVertical())
                .resizeDip(108, 144)
                .setControllerListener(new ImageCallback<ImageInfo>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onImageSet(ImageInfo imageInfo, Animatable anim) {
                        // The null check lets the holder bind even when it was created without a
                        // provider.
                        if (logProvider != null) {
                            PopularUbcLogger.endHotSlot(logProvider.getSubpage());
                        }
                    }
                })
                .into(imageView);
        // A null title shows as empty text.
        titleView.setText(data.getTitle());
    }

    /**
     * Called by the periphery template's adapter listener at holder creation, before any bind.
     */
    public void setLogProvider(PageInfoProvider provider) {
        logProvider = provider;
    }
}
