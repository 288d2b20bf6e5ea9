/*
 * Finds emoji tags in comment text, and provides two ImageSpan subclasses that size and place an
 * emoji bitmap on a text line. extractEmojiTags keeps only tags that EmojiManager resolves to a
 * resource id. Both spans use the same arithmetic: getSize reserves room around the baseline from
 * the font height and the drawable height, and draw shifts the canvas to centre the image in the
 * font height. They differ only in the extra descent.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.baidu.xray.agent.instrument.Instrumented;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情处理的工具类
 */
@Instrumented
public class CommentTextUtils {

    /**
     * 通过string获取emoji Tags
     */
    public static List<String> extractEmojiTags(final String sText) {

        SpannableString sb = new SpannableString(sText);

        List<String> emojiTagList = new LinkedList<String>();

        // Matches one or more CJK ideographs or word characters between square brackets, such as
        // "[smile]". group() below returns the whole match, brackets included.
        Pattern faceRex = Pattern.compile("\\[([\u4E00-\u9FA5\\w])+\\]");

        Matcher matcher = faceRex.matcher(sb);

        while (matcher.find()) {

            String tag = matcher.group();

            Integer symId = EmojiManager.getEmojiResId(tag);// 通过上面匹配得到的字符串来生成图片资源id

            // Tags with no resource id are dropped.
            if (symId != null) {

                // Removing an earlier copy and inserting at index 0 keeps each tag once, newest
                // occurrence first. For "[a][b][a]" the list goes [a], then [b, a], then [a, b].
                if (emojiTagList.contains(tag)) {
                    emojiTagList.remove(tag);
                }

                emojiTagList.add(0, tag);
            }
        }

        return emojiTagList;
    }


    public static class SmallEmojiSpan extends ImageSpan {

        public SmallEmojiSpan(Context context, Bitmap b) {
            super(context, b);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();

            Rect rect = d.getBounds();

            // fm is null when only the width is wanted, and then the line metrics are left
            // untouched.
            if (fm != null) {

                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int centerY = fontHeight / 4;// 字体高度的四分之一
                int drCY = drHeight / 2;// 图片高度的一半

                // Example: font top -40 and bottom 10 give fontHeight 50 and centerY 12. A
                // 40-pixel drawable gives drCY 20, so ascent is -32 and descent is 20 - 12 + 3 =
                // 11. The line is 43 pixels tall, the image height plus 3.
                int y = centerY + drCY ;
                fm.ascent = -y;// ascent在基线之上，所以为负数
                fm.descent = drCY - centerY + 3;// 调整emoji显示高度

                // The line's outer bounds are set to the image-based ascent and descent.
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            // The advance width is the drawable's right bound plus a 5-pixel gap before the next
            // character.
            return rect.right + 5;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {

            Drawable d = getDrawable();

            int translate = top;
            // A top of 0 (the first line) is left unshifted; on other lines the image moves up 4
            // pixels.
            if (translate != 0) {
                translate-=4;
            }

            int transY = translate;

            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // 字体高度
            int fontHeight = fmPaint.bottom - fmPaint.top;

            Rect rect = d.getBounds();
            // emoji Bitmap高度
            int imgHeight = rect.bottom;

            // Centres the image within the font height. With top 100, fontHeight 50 and a 40-pixel
            // image, transY is 96 + 5 = 101.
            int centerY = (fontHeight - imgHeight) / 2;
            transY += centerY;

            // save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();

        }
    }

    /**
     * Same layout as SmallEmojiSpan except that descent gets 8 extra pixels instead of 3. With the
     * earlier example, descent is 16 and the line spans 48 pixels.
     */
    public static class LargeEmojiSpan extends ImageSpan {

        public LargeEmojiSpan(Context context, Bitmap b) {
            super(context, b);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();

            Rect rect = d.getBounds();

            if (fm != null) {

                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int centerY = fontHeight / 4;// 字体高度的四分之一
                int drCY = drHeight / 2;// 图片高度的一半

                int y = centerY + drCY ;
                fm.ascent = -y;// ascent在基线之上，所以为负数
                fm.descent = drCY - centerY + 8;// 调整emoji显示高度

                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            return rect.right + 5;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {

            Drawable d = getDrawable();

            int translate = top;
            if (translate != 0) {
                translate-=4;
            }

            int transY = translate;

            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // 字体高度
            int fontHeight = fmPaint.bottom - fmPaint.top;

            Rect rect = d.getBounds();
            // emoji Bitmap高度
            int imgHeight = rect.bottom;

            int centerY = (fontHeight - imgHeight) / 2;
            transY += centerY;

            canvas.save();
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();

        }
    }
}
