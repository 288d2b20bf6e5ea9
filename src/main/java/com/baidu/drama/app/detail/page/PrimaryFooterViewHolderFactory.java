/*
 * Builds footer holders for the primary pager. Each holder is one centred TextView that is as wide
 * as its parent and 50 tall (converted by DisplayUtils.dip2px). Its text is a load-more string
 * when the bound item is selected and a no-data string otherwise.
 */
package com.baidu.drama.app.detail.page;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.minivideo.widget.pager.secondary.FooterHolder;
import com.baidu.minivideo.widget.pager.secondary.HolderCreator;
import com.baidu.minivideo.widget.pager.secondary.SelectableItem;
import com.baidu.minivideo.widget.pager.ViewType;
import com.baidu.mv.drama.R;

public class PrimaryFooterViewHolderFactory
        implements HolderCreator {
    @Override
    public FooterHolder createHolder(ViewGroup parent) {
        // A new TextView is made on each call from the parent's context, so resource lookups in
        // the holder use that context.
        return new PrimaryFooterHolder(new TextView(
                parent.getContext()));
    }

    private class PrimaryFooterHolder
            extends FooterHolder {
        /**
         * Text view.
         */
        private TextView textView;
        /**
         * Instantiates a new Primary footer holder.
         *
         * @param textView the text view
         */
        PrimaryFooterHolder(TextView textView) {
            // The TextView is both the holder's root view and the target of the text, so styling
            // it here styles the whole footer.
            super(textView);
            this.textView = textView;
            textView.setTextColor(Color.parseColor("#B2CCCCCC"));
            textView.setBackgroundColor(textView.getResources().getColor(R.color.app_common_bg_normal));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(13);
            // Full width and a fixed height make the footer a row under the pager content. The
            // secondary footer swaps these two sizes.
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(textView.getContext(),50))
            );
        }

        @Override
        public void bindPage(int position, ViewType item) {
            String content = "";
            // The cast requires every item bound to this footer to be a SelectableItem. Any other
            // ViewType throws ClassCastException here.
            SelectableItem selectableItem = (SelectableItem) item;
            // The item's selected state is the only thing that picks the text.
            if (selectableItem.isSelected()) {
                content = textView.getResources().getString(R.string.primary_load_more);
            } else {
                content = textView.getResources().getString(R.string.primary_no_data);
            }
            textView.setText(content);
        }
    }
}
