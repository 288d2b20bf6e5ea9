/*
 * A RecyclerView adapter for a single-choice list of danmaku text colors. Each row shows its label
 * in the item's own color inside a rounded outline of that color. The selected row shows a check
 * icon tinted to match. A tap logs the item text, then either selects the row, reporting the
 * parsed color, the text and the index and refreshing all rows, or clears the selection and
 * reports -1. The shared selectedPosition is the only cross-row state, and each row's highlight is
 * recomputed from it on every bind.
 */
package com.baidu.drama.app.detail.danmaku.dialog.view.choice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.danmaku.model.DanmakuText;
import com.baidu.drama.app.detail.danmaku.stats.DanmakuLogger;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import java.util.List;

public class ColorChoiceAdapter extends RecyclerView.Adapter {

    private PageInfoProvider appLog;
    private String dramaId;
    private String episodeId;
    private String sourceFrom;

    public static interface OnColorChoiceListener{
        /**
         * colorStr receives the item's text, not its color string; onSelectionCleared always
         * receives -1 from this adapter.
         */
        void onColorSelected(int color, String colorStr, int position);
        void onSelectionCleared(int position);
    }

    private List<DanmakuText> colors;
    private OnColorChoiceListener colorListener;
    /**
     * Index of the selected row, -1 for none; replaced by the constructor's value so a prior
     * choice is restored.
     */
    private int selectedPosition = -1;

    public ColorChoiceAdapter(List<DanmakuText> colors, OnColorChoiceListener listener, int selectedPosition, PageInfoProvider appLog, String dramaId, String episodeId, String sourceFrom) {
        this.colors = colors;
        this.colorListener = listener;
        this.selectedPosition = selectedPosition;
        this.appLog = appLog;
        this.dramaId = dramaId;
        this.episodeId = episodeId;
        this.sourceFrom = sourceFrom;
    }


    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_color_choice_item, viewGroup, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ColorViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (colors != null && colors.size() > 0) {
            return colors.size();
        }
        return 0;
    }

    public void bindViewHolder(final ColorViewHolder holder, final int position) {
        if (colors != null && colors.size() > 0) {
            final DanmakuText danmakuText =  colors.get(position);
            // getColor must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB;
            // anything else throws while binding this row.
            holder.mColor = Color.parseColor(danmakuText.getColor());
            holder.text = danmakuText.getText();
            holder.nameView.setText(danmakuText.getText());
            holder.nameView.setTextColor(holder.mColor);

            // A fresh outline is built on each bind with a 2dp corner radius and a 1dp stroke in
            // the item color, so the border always matches the recycled row's current color.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DisplayUtils.dip2px(holder.context, 2.0F));
            bg.setStroke(DisplayUtils.dip2px(holder.context, 1.0F), holder.mColor);
            holder.bgView.setBackgroundDrawable(bg);

            // false means highlight here, because the parameter is named remove; rows other than
            // selectedPosition are cleared.
            if(position == selectedPosition){
                setItemSelected(holder, false);
            }else{
                setItemSelected(holder, true);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DanmakuLogger.logColorClick(appLog, dramaId, episodeId, sourceFrom, holder.text);

                    // holder.selected reflects the current highlight, so taps alternate between
                    // selecting and clearing the same row.
                    if(!holder.selected){
                        setItemSelected(holder, false);
                        /*
                            选中UI状态，做一个标记
                         */
                        selectedPosition = position;
                        colorListener.onColorSelected(holder.mColor, holder.text, selectedPosition);
                        // Rebinding all rows removes the check from the previously selected row;
                        // e.g. with 1 selected, tapping 3 highlights 3 and clears 1.
                        notifyDataSetChanged();
                    }else{
                        setItemSelected(holder, true);
                        selectedPosition = -1;
                        colorListener.onSelectionCleared(selectedPosition);
                    }
                }
            });
        }

    }

    /**
     * remove=true hides the check icon and clears its background color; false shows the
     * color_choose icon tinted to the item color.
     */
    private void setItemSelected(ColorViewHolder holder, boolean remove){
        if(remove){
            holder.layout.setBackgroundResource(0);
            holder.selectedIcon.setBackgroundColor(0);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.selected = false;
        }else{
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource; SRC_ATOP paints the color only over the
            // icon's opaque pixels.
            Drawable img = holder.context.getResources().getDrawable(R.drawable.color_choose).mutate();
            img.setColorFilter(holder.mColor, PorterDuff.Mode.SRC_ATOP);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setImageDrawable(img);
            holder.selected = true;
        }
    }


    /**
     * Caches the row views plus the bound color, text and selection flag used by the click
     * listener.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private TextView nameView;
        private ImageView selectedIcon, bgView;
        private RelativeLayout layout;
        private int mColor;
        private String text;
        private boolean selected = false;

        public ColorViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            layout = (RelativeLayout) itemView.findViewById(R.id.color_layout);
            nameView = (TextView) itemView.findViewById(R.id.color_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.color_selected);
            bgView = (ImageView) itemView.findViewById(R.id.color_bg);
        }
    }
}
