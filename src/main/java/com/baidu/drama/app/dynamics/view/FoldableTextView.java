/*
 * TextView that folds long text to maxLines, ending it with an ellipsis and a clickable expand
 * hint, and when expanded appends a clickable collapse hint. setText keeps the caller's text as
 * fullText and shows a derived version: getFinalText lays fullText out at the current width and
 * chooses the shrunk or expanded form by foldState, and onMeasure and toggleState recompute it the
 * same way. The shared ToggleSpan flips foldState when toggleOnClick is set, emoji and
 * command-link spans are added by setDynamicTitle and setDynamicContent, and onTouch routes taps
 * to the span under the finger or to the content listener.
 */
package com.baidu.drama.app.dynamics.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.mv.drama.R;
import com.baidu.drama.app.dynamics.entity.DynamicCommand;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.pridatec.emoji.EmojiSpanBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FoldableTextView extends AppCompatTextView implements View.OnTouchListener {

    /**
     * Defaults here are also restored by init when the XML attribute is missing or empty.
     */
    private String ellipsis = "...  ";
    private String expandText = "全部";
    private String collapseText = "收起";
    private boolean showExpandHint = true;
    private boolean showShrinkHint = true;
    private boolean toggleOnClick = false;
    /**
     * The unfolded text last passed to setText; what is shown is always derived from it.
     */
    private CharSequence fullText;
    private int maxLines = 3;
    /**
     * Toggle color while shrunk; linkColor is used for the toggle while expanded and for command
     * links.
     */
    private int expandColor = 0xFF31B284;
    private int linkColor = 0xFF31B284;
    // 0: shrunk with the expand hint, 1: expanded with the shrink hint
    private int foldState = 0;
    @NonNull
    private BufferType bufferType = BufferType.NORMAL;

    /**
     * In dp here; init converts it to pixels once before applying it.
     */
    private float lineSpacingExtra = 5;
    private float lineSpacingMultiplier = 1;

    /**
     * Layout measured by the last getFinalText call; getValidLayout prefers it over the view's own
     * layout.
     */
    private Layout dynamicLayout;
    private OnTextClickListener textClickListener;
    /**
     * One instance is reused, and each render sets it on the newly built text.
     */
    private ToggleSpan toggleSpan;

    public FoldableTextView(Context context) {
        this(context, null);
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    /**
     * Runs before init, so init can repair empty strings and non-positive maxLines read here.
     */
    private void readAttributes(Context ctx, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.FoldableTextView);
        if (typedArray == null) {
            return;
        }

        // Attributes are read by raw index, so the entry order of R.styleable.FoldableTextView
        // must match these indexes; getString gives null for absent strings.
        maxLines = typedArray.getInteger(1, 3);
        ellipsis = typedArray.getString(2);
        expandText = typedArray.getString(3);
        collapseText = typedArray.getString(4);
        showExpandHint = typedArray.getBoolean(5, true);
        showShrinkHint = typedArray.getBoolean(6, true);
        expandColor = typedArray.getInteger(7, 0xFF31B284);
        linkColor = typedArray.getInteger(8, 0xFF31B284);
        foldState = typedArray.getInteger(9, 0);
        toggleOnClick = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    private void init() {
        toggleSpan = new ToggleSpan();
        // Replaced by the shared LinkMovementMethod instance once applyLinkSpans runs.
        setMovementMethod(new LinkMovementMethod());

        if (maxLines <= 0) {
            maxLines = 3;
        }

        if (TextUtils.isEmpty(ellipsis)) {
            ellipsis = "...  ";
        }

        if (TextUtils.isEmpty(expandText)) {
            expandText = "全部";
        }

        if (TextUtils.isEmpty(collapseText)) {
            collapseText = "收起";
        }

        // Because conversion happens only here, later changes to lineSpacingExtra are not
        // converted.
        lineSpacingExtra = DisplayUtils.dip2px(getContext(), lineSpacingExtra);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
        // onTouch always returns true, so the view's own touch handling does not run and span
        // clicks are dispatched by onTouch.
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-renders after measuring so the fold uses the measured width; before any width exists
        // getFinalText falls back to the full text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setTextInternal(getFinalText(), bufferType);
    }

    /**
     * Width comes from the current layout, else the view width minus horizontal padding; with a
     * zero view width the text is returned unfolded. The new DynamicLayout gives the line count
     * used by the fold, and any exception while folding is printed and the full text shown
     * instead.
     */
    private CharSequence getFinalText() {
        if (TextUtils.isEmpty(fullText)) {
            return fullText;
        }

        int layoutWidth = 0;
        dynamicLayout = this.getLayout();
        if (dynamicLayout != null) {
            layoutWidth = dynamicLayout.getWidth();
        }

        if (layoutWidth <= 0) {
            if (getWidth() == 0)
            {
                return fullText;
            } else
            {
                layoutWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
            }
        }

        TextPaint textPaint = getPaint();
        // Spacing arguments 1.0 and 0.0 ignore the view's line spacing; only line breaks, not
        // heights, are used from this layout.
        dynamicLayout = new DynamicLayout(fullText, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        int linesCount = dynamicLayout.getLineCount();
        try {
            switch (foldState) {
                case 0:
                    return buildShrunkText(textPaint, linesCount);
                case 1:
                    return buildExpandedText(linesCount);
                // A foldState other than 0 or 1 shows the text unfolded.
                default:
                    return fullText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullText;
    }

    @NonNull
    private CharSequence buildExpandedText(int linesCount) {
        if (!showShrinkHint) {
            return fullText;
        }

        if (linesCount <= maxLines) {
            return fullText;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(fullText)
                .append(collapseText);

        builder.setSpan(toggleSpan, builder.length() - textLength(collapseText), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @NonNull
    private CharSequence buildShrunkText(TextPaint textPaint, int linesCount) {
        int end, start;
        if (linesCount <= maxLines) {
            return fullText;
        }

        // Offsets of line maxLines - 1, the last line kept in the shrunk form; the loop above
        // guarantees it exists.
        end = getValidLayout().getLineEnd(maxLines - 1);
        start = getValidLayout().getLineStart(maxLines - 1);
        if (start < 0) {
            start = 0;
        }

        //原始的end
        int temp = end;
        //去除ellipsis  和showExpandHint后文字的末尾
        int index = temp - textLength(ellipsis) - (showExpandHint ? textLength(expandText) : 0);
        // Clamped so the cut never falls before the start of the last visible line.
        if (start > index) {
            index = start;
        }

        CharSequence subSequence = fullText.subSequence(0, end);
        // When the kept text ends in a newline the cut is made at index directly, with no width
        // fitting.
        if (subSequence != null && subSequence.toString().endsWith("\n")) {
            SpannableStringBuilder builder = new SpannableStringBuilder(fullText, 0, index)
                    .append(ellipsis);
            if (showExpandHint) {
                builder.append(safeText(expandText));
                builder.setSpan(toggleSpan, builder.length() - textLength(expandText), builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        } else {
            //移动一行指定范围时，尽量放到指定范围内，该字符串剩余宽度
            int spaceWidth = getValidLayout().getWidth() - (int) (textPaint.measureText(fullText.subSequence(start, index).toString()) + 0.5);
            //省略号＋showExpandHint宽度
            float remindWidth = textPaint.measureText(safeText(ellipsis) + (showExpandHint ? safeText(expandText) : ""));
            // Enough room remains, so characters are added one at a time while they still leave
            // space for the reserve. E.g. spaceWidth 100, reserve 40, 25 px per character: 1 char
            // 25, 2 chars 50, 3 chars 75 fails, so index moves forward by 2.
            if (spaceWidth > remindWidth) {
                int i = 0;
                int widthOfInnerIndex = 0;
                while (spaceWidth > widthOfInnerIndex + remindWidth) {
                    i++;
                    int step = index + i;
                    // Stops at the end of fullText, so the cut never reaches past its length.
                    if (step > fullText.length()) {
                        break;
                    }
                    widthOfInnerIndex = (int) (textPaint.measureText(fullText.subSequence(index, step).toString()) + 0.5);
                }
                index = index + i - 1;
            } else {
                //字符过长向后移动了
                int i = 0;
                int widthOfMovedIndex = 0;
                while (spaceWidth + widthOfMovedIndex < remindWidth) {
                    i--;
                    int step = index + i;
                    // Stops once the step reaches the line start.
                    if (step <= start) {
                        break;
                    }
                    widthOfMovedIndex = (int) (textPaint.measureText(fullText.subSequence(step, index).toString()) + 0.5);
                }
                index = index + i;
            }

            // The span covers only the appended hint, so taps on the ellipsis or text do not
            // toggle.
            SpannableStringBuilder builder = new SpannableStringBuilder(fullText, 0, index)
                    .append(ellipsis);

            if (showExpandHint) {
                builder.append(safeText(expandText));
                builder.setSpan(toggleSpan, builder.length() - textLength(expandText), builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }
    }

    /**
     * Only stores the flag; the displayed text changes on the next setText, measure or toggle.
     */
    public void setIsExpandHintShow(boolean show) {
        showExpandHint = show;
    }

    /**
     * Only stores the flag; it takes effect on the next re-render.
     */
    public void setIsShrinkHintShow(boolean show) {
        showShrinkHint = show;
    }

    /**
     * In buildShrunkText this is the layout getFinalText just built, so line offsets match the
     * width it measured.
     */
    private Layout getValidLayout() {
        return this.dynamicLayout != null ? this.dynamicLayout : getLayout();
    }

    /**
     * Flips between 0 and 1 and leaves any other value unchanged, then re-renders from fullText.
     */
    private void toggleState() {
        switch (foldState) {
            case 0: {
                foldState = 1;
                break;
            }
            case 1: {
                foldState = 0;
                break;
            }
        }

        setTextInternal(getFinalText(), bufferType);
    }

    /**
     * Non-positive values fall back to 3; like the hint setters, it does not re-render by itself.
     */
    public void setMaxLineInShrink(int maxLine) {
        if (maxLine <= 0) {
            this.maxLines = 3;
        } else {
            this.maxLines = maxLine;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.fullText = text;
        this.bufferType = type;
        setTextInternal(getFinalText(), type);
    }

    /**
     * Empty titles are set directly; others get emoji spans first and are then folded like any
     * other text.
     */
    public void setDynamicTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            setText(title);
            return;
        }
        SpannableString spannableString = EmojiSpanBuilder.getInstance().buildSpannable(
                this.getContext(), title, this);
        setText(spannableString);
    }

    /**
     * Emoji spans are built only for non-empty content; link spans are then added on top by
     * applyLinkSpans.
     */
    public void setDynamicContent(String content, List<DynamicCommand> commandList) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(content)) {
            spannableString = EmojiSpanBuilder.getInstance().buildSpannable(
                    this.getContext(), content, this);
        }
        applyLinkSpans(content, commandList, spannableString);
    }

    /**
     * Each command key is compiled as a regular expression, and every match in text gets a
     * CustomURLSpan carrying that command's cmd. A key that is not a valid pattern is matched as
     * literal text.
     */
    private void applyLinkSpans(String text, List<DynamicCommand> commandList,
                                SpannableString spannableStr) {
        // Without commands or an emoji spannable the raw text is set as is.
        if ((commandList == null || commandList.size() == 0)
                && spannableStr == null) {
            this.setText(text);
            return;
        }

        // Empty text is set directly even when commands exist.
        if (TextUtils.isEmpty(text)) {
            this.setText(text);
            return;
        }

        // With commands but no emoji spannable, links go on a plain spannable copy of text.
        if (spannableStr == null) {
            spannableStr = new SpannableString(text);
        }

        if (commandList != null && commandList.size() != 0) {
            int start = -1;
            int end = -1;
            for (DynamicCommand command : commandList) {
                String pattern = command.getKey();
                if (TextUtils.isEmpty(pattern)) {
                    continue;
                }

                Pattern p;
                try {
                    p = Pattern.compile(pattern);
                } catch (PatternSyntaxException e) {
                    p = Pattern.compile(Pattern.quote(pattern));
                }
                Matcher m = p.matcher(text);
                while (m.find()) {
                    start = m.start();
                    end = m.end();
                    // Each match of every command gets its own span, so overlapping matches stack;
                    // onTouch clicks only the first span at the tapped offset.
                    spannableStr.setSpan(new CustomURLSpan(command.getCmd()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Links need a movement method to be clickable; the transparent highlight below hides the
        // pressed-link background.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Goes through the override, so the link-spanned text becomes fullText and is folded.
        this.setText(spannableStr);
        this.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Bypasses the override so fullText keeps the unfolded text.
     */
    private void setTextInternal(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Null or empty counts as length 0, so missing hints reserve no characters.
     */
    private int textLength(String text) {
        return !TextUtils.isEmpty(text) ? text.length() : 0;
    }

    private String safeText(String text) {
        return !TextUtils.isEmpty(text) ? text : "";
    }

    /**
     * Maps the touch to a text offset by removing padding and adding scroll, then clicks the first
     * ClickableSpan there, or notifies the content listener when none is there. Only ACTION_UP on
     * SpannableString text acts, yet every event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        CharSequence charSeq = widget.getText();
        if (charSeq instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) charSeq;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Zero-width range at the tapped offset finds spans that touch that position.
                ClickableSpan[] links = spannableString.getSpans(off, off, ClickableSpan.class);
                if (links != null && links.length > 0) {
                    ClickableSpan span = links[0];
                    span.onClick(widget);
                } else {
                    if (textClickListener != null) {
                        textClickListener.onContentClick(widget);
                    }
                }
            }
        }
        return true;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        textClickListener = listener;
    }

    /**
     * The toggle span toggles only when toggleOnClick is set, but notifies the listener on every
     * click.
     */
    private class ToggleSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (toggleOnClick) {
                toggleState();
            }
            if (textClickListener != null) {
                textClickListener.onToggleClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Shrunk state draws the hint in expandColor, expanded in linkColor, and other states
            // keep the default color.
            switch (foldState) {
                case 0:
                    ds.setColor(expandColor);
                    break;
                case 1:
                    ds.setColor(linkColor);
                    break;
                default:
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * Command link that reports its scheme to the listener instead of running the base URLSpan
     * click behavior.
     */
    public class CustomURLSpan extends URLSpan {
        String scheme;

        public CustomURLSpan(String scheme) {
            super(scheme);
            this.scheme = scheme;
        }

        @Override
        public void onClick(View widget) {
            // Re-renders the current fullText through the fold logic before reporting the scheme.
            FoldableTextView.this.setText(fullText);
            // Schemes that are null or empty are not reported.
            if (textClickListener != null && !TextUtils.isEmpty(scheme)) {
                textClickListener.onSchemeClick(scheme);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            // Does not call super, so the base link styling is not applied; only linkColor with no
            // underline is used.
            paint.setUnderlineText(false);
            paint.setColor(linkColor);
        }
    }

    /**
     * onSchemeClick comes from CustomURLSpan, onToggleClick from ToggleSpan, and onContentClick
     * from onTouch when no span is under the tap.
     */
    public interface OnTextClickListener {
        void onSchemeClick(String scheme);
        void onToggleClick(View widget);
        void onContentClick(View widget);
    }
}
