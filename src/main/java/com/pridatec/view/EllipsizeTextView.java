/*
 * A TextView that, after measuring, shortens text that overflows its max lines or its measured
 * height, and ends it with an ellipsis followed by a tail cut from the end of the original text.
 * onMeasure checks the laid-out text. appendEllipsis cuts at the end of the last line that fits
 * and trims further when the ellipsis, the tail and a reserved width would not fit, then resets
 * the text. Trimming moves back by whole code points and past the start of any CharacterStyle span
 * it lands in. maxLines is known only through the setMaxLines override.
 */
package com.pridatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EllipsizeTextView extends AppCompatTextView {

    private boolean widthExactly;
    private int maxLines;

    /**
     * Measured in multiples of the text size: 1.5 with 14px text reserves 21px on the last line.
     */
    private float reservedCount = 0;

    /**
     * Number of trailing chars of the original text re-appended after the ellipsis.
     */
    private int tailLength;
    private CharSequence ellipsis;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initialisers leave ellipsis null at this point, so the three-dot default is
        // supplied here.
        if (ellipsis == null) {
            ellipsis = "...";
        }
        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
            reservedCount = ta.getFloat(R.styleable.EllipsizeTextView_reservedCount, 0f);

            ta.recycle();
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // A copy is kept because exceedsMaxLines needs it; 0, the value when never set, disables
        // the line-count check.
        this.maxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthExactly =
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY; // EXACTLY|1073741824
        Layout layout = getLayout();
        if (layout != null) {
            // The check runs after super.onMeasure so that getLayout and getMeasuredHeight reflect
            // this pass; appendEllipsis calls setText, which requests a new layout, and that next
            // pass checks the shortened text again.
            if (exceedsMaxLines(layout) || exceedsHeight(layout)) {
                appendEllipsis(layout);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    private boolean exceedsMaxLines(Layout layout) {
        return layout.getLineCount() > maxLines && maxLines > 0;
    }

    private boolean exceedsHeight(Layout layout) {
        // Compares the full text height with the measured content height, so a view measured
        // shorter than its text counts as overflowing.
        return layout.getHeight() > getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
    }

    private void appendEllipsis(Layout layout) {

        CharSequence text = getText();
        CharSequence endText = text.subSequence(text.length() - tailLength, text.length());
        int width = layout.getWidth() - getPaddingLeft() - getPaddingRight();
        int line = Math.max(findVisibleLineCount(layout) - 1, 0);
        int visibleWidth = (int) layout.getLineWidth(line);
        int endIndex = layout.getLineEnd(line);

        // Pixels to free: the ellipsis width plus the tail width plus the reserved width,
        // truncated and then increased by one, so 20.6 + 0 + 21 = 41.6 becomes 42.
        int excludeCharCount =
                (int) (Layout.getDesiredWidth(ellipsis, getPaint()) + Layout.getDesiredWidth(endText, getPaint()) + reservedCount * getTextSize()) + 1;
        // not enough room on the last visible line: trim text before appending the ellipsis
        if (visibleWidth + excludeCharCount > width) {
            // The overshoot visibleWidth + excludeCharCount − width is the width to remove from
            // the end of the visible text; for example 300 + 42 − 320 = 22px, and the chars
            // findTrimOffset returns shorten the cut at endIndex.
            setText(text
                    .subSequence(0, endIndex - findTrimOffset(visibleWidth + (excludeCharCount - width), text.subSequence(0, endIndex))));
            append(ellipsis);
            append(endText);
        } else {
            // There is enough room, so the text is cut exactly at the end of the visible text and
            // the ellipsis and tail follow.
            setText(text.subSequence(0, endIndex));
            append(ellipsis);
            append(endText);
        }
    }

    // find the index of the first line that doesn't fit into the measured height
    private int findVisibleLineCount(Layout layout) {
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (height < layout.getLineBottom(i)) {
                return i;
            }
        }
        return layout.getLineCount();
    }

    /**
     * Returns how many chars to cut from the end of text so that the removed part is at least
     * trimWidth wide. Each loop step moves the cut one code point left, or to the start of a span
     * the cut lands in, and then re-measures the removed suffix. The loop stops once that width
     * reaches trimWidth or nothing is left. A removed surrogate pair counts as 2 chars.
     */
    private int findTrimOffset(int trimWidth, CharSequence text) {
        if (TextUtils.isEmpty(text)) return 0;
        List<Range<Integer>> spanRanges = getSpanRanges(text);

        String normalized = text.toString();
        int trimLength = text.length();
        int textLength = normalized.codePointCount(0, text.length());
        int width;
        // drop code points from the end, never cutting into a span, until enough width is freed
        for (width = 0; textLength > 0 && trimWidth > width; width = (int) Layout.getDesiredWidth(
                text.subSequence(normalized.offsetByCodePoints(0, textLength), text.length()),
                getPaint())) {

            int offset = normalized.offsetByCodePoints(0, --textLength);
            Range<Integer> spanRange = findSpanContaining(spanRanges, offset);
            if (spanRange == null) continue;

            // Jumping to the span start removes the whole span rather than part of it.
            offset = spanRange.getLower();
            textLength = normalized.codePointCount(0, offset);
        }
        return trimLength - normalized.offsetByCodePoints(0, textLength);
    }

    private Range<Integer> findSpanContaining(List<Range<Integer>> ranges, int position) {
        if (ranges == null || ranges.isEmpty()) return null;
        for (Range<Integer> range : ranges) {
            if (range.contains(position)) return range;
        }
        return null;
    }

    /**
     * Collects the start and end of every CharacterStyle span; plain strings yield an empty list.
     */
    private List<Range<Integer>> getSpanRanges(CharSequence text) {
        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(text);
        CharacterStyle[] spans = spannable.getSpans(0, spannable.length(), CharacterStyle.class);
        if (spans == null || spans.length == 0) return Collections.emptyList();

        List<Range<Integer>> ranges = new ArrayList<>();
        for (CharacterStyle style : spans) {
            int start = spannable.getSpanStart(style);
            int end = spannable.getSpanEnd(style);
            ranges.add(new Range<>(start, end));
        }
        return ranges;
    }

    /**
     * Immutable half-open interval [lower, upper), used here for span extents.
     */
    public static final class Range<T extends Comparable<? super T>> {

        private final T lower;
        private final T upper;

        public Range(T lower, T upper) {
            this.lower = lower;
            this.upper = upper;

            // Reversed bounds are rejected; equal bounds are allowed and give a range that
            // contains nothing.
            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public T getLower() {
            return lower;
        }

        public boolean contains(T value) {
            return value.compareTo(lower) >= 0 && value.compareTo(upper) < 0;
        }
    }
}
