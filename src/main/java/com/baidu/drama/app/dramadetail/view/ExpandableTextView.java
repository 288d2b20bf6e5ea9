/*
 * Shows a text block cut to a set number of lines, with a toggle that switches between the cut
 * text and the full text. Text can be set before the view is laid out: setText stores it and
 * returns while the content width is zero, and a one-shot global layout listener replays it once a
 * width exists. When measuring finds more than maxLines lines, setText builds both the collapsed
 * string and a spannable full string whose trailing span reserves room for the toggle.
 * toggleExpand then swaps between these two strings.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 简介收起/展开控件
 */

public class ExpandableTextView extends RelativeLayout {

    private TextView contentView;
    private TextView expandView;
    // 原始完整的文本，如果过长可能会被处理
    private String fullText;
    // 收起后的文本
    private String collapsedText;
    //展开后显示的文本
    SpannableString spannableText;
    /**
     * True when the content shows its whole text, either because the user expanded it or because
     * no cutting was needed.
     */
    private boolean expanded;
    // 默认最大显示行数
    private int maxLines = 2;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_expandable_text, this);
        contentView = (TextView) findViewById(R.id.tv_content);
        expandView = (TextView) findViewById(R.id.v_expansion);

        contentView.setMaxLines(Integer.MAX_VALUE);
        // Layout passes can fire before the content has a width. The listener ignores those passes
        // and unregisters only after the first one with a real width, so the stored text is
        // measured here exactly once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (contentView.getWidth() == 0) {
                            return;
                        }

                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setText(fullText);
                    }

                });

        expandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                toggleExpand();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        expandView.setVisibility(View.GONE);
    }

    /**
     * Uses the collapsedText and spannableText built by the last overflowing setText. The toggle
     * is visible only in that case, so both are set by the time a click arrives.
     */
    private void toggleExpand() {
        expanded = !expanded;

        if (expanded) {
            expandView.setText("收起");
            Drawable dr = getResources().getDrawable(R.drawable.icon_expansion_arrows_up);
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            expandView.setCompoundDrawables(null, null, dr, null);
            contentView.setText(spannableText);
        } else {
            expandView.setText("更多");
            Drawable dr = getResources().getDrawable(R.drawable.icon_expansion_arrows_down);
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            expandView.setCompoundDrawables(null, null, dr, null);
            contentView.setText(collapsedText);
        }
    }

    /**
     * Re-runs the measurement with the new limit. Before layout, this only stores the text again
     * and waits for the layout listener.
     */
    public void setMaxLine(int maxLine) {
        this.maxLines = maxLine;
        setText(fullText);
    }

    public void setText(String text) {
        fullText = text;

        if (contentView.getWidth() == 0 || fullText == null) {
            return;
        }

        contentView.setText(fullText);

        int width = contentView.getWidth();
        TextPaint paint = contentView.getPaint();
        // Measures with the content view's own width and paint and no extra line spacing, so line
        // breaks follow the view's width and text size.
        StaticLayout layout = new StaticLayout(fullText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int lines = layout.getLineCount();

        if (lines > maxLines) {

            //收起文本举例前面文字末尾要空两格，要不不够
            int index = layout.getLineStart(maxLines)-3;

            // If the cut point falls outside the text or too near its start, it shows everything
            // and hides the button.
            if (index <= 2 || index >= fullText.length()) {
                contentView.setText(fullText);
                expandView.setVisibility(View.GONE);
                expanded = true;
                return;
            }

            // Three spaces are appended to a copy of the full text. The padding span covers only
            // the last one.
            collapsedText = fullText.subSequence(0, index - 2) + "...";
            String paddedText = fullText + "   ";

            contentView.setText(collapsedText);
            expandView.setVisibility(View.VISIBLE);
            expandView.setText("更多");
            // Every new text starts collapsed, so any earlier expand state is dropped.
            expanded = false;
            Drawable dr = getResources().getDrawable(R.drawable.icon_expansion_arrows_down);
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            expandView.setCompoundDrawables(null, null, dr, null);

            //给末尾的空格设置占位span，保证在展开文本后面给收起按键留出空间
            spannableText = new SpannableString(paddedText);
            // The span reports the width of one space measured at 9dp text size, plus 25dp, with
            // both values converted to pixels.
            spannableText.setSpan(new TextPaddingSpan(25, 9), paddedText.length() -1,
                    paddedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            contentView.setText(fullText);
            expandView.setVisibility(View.GONE);
            expanded = true;
        }
    }

    /**
     * 内部类使用span的方式给文本末尾添加空白，从而给收起按钮留出空间
     */
    public class TextPaddingSpan extends ReplacementSpan {

        /**
         * Holds the most recent width returned by getSize.
         */
        private int spanWidth;
        private int horizontalPadding;//span增加的空白宽度
        private int textSizeDp;//设置字体大小，需要用px而非sp,从dp做转换

        public TextPaddingSpan(int horizontalPadding, int textSizeDp) {
            this.horizontalPadding = horizontalPadding;
            this.textSizeDp = textSizeDp;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            CharSequence needMeasureText = text.subSequence(start, end);
            // Measures the covered characters with a copy of the paint resized to textSizeDp, then
            // adds horizontalPadding. Both dp values are converted with dip2px.
            spanWidth = (int) createScaledPaint(paint).measureText(needMeasureText.toString())
                    + DisplayUtils.dip2px(getContext(), horizontalPadding);
            return spanWidth;
        }

        private TextPaint createScaledPaint(Paint paint) {
            // Copies the paint, so resizing it leaves the paint used for the surrounding text
            // unchanged.
            final TextPaint tempTextPaint = new TextPaint(paint);
            tempTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), textSizeDp));
            return tempTextPaint;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            //nothing to draw for padding span...
        }
    }
}
