/*
 * Builds the styled text of comments and replies, and measures it for expand/collapse. The append
 * methods add text to a SpannableStringBuilder and place a colour span plus a ClickableSpan over
 * the inserted marker or @name, so a tap opens the image browser or the user's scheme. The spans
 * only fire if touches reach them, which LinkTouchListener provides. The static checks lay the
 * text out with the TextView's own paint and spacing to decide whether it exceeds six lines.
 */
package com.pridatec.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.imagebrowser.ImageBrowserActivity;
import com.pridatec.model.CommentPicInfo;
import com.pridatec.support.CommentUtils;

public class CommentTextFormatter {
    private Context mContext;

    public CommentTextFormatter(Context context) {
        mContext = context;
    }

    /**
     * 在文本后追加可点击的"查看图片"入口
     * @param content 文本内容
     * @param imageList 图片列表
     * @param from 来源
     * @param hasTuWen 是否追加图片入口
     * @return 拼接后的SpannableStringBuilder
     */
    public SpannableStringBuilder appendContentWithImage(String content, CommentPicInfo imageList, String from,
                                                         boolean hasTuWen) {
        // The marker " [查看图片]查看图片" is 11 characters, so both spans run from length−11 to the end.
        // With content "hi" the builder is 13 long and the spans cover 2..13, including the
        // leading space. Nothing is appended when imageList is null or hasTuWen is false.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);
        if (imageList != null && hasTuWen) {
            builder.append(" [查看图片]查看图片");
            int color = mContext.getResources().getColor(R.color.color_31B284);
            setColorSpan(builder, builder.length() - " [查看图片]查看图片".length(), builder.length(), color);
            setImageClickSpan(builder, imageList, from,
                            builder.length() - " [查看图片]查看图片".length(), builder.length(), this.mContext);
        }
        return builder;
    }

    /**
     * 构建回复前缀：" // @xxx: "
     * @param builder builder
     * @param replyToUname 被回复用户名
     * @param uk 用户id
     * @return builder
     */
    public SpannableStringBuilder appendReplyTo(SpannableStringBuilder builder, String replyToUname, String uk) {
        // With replyToUname "Ann" this appends " // @Ann: ", with colour and click only on "@Ann".
        // An empty name appends just ": ", so the separator is written either way.
        if (!TextUtils.isEmpty(replyToUname)) {
            builder.append(" // ");
            String replyTo = "@"+ replyToUname;
            int color = mContext.getResources().getColor(R.color.color_31B284);
            builder.append(replyTo);
            setColorSpan(builder, builder.length() - replyTo.length(), builder.length(), color);
            setUserClickSpan(builder, uk, builder.length() - replyTo.length(), builder.length());
        }
        builder.append(": ");
        return builder;
    }


    /**
     * Same marker and span ranges as appendContentWithImage, but it appends to the caller's
     * builder, uses the color_2381D8 resource and needs only a non-null imageList.
     */
    public SpannableStringBuilder appendImageSuggetion(SpannableStringBuilder builder, String content, CommentPicInfo imageList, String from) {
        builder.append(content);
        if (imageList != null) {
            builder.append(" [查看图片]查看图片");
            int color = mContext.getResources().getColor(R.color.color_2381D8);
            setColorSpan(builder, builder.length() - " [查看图片]查看图片".length(), builder.length(), color);
            setImageClickSpan(builder, imageList, from,
                    builder.length() - " [查看图片]查看图片".length(), builder.length(), this.mContext);
        }
        return builder;
    }
    /**
     * 给指定区间设置字体颜色
     * @param builder 文本构建器
     * @param start 起始位置
     * @param end 结束位置
     * @param color 颜色
     */
    private void setColorSpan(Spannable builder, int start, int end, int color) {
        // EXCLUSIVE_EXCLUSIVE keeps text appended right at a span's edge outside it, so the ": "
        // added after a coloured name stays uncoloured.
        builder.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 给指定区间设置点击跳转用户主页的 ClickableSpan
     * @param builder 文本构建器
     * @param uk 用户ID
     * @param start 起始位置
     * @param end 结束位置
     */
    private void setUserClickSpan(Spannable builder, String uk, int start, int end) {
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Returns early while isRapidClick() is true. An empty uk leaves the name coloured
                // but inert.
                if (CommentUtils.isRapidClick()) return;
                if (!TextUtils.isEmpty(uk)) {
                    CommentManager.getInstance().openScheme(uk, mContext);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops ClickableSpan's default link colour and
                // underline, so the ForegroundColorSpan on the same range sets the colour.
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 给指定区间设置点击跳转图片预览的 ClickableSpan
     * @param builder 文本构建器
     * @param imageList 图片信息
     * @param from 来源
     * @param start 起始位置
     * @param end 结束位置
     * @param context 上下文
     */
    private void setImageClickSpan(Spannable builder, CommentPicInfo imageList, String from, int start, int end, Context context) {
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (CommentUtils.isRapidClick()) return;
                // imageList is captured when the span is made but read at tap time.
                ImageBrowserActivity.launch(context, imageList.getLinkInfo().getURL(), imageList.getType(), from, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 使用 StaticLayout 检测行数是否超过 6 行；未完成布局时在绘制前再检测
     */
    public static void checkLineCountAsync(final TextView textView, final CharSequence text, final ExpandCheckListener listener) {
        if (textView == null) return;
        // A laid-out view has its real width, so the listener is called synchronously; otherwise
        // the check waits for the first pre-draw pass.
        if (textView.isLaidOut()) {
            listener.onCheckDone(isMoreThanSixLines(textView, text));
        } else {
            textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the observer first makes the check fire once; returning true lets
                    // that frame draw.
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);
                    boolean more = isMoreThanSixLines(textView, text);
                    listener.onCheckDone(more);
                    return true;
                }
            });
        }

    }

    public static boolean isMoreThanSixLines(TextView textView, CharSequence text) {
        if (textView == null) return false;
        TextPaint textPaint = textView.getPaint();
        // Before measurement this can be 0 or negative (width 0 with 16 px padding on each side
        // gives −32). MAX_VALUE then replaces it, so only explicit line breaks split lines.
        int internalWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        int availW = internalWidth > 0 ? internalWidth : Integer.MAX_VALUE;
        float lineSpacingExtra = textView.getLineSpacingExtra();
        float lineSpacingMultiplier = textView.getLineSpacingMultiplier();
        boolean includeFontPadding = textView.getIncludeFontPadding();
        StaticLayout layout = new StaticLayout(
                text,
                textPaint,
                availW,
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier,
                lineSpacingExtra,
                includeFontPadding
        );
        // Strictly more than six: 6 lines gives false and 7 gives true.
        return layout.getLineCount() > 6;
    }
}
