/*
 * Builds a bottom-anchored dialog that shows a vertical list of text options above a cancel
 * button. build() must run first, since it inflates the layout and creates the Dialog that
 * setTitle, setCancelable and setCanceledOnTouchOutside then use. addItem only records entries,
 * and show() turns them into views through populateItems before displaying. A tapped item reports
 * its 1-based position to its own listener, and then the dialog is dismissed.
 */
package com.pridatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    /**
     * Each constant carries a hex color string, and addItem always assigns Black.
     */
    public enum SheetItemColor {
        Black("#000000"), Red("#FF0000");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    protected Context context;
    protected Dialog dialog;
    protected TextView titleText;
    protected boolean hasTitle = false;
    protected TextView cancelText;
    protected ScrollView contentScroll;
    protected LinearLayout contentLayout;
    protected Display display;

    protected View titleLine;
    protected List<SheetItem> sheetItems;

    /**
     * Caches the default display so that build() can size the sheet to the screen width and
     * populateItems can cap its height.
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called before any setter or show(), because it creates dialog and the view fields
     * that they dereference; it returns this for chaining.
     */
    public ActionSheetDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_dialog, null);
        // A minimum width equal to the display width makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());
        contentScroll = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        titleLine = view.findViewById(R.id.txt_title_line);
        cancelText = (TextView) view.findViewById(R.id.txt_cancel);
        // Cancel only dismisses the dialog and calls no item listener; the trace enter/exit calls
        // bracket the handler.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                dialog.dismiss();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Left|bottom gravity with x and y at 0 pins the window to the bottom-left corner, so a
        // full-width sheet runs along the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);
        return this;
    }

    /**
     * Shows both the title text and its divider line; this is the only place where hasTitle
     * becomes true.
     */
    public ActionSheetDialog setTitle(String text) {
        hasTitle = true;
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(text);
        titleLine.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Creates the list on first use and keeps items in insertion order, with duplicates allowed;
     * no view exists until show() runs.
     */
    public ActionSheetDialog addItem(String name, OnItemClickListener listener) {
        if (sheetItems == null) {
            sheetItems = new ArrayList<SheetItem>();
        }
        sheetItems.add(new SheetItem(name, SheetItemColor.Black, listener));
        return this;
    }

    protected void populateItems() {
        if (sheetItems == null || sheetItems.size() <= 0) {
            return;
        }
        int size = sheetItems.size();
        // With many items, cap the list at half the screen height
        if (size >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
            params.height = display.getHeight() / 2;
            contentScroll.setLayoutParams(params);
        }
        // Positions are 1-based, so the first item reports 1 to onClick.
        int i = 1;
        for (SheetItem sheetItem : sheetItems) {
            String strItem = sheetItem.name;
            final OnItemClickListener listener = sheetItem.listener;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Copying i into a final local gives each listener its own position, so the third item
            // reports 3.
            final int index = i;
            View view = inflater.inflate(R.layout.view_actionsheet_item, null);
            TextView textView = (TextView) view.findViewById(R.id.itemText);
            textView.setText(strItem);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    // The item's listener runs before the dismissal, so each listener passed to
                    // addItem must be non-null.
                    listener.onClick(index);
                    dialog.dismiss();
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
            textView.setBackgroundResource(R.drawable.actionsheet_item_selector);
            contentLayout.addView(view);
            i++;
        }
    }

    /**
     * Item views are created from the recorded list only here, just before the dialog appears.
     */
    public void show() {
        populateItems();
        dialog.show();
    }

    /**
     * One entry's label, click listener and color, as recorded by addItem.
     */
    public class SheetItem {
        public String name;
        public OnItemClickListener listener;
        public SheetItemColor color;

        public SheetItem(String name, SheetItemColor color, OnItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public interface OnItemClickListener {
        /**
         * which is the 1-based position of the tapped item in insertion order.
         */
        void onClick(int which);
    }
}
