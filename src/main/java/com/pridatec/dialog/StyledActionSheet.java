/*
 * Extends ActionSheetDialog with rows that can each carry their own text size, colours and
 * gravity. addItem collects StyledSheetItem entries in a list that is created on first use.
 * populateItems overrides the base method: it inflates one row per entry, fixes the scroll area's
 * height at half the display once there are seven or more rows, and wires each row to report its
 * position and then dismiss the dialog. The two getters hand out inherited text fields for direct
 * restyling.
 */
package com.pridatec.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.List;

public class StyledActionSheet extends ActionSheetDialog {
    /**
     * Null until the first addItem; populateItems returns early when it is null or empty.
     */
    protected List<StyledSheetItem> items;

    public StyledActionSheet(Context context) {
        super(context);
    }

    public TextView getTitleView() {
        return titleText;
    }

    public TextView getSubtitleView() {
        // Returns the inherited cancelText field.
        return cancelText;
    }

    public StyledActionSheet addItem(String strItem, SheetItemStyle style, OnItemClickListener listener) {
        if (items == null) {
            items = new ArrayList<StyledSheetItem>();
        }
        // Every item is given SheetItemColor.Black; its look comes from style instead, and a null
        // style leaves the row's defaults untouched.
        items.add(new StyledSheetItem(strItem, SheetItemColor.Black, style, listener));
        return this;
    }

    /**
     * Zero in any field means unset. populateItems applies a field only when it is nonzero, so a
     * value of 0 leaves the row's own setting in place.
     */
    public static class SheetItemStyle {
        private float textSize;
        private int backgroundColor;
        private int gravity;
        private int textColor;

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        /**
         * Applied in scaled pixels (sp).
         */
        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }
    }

    public class StyledSheetItem extends SheetItem {
        SheetItemStyle style;

        public StyledSheetItem(String name, SheetItemColor color, SheetItemStyle style, OnItemClickListener listener) {
            super(name, color, listener);
            this.style = style;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void populateItems() {
        if (items == null || items.size() <= 0) {
            return;
        }

        int size = items.size();

        // 添加条目过多的时候控制高度
        if (size >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
            params.height = display.getHeight() / 2;
            contentScroll.setLayoutParams(params);
        }

        // The counter starts at 1, so the index handed to onClick is 1-based: the first row
        // reports 1.
        for (int i = 1; i <= size; i++) {
            SheetItem sheetItem = items.get(i - 1);

            String strItem = sheetItem.name;
            final OnItemClickListener listener = sheetItem.listener;

            View v = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_item, null);
            TextView textView = (TextView) v.findViewById(R.id.itemText);
            textView.setText(strItem);

            // items is declared as a list of StyledSheetItem, so this cast matches its element
            // type.
            final StyledSheetItem styledItem = (StyledSheetItem) sheetItem;
            // Every row gets these drawables first, so a style's backgroundColor below replaces
            // them.
            if (hasTitle) {
                textView.setBackgroundResource(R.drawable.actionsheet_item_selector);
            } else {
                // Without a title, the first row takes the gray top-corners background and every
                // later row the selector; with a title, all rows use the selector.
                if (i == 1) {
                    textView.setBackgroundResource(R.drawable.bg_gray_with_top_corners);
                } else {
                    textView.setBackgroundResource(R.drawable.actionsheet_item_selector);
                }
            }
            if (styledItem.style != null) {
                SheetItemStyle style = styledItem.style;
                // 0 means unset; otherwise the value is taken as sp, so 16f gives 16sp.
                if (style.textSize != 0.0f) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
                }
                if (style.backgroundColor != 0) {
                    textView.setBackgroundColor(style.backgroundColor);
                }
                if (style.textColor != 0) {
                    textView.setTextColor(style.textColor);
                }

                if (style.gravity != 0) {
                    textView.setGravity(style.gravity);
                }
            }

            // The anonymous listener can only capture a final local, so this copy fixes the row's
            // 1-based position for its click.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    // listener is called without a null check, and it runs before the dialog is
                    // dismissed.
                    listener.onClick(index);
                    dialog.dismiss();
                    XrayTraceInstrument.exitViewOnClick();
                }
            });

            contentLayout.addView(v);
        } // end of for
    }

}
