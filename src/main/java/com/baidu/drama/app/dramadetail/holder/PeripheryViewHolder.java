/*
 * Renders one related-content tile with a poster, an optional type label and a title. The
 * constructor fixes the poster at a third of the screen width less 30dp, with a 3:4 shape. bind
 * reuses that size as the decode size.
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
 * 周边内容的 ViewHolder
 */

public class PeripheryViewHolder extends BaseViewHolder<DramaEpisode> {

    private SimpleDraweeView imageView;

    private TextView titleView;

    private TextView labelView;

    private int imageWidth;

    private int imageHeight;

    public PeripheryViewHolder(View itemView) {
        super(itemView);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.periphery_img);
        labelView = (TextView) itemView.findViewById(R.id.periphery_label);
        titleView = (TextView) itemView.findViewById(R.id.periphery_title);

        // For a 1080px screen at density 3 this gives (1080 - 90) / 3 = 330 wide and 330 * 4 / 3 =
        // 440 high. If the view has no layout params it keeps its XML size, while bind still
        // decodes at 330 × 440.
        imageWidth = (DisplayUtils.getScreenWidth(itemView.getContext())
                - DisplayUtils.dip2px(itemView.getContext(), 30)) / 3;
        imageHeight = imageWidth * 4 / 3;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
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
            // INVISIBLE, not GONE, so the label still takes its space in the layout.
            labelView.setVisibility(View.INVISIBLE);
        }
        // Forced visible on every bind, and the title is replaced, so nothing from a recycled item
        // remains.
        imageView.setVisibility(View.VISIBLE);
        titleView.setText(model.getTitle());

        DraweeImageLoader.with(itemView.getContext())
                .resize(imageWidth, imageHeight)
                .load(model.getPosterVertical())
                .into(imageView);
    }
}
