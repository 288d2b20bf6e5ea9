/*
 * Shows an episode's horizontal poster in a list row. The constructor fixes the row height once,
 * from the screen width less two 15dp margins at a 0.5625 height-to-width ratio. bind then loads
 * the poster at that height or clears the image.
 */
package com.baidu.drama.app.dramadetail.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 横版选集图片的 ViewHolder
 */

public class BigImageEpisodeViewHolder extends BaseViewHolder<DramaEpisode> {

    /**
     * 高宽比
     */
    private static Double ASPECT_RATIO = 0.5625;

    /**
     * Computed width used only to derive mHeight; it is never applied to the view.
     */
    private int mWidth;

    private int mHeight;

    private SimpleDraweeView imageView;

    public BigImageEpisodeViewHolder(View itemView) {
        super(itemView);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.video_img);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams != null) {
            // Screen width minus twice the margin_15dp dimension. With a 1080px screen and a 45px
            // margin, mWidth is 990 and mHeight is (int)(990 × 0.5625) = 556, truncated.
            mWidth = net.lucode.hackware.magicindicator.buildins.UIUtil.getScreenWidth(Application.getInstance()) - Application.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_15dp)*2;
            mHeight = (int) (mWidth * ASPECT_RATIO);
            // Only the height is overridden; the width stays as set in the layout XML.
            layoutParams.height = mHeight;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void bind(DramaEpisode model, int position) {
        if (!TextUtils.isEmpty(model.getPosterHorizontal())) {
            DraweeImageLoader.with(itemView.getContext())
                    .resize(DisplayUtils.getScreenWidth(itemView.getContext()), mHeight)
                    .load(model.getPosterHorizontal())
                    .into(imageView);
        } else {
            // An empty or null poster URL clears the image, so a recycled row does not keep the
            // previous episode's poster.
            imageView.setImageURI((Uri) null);
        }
    }
}
