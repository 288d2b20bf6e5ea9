/*
 * A TextView base that carries tag styling state for subclasses: background resource, text size,
 * text color, the text buffer being built and an index. The setters only store values and do not
 * redraw. The constructors share init, which sets the minimum height to one line of the current
 * font so the view keeps its height when empty.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;

@Instrumented
public class TagTextView extends AppCompatTextView {

    /**
     * The default background; DramaTagTextView overwrites it per label id, and the value carries
     * over to later labels.
     */
    protected int tagBackground = com.baidu.mv.drama.R.color.white;
    // TextSize
    protected int tagTextSize = 11;
    // TextColor
    protected int tagTextColor = com.baidu.mv.drama.R.color.black;
    /**
     * Rebuilt from scratch by DramaTagTextView on each bindTags call.
     */
    protected StringBuffer tagText;
    protected int tagIndex = 0;
    protected Context mContext;

    /**
     * Static, so any change is shared by every instance.
     */
    public static int tagLines = 1;
    public static int tagPadding = 0;

    public TagTextView(Context context) {
        super(context);
        init(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
        float rawHeight = metrics.descent - metrics.ascent;
        // 最小高度为一行文字的高度
        setMinHeight((int) rawHeight);
    }

    public void setTagTextSize(int sp) {
        // Only stored; the view is not re-laid out.
        this.tagTextSize = sp;
    }

    public void setTagTextColor(int color) {
        this.tagTextColor = color;
    }

    // 标签背景
    public void setTagsBackgroundStyle(int resBackground) {
        // Takes effect only on the next bindTags; chips already built keep their drawable.
        this.tagBackground = resBackground;
    }

    public void setTagsIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }

}
