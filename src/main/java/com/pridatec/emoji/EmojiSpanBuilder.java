/*
 * Turns bracketed emoji keys in text into image spans sized to a TextView's text. buildSpannable
 * scans the text with a regular expression and resolves each key to a drawable through
 * EmojiManager or one of two fixed keys. It takes the bitmap from a shared LRU cache before
 * decoding the resource. One process-wide instance, built lazily by getInstance, owns that cache.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;
import com.baidu.mv.drama.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Instrumented
public class EmojiSpanBuilder {
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile EmojiSpanBuilder instance = null;

    private LruCache<String, Bitmap> bitmapCache;

    private EmojiSpanBuilder() {
        init();
    }

    public static EmojiSpanBuilder getInstance() {
        if (instance == null) {
            synchronized (EmojiSpanBuilder.class) {
                if (instance == null) {
                    instance = new EmojiSpanBuilder();
                }
            }
        }

        return instance;
    }

    private void init() {
        // The limit is in bytes because sizeOf reports each bitmap's byte count, so the cache
        // holds about 1 MiB; a 50x44 bitmap at 4 bytes per pixel costs 8800 bytes.
        bitmapCache = new LruCache<String, Bitmap>(1048576) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public SpannableString buildSpannable(Context context, CharSequence text, TextView view) {
        Context appContext = context.getApplicationContext();
        SpannableString spannableString = new SpannableString(text);
        Resources res = appContext.getResources();
        // Matches a bracketed run of CJK ideographs (U+4E00 to U+9FA5) or word characters: in
        // "x[ab]y" the key is "[ab]" at start 1, and the span covers 1 to 5.
        String regexEmotion = "\\[([一-龥\\w])+\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion);
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            // 获取匹配到的具体字符
            String key = matcherEmotion.group();
            // 匹配字符串的开始位置
            int start = matcherEmotion.start();
            // 利用表情名字获取到对应的图片
            Integer imgRes = EmojiManager.getEmojiResId(key);
            //作者标识和查看图片使用不缩放的特殊图标
            boolean hasPadding = true;
            // The two special keys are tried only when the lookup yields -1, and they keep their
            // natural size.
            if (imgRes == -1 && TextUtils.equals(key, "[作者标识]")) {
                imgRes = R.drawable.comment_video_host_sign;
                hasPadding = false;
            }
            if (imgRes == -1 && TextUtils.equals(key, "[查看图片]")) {
                imgRes = R.drawable.comment_text_image_icon;
                hasPadding = false;
            }
            if (imgRes != null) {
                // Target height is 110 percent of the text size, so 40 px text gives 44, and
                // padded emoji become 50 by 44 px.
                int textHeight = (int) (view.getTextSize() * 11f / 10f);
                Bitmap bitmap = getCachedBitmap(key);
                if (bitmap == null) {
                    //缓存中没有时从资源中解码图片
                    Bitmap source = XrayBitmapInstrument.decodeResource(res, imgRes);
                    if (source != null) {
                        if (hasPadding) {
                            bitmap = Bitmap.createScaledBitmap(source, textHeight + 6, textHeight, true);
                        } else {
                            bitmap = Bitmap.createBitmap(source);
                        }
                        cacheBitmap(key, bitmap);
                    }
                } else {
                    // A cache hit is rescaled or copied each time, so the span takes the current
                    // view's text height even if the entry was stored at another size.
                    if (hasPadding) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, textHeight + 6, textHeight, true);
                    } else {
                        bitmap = Bitmap.createBitmap(bitmap);
                    }
                }

                if (bitmap != null) {
                    Object span;
                    // The edit box gets the small span, and every other view gets the large one.
                    if (view instanceof HKCommentEditText) {
                        span = new CommentTextUtils.SmallEmojiSpan(context, bitmap);
                    } else {
                        span = new CommentTextUtils.LargeEmojiSpan(context, bitmap);
                    }

                    // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the key out of
                    // the span.
                    spannableString.setSpan(span, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    private Bitmap getCachedBitmap(String emoji) {
        if (bitmapCache != null) {
            return bitmapCache.get(emoji);
        } else {
            return null;
        }
    }

    private void cacheBitmap(String emoji, Bitmap bitmap) {
        // An existing entry is never replaced, and null bitmaps are not stored.
        if (getCachedBitmap(emoji) == null && bitmap != null) {
            bitmapCache.put(emoji, bitmap);
        }
    }
}
