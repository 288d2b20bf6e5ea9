/*
 * Renders one vertical episode tile. The constructor sizes the image to a third of the screen
 * width less 30dp, with a 3:4 width-to-height shape. bind fills the type label, the order text and
 * the vertical poster, decoding the poster at the same size.
 */
package com.baidu.drama.app.dramadetail.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 竖版选集图片的 ViewHolder
 */

public class EpisodeViewHolder extends BaseViewHolder<DramaEpisode> {

    private SimpleDraweeView imageView;

    private TextView orderView;

    private TextView labelView;

    private int imageWidth;

    private int imageHeight;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.episode_img);
        orderView = (TextView) itemView.findViewById(R.id.episode_order);
        labelView = (TextView) itemView.findViewById(R.id.episode_label);

        // With a 1080px screen at density 3, 30dp is 90px, so imageWidth is (1080 - 90) / 3 = 330
        // and imageHeight is 330 * 4 / 3 = 440. Multiplying before dividing avoids losing the
        // fraction early.
        imageWidth = (DisplayUtils.getScreenWidth(itemView.getContext())
                - DisplayUtils.dip2px(itemView.getContext(), 30)) / 3;
        imageHeight = imageWidth * 4 / 3;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Without layout params the view keeps its XML size, but the decode size in bind
        // still uses these values.
        if (layoutParams != null) {
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void bind(DramaEpisode model, int position) {
        if (!TextUtils.isEmpty(model.getTypeStr())) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(model.getTypeStr());
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout when there is no
            // type text.
            labelView.setVisibility(View.INVISIBLE);
        }

        // Both views are set visible on every bind, undoing any hiding left from a previous use of
        // this holder.
        orderView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        orderView.setText(model.getEpisodeOrderStr());

        // Decodes at the tile's own size; a null or empty vertical poster is passed to the loader
        // as is.
        DraweeImageLoader.with(itemView.getContext())
                .resize(imageWidth, imageHeight)
                .load(model.getPosterVertical())
                .into(imageView);
    }
}
