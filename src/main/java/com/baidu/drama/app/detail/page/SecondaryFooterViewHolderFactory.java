/*
 * Builds footer views for the secondary pager with the same colours, gravity and text size as the
 * primary footer. Its size is the other way round: 50 wide (via DisplayUtils.dip2px) and as tall
 * as its parent. The item's selected state picks between a load-more and a no-data string.
 */
package com.baidu.drama.app.detail.page;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.minivideo.widget.pager.AbstractPageHolder;
import com.baidu.minivideo.widget.pager.secondary.SelectableItem;
import com.baidu.minivideo.widget.pager.secondary.ViewCreator;
import com.baidu.minivideo.widget.pager.ViewType;
import com.baidu.mv.drama.R;

import java.util.List;

public class SecondaryFooterViewHolderFactory
        implements ViewCreator {

    @Override
    public AbstractPageHolder createView(ViewGroup parent) {
        // Each call wraps a fresh TextView built from the parent's context.
        return new SecondaryFooterHolder(new TextView(
                parent.getContext()));
    }

    private class SecondaryFooterHolder extends AbstractPageHolder {
        /**
         * Text view.
         */
        private TextView textView;
        /**
         * Instantiates a new Secondary footer holder.
         *
         * @param textView the text view
         */
        public SecondaryFooterHolder(TextView textView) {
            // The TextView serves as both the root view and the text target.
            super(textView);
            this.textView = textView;
            textView.setTextColor(Color.parseColor("#B2CCCCCC"));
            textView.setBackgroundColor(textView.getResources().getColor(R.color.app_common_bg_normal));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(13);
            // Width and height are swapped compared with the primary footer, so this footer sits
            // beside the content as a fixed-width column.
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(textView.getContext(),50),
                    ViewGroup.LayoutParams.MATCH_PARENT)
            );
        }

        @Override
        public void bindPage(int position, ViewType item) {
            String content = "";
            // Binding any item that is not a SelectableItem throws ClassCastException at this
            // cast.
            SelectableItem selectableItem = (SelectableItem) item;
            if (selectableItem.isSelected()) {
                content = textView.getResources().getString(R.string.secondary_load_more);
            } else {
                content = textView.getResources().getString(R.string.secondary_no_data);
            }
            textView.setText(content);
        }

        @Override
        public void bindPagePayload(int position, ViewType item, List<Object> payloads) {

        }
    }
}
