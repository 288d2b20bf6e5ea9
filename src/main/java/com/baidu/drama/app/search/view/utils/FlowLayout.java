/*
 * Lays out children left to right in rows. A row wraps when the next child, with its horizontal
 * margins, would overflow the width inside the padding, or when the row already holds maxColumn
 * children. Layout stops after maxLine rows when that limit is set. onMeasure runs this wrapping
 * pass to sum the row heights and find the widest row, then takes that size plus padding unless a
 * dimension is EXACTLY. onLayout repeats the wrapping from the measured child sizes, fills
 * lineViews, lineHeights and lineWidths, and places each row from the top padding down, shifted by
 * the alignment. The casts to MarginLayoutParams rely on the generateLayoutParams overrides below.
 */
package com.baidu.drama.app.search.view.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;

import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FlowLayout extends ViewGroup {
    /**
     * Rows built by onLayout, index-aligned with lineHeights and lineWidths; each stored height
     * includes vertical margins and each stored width includes horizontal margins.
     */
    protected List<List<View>> lineViews = new ArrayList();
    protected List<Integer> lineHeights = new ArrayList();
    protected List<Integer> lineWidths = new ArrayList();
    private int alignment;
    /**
     * Row being filled during onLayout's wrapping pass, replaced with a fresh list at each wrap so
     * rows already stored in lineViews keep their contents; the placing loop then reuses it to
     * hold each stored row.
     */
    private List<View> currentLine = new ArrayList();
    /**
     * -1 means no limit; the setters ignore values below 1, so once a limit is set it cannot be
     * cleared back to -1.
     */
    private int maxLine = -1;
    private int maxColumn = -1;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Reads the styled attribute at index 3, defaulting to -1 (left) when it is absent.
        this.alignment = array.getInt(3, -1);
        // In right-to-left locales left alignment becomes right, any other becomes left
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            if (this.alignment == -1) {
                this.alignment = 1;
            } else {
                this.alignment = -1;
            }
        }
        array.recycle();
    }

    /**
     * Takes effect on the next measure and layout pass; this method does not request one itself.
     */
    public void setMaxLine(int maxLine) {
        if (maxLine > 0) {
            this.maxLine = maxLine;
        }
    }

    public void setMaxColumn(int maxColumn) {
        if (maxColumn > 0) {
            this.maxColumn = maxColumn;
        }
    }

    /**
     * Example: an inner width of 100 with three children 40 wide and 20 tall gives rows of 80 and
     * 40, so width 80 and height 40, since the third child fails 80 + 40 <= 100 and starts a
     * second row.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i;
        int width = 0;
        int height = 0;
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int line = 0;
        int column = 0;
        for (i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                // A GONE last child still closes the open row here, because the closing step
                // further down runs only for a visible last child.
                if (i == childCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
            } else {
                measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
                int childWidth = (childView.getMeasuredWidth() + params.leftMargin) + params.rightMargin;
                int childHeight = (childView.getMeasuredHeight() + params.topMargin) + params.bottomMargin;
                boolean exceedMaxColumn = false;
                // This is column % maxColumn == 0 once a row has children, and column resets to 1
                // at each wrap, so with maxColumn 3 the fourth child of a row starts a new one.
                if (!(this.maxColumn == -1 || column == 0 || ((column + 1) - 1) % this.maxColumn != 0)) {
                    exceedMaxColumn = true;
                }
                // line counts the rows closed so far; once it reaches maxLine the loop breaks and
                // the remaining children are not measured.
                if (this.maxLine == -1 || line < this.maxLine) {
                    if (lineWidth + childWidth <= (selfWidth - getPaddingLeft()) - getPaddingRight() && !exceedMaxColumn) {
                        column++;
                        lineWidth += childWidth;
                        lineHeight = Math.max(lineHeight, childHeight);
                    } else {
                        line++;
                        width = Math.max(width, lineWidth);
                        height += lineHeight;
                        column = 1;
                        lineWidth = childWidth;
                        lineHeight = childHeight;
                    }
                    // The open row of the last child is added only while line is still below
                    // maxLine.
                    if (i == childCount - 1 && (this.maxLine == -1 || line < this.maxLine)) {
                        height += lineHeight;
                        width = Math.max(lineWidth, width);
                    }
                } else {
                    break;
                }
            }
        }
        // In any mode but EXACTLY the size wraps the lines plus padding.
        if (selfWidthMode != MeasureSpec.EXACTLY) {
            selfWidth = (width + getPaddingLeft()) + getPaddingRight();
        }
        if (selfHeightMode != MeasureSpec.EXACTLY) {
            selfHeightSize = (height + getPaddingTop()) + getPaddingBottom();
        }
        setMeasuredDimension(selfWidth, selfHeightSize);
    }

    /**
     * Uses the laid-out width, not the measure spec, and the same fit and column tests as
     * onMeasure, so rows match the measured size only when the final width equals the one measured
     * against.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.lineViews.clear();
        this.lineHeights.clear();
        this.lineWidths.clear();
        this.currentLine.clear();
        int width = getWidth();
        int lineHeight = 0;
        int lineWidth = 0;
        int childCount = getChildCount();
        int column = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // GONE children take no space and start no line.
            if (child.getVisibility() != View.GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                boolean exceedMaxColumn = false;
                if (this.maxColumn != -1 && column != 0 && ((column + 1) - 1) % this.maxColumn == 0) {
                    exceedMaxColumn = true;
                }
                // A first child wider than the inner width also takes the else branch, which
                // stores an empty first row of height 0 before it.
                if (((childWidth + lineWidth) + lp.leftMargin) + lp.rightMargin <= (width - getPaddingLeft()) - getPaddingRight() && !exceedMaxColumn) {
                    column++;
                } else {
                    // A closing row stores its height, views and width at the same index in the
                    // three lists; the new row starts with this child's height.
                    this.lineHeights.add(Integer.valueOf(lineHeight));
                    this.lineViews.add(this.currentLine);
                    this.lineWidths.add(Integer.valueOf(lineWidth));
                    lineHeight = (childHeight + lp.topMargin) + lp.bottomMargin;
                    this.currentLine = new ArrayList();
                    lineWidth = 0;
                    column = 1;
                }
                // Checked after a wrap has stored a row, so with maxLine 2 the break comes as the
                // third row would begin; that child is not added, but the empty row opened for it
                // is still appended below.
                if (this.maxLine != -1 && this.lineViews.size() >= this.maxLine) {
                    break;
                }
                lineWidth += (childWidth + lp.leftMargin) + lp.rightMargin;
                lineHeight = Math.max(lineHeight, (childHeight + lp.topMargin) + lp.bottomMargin);
                this.currentLine.add(child);
            }
        }
        // The open row is stored after the loop, so lineViews always has at least one entry, even
        // with no visible children.
        this.lineHeights.add(Integer.valueOf(lineHeight));
        this.lineWidths.add(Integer.valueOf(lineWidth));
        this.lineViews.add(this.currentLine);
        int xStart = getPaddingLeft();
        int yStart = getPaddingTop();
        int lines = this.lineViews.size();
        // Rows go top to bottom, each advancing yStart by its stored height; inside a row each
        // child advances xStart by its margins plus measured width.
        for (int j = 0; j < lines; j++) {
            this.currentLine = this.lineViews.get(j);
            lineHeight = this.lineHeights.get(j).intValue();
            int currentLineWidth = this.lineWidths.get(j).intValue();
            // alignment: -1 left, 0 center, 1 right
            switch (this.alignment) {
                case -1:
                    xStart = getPaddingLeft();
                    break;
                case 0:
                    // Worked example: a width of 300, a line width of 200 and a padding of 10 on
                    // each side give an xStart of 50.
                    xStart = ((((width - getPaddingLeft()) - getPaddingRight()) - currentLineWidth) / 2) + getPaddingLeft();
                    break;
                case 1:
                    // Example: a width of 300, a line width of 200 and a right padding of 10 give
                    // an xStart of 90; the row list is reversed in place, so the first child of
                    // the row ends up rightmost.
                    xStart = (width - currentLineWidth) - getPaddingRight();
                    Collections.reverse(this.currentLine);
                    break;
                default:
                    break;
            }
            for (int k = 0; k < this.currentLine.size(); k++) {
                View child = this.currentLine.get(k);
                if (child.getVisibility() != View.GONE) {
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    int childLeft = xStart + lp.leftMargin;
                    int childTop = yStart + lp.topMargin;
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                    xStart += (lp.leftMargin + child.getMeasuredWidth()) + lp.rightMargin;
                }
            }
            yStart += lineHeight;
        }
    }

    /**
     * Children inflated from XML get this layout's LayoutParams, which read margins from the
     * attributes.
     */
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    /**
     * Converts params from another parent into margin params, so the casts in measure and layout
     * hold.
     */
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return wrapLayoutParams(p);
    }

    protected LayoutParams wrapLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    protected LayoutParams newDefaultLayoutParams() {
        // The default is wrap_content both ways, with margins at zero.
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds nothing to MarginLayoutParams; the generate methods return it so every child carries
     * margin params.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
