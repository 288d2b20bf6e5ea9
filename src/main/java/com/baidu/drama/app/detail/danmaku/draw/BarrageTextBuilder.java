/*
 * Builds the spanned text of one barrage through chained appends into a SpannableStringBuilder,
 * styling each piece with sizes and colours from the shared BarrageDrawExtEntity. Images go in as
 * a one-space placeholder covered by a MarginImageSpan. Text pieces get a style span plus a
 * BarrageSpanIndex holding their start and end offsets, collected in spanIndexList. Call reset
 * before reusing the builder for another barrage, since both the text and the index list otherwise
 * keep growing.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.baidu.barrage.model.BarrageSpanIndex;
import com.baidu.drama.app.detail.config2.DanmakuConfig;

import java.util.ArrayList;

public class BarrageTextBuilder {
    /**
     * One entry per text or count piece, in append order; image placeholders add no entry.
     */
    public ArrayList<BarrageSpanIndex> spanIndexList = new ArrayList<>();
    SpannableStringBuilder spannedText;
    private BarrageDrawExtEntity drawExtEntity;

    public BarrageTextBuilder(BarrageDrawExtEntity ext) {
        spanIndexList.clear();
        this.spannedText = new SpannableStringBuilder();
        this.drawExtEntity = ext;
    }

    public BarrageTextBuilder reset() {
        spanIndexList.clear();
        this.spannedText = new SpannableStringBuilder();
        return this;
    }


    /**
     * The span is set over index 0 to 1, so the placeholder sits under it only when this is the
     * first append after reset or construction.
     */
    public BarrageTextBuilder appendHeadImage(Drawable headIcon) {
        spannedText.append(" "); //占位而已  替换为头像

        headIcon.setBounds(0, 0, drawExtEntity.mImgSize, drawExtEntity.mImgSize);
        MarginImageSpan imgSpan = new MarginImageSpan(headIcon, drawExtEntity.mHeadMarginLeft, drawExtEntity.mHeadMarginRight);
        spannedText.setSpan(imgSpan, 0, 1, 1);
        return this;
    }

    public BarrageTextBuilder appendBitmap(Bitmap header) {
        // With avatars switched off, or a null or recycled bitmap, nothing is appended and the
        // text simply starts with the next piece.
        if (!DanmakuConfig.isShowBarrageAvatar()) {
            return this;
        }


        if (header == null || header.isRecycled()) {
            return this;
        }

        spannedText.append(" "); //占位而已  替换为头像

        Drawable headIcon = new BitmapDrawable(header);
        headIcon.setBounds(0, 0, drawExtEntity.mImgSize, drawExtEntity.mImgSize);

        MarginImageSpan imgSpan = new MarginImageSpan(headIcon, drawExtEntity.mHeadMarginLeft, drawExtEntity.mHeadMarginRight);
        spannedText.setSpan(imgSpan, 0, 1, 1);
        return this;
    }

    public BarrageTextBuilder appendText(String content) {
        if (TextUtils.isEmpty(content)) {
            return this;
        }

        spannedText.append(content);
        // Offset where this piece begins, e.g. with 3 chars already present and content "hi",
        // start is 3 and the span covers 3 to 5.
        int start = spannedText.length() - content.length();
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, drawExtEntity.mTextSize, ColorStateList.valueOf(drawExtEntity.mTextColor), null);
        spannedText.setSpan(textAppearanceSpan, start, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        BarrageSpanIndex indexObj = new BarrageSpanIndex(content, start, spannedText.length());
        // Plain text pieces are always marked enabled; only a count of "0" is disabled.
        indexObj.enabled = true;
        spanIndexList.add(indexObj);
        return this;
    }

    public BarrageTextBuilder appendOpText(String content) {
        if (TextUtils.isEmpty(content)) {
            return this;
        }

        spannedText.append(content);
        int start = spannedText.length() - content.length();
        // Same as appendText except the colour comes from mOpTextColor.
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, drawExtEntity.mTextSize, ColorStateList.valueOf(drawExtEntity.mOpTextColor), null);
        spannedText.setSpan(textAppearanceSpan, start, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        BarrageSpanIndex indexObj = new BarrageSpanIndex(content, start, spannedText.length());
        indexObj.enabled = true;
        spanIndexList.add(indexObj);
        return this;
    }

    public BarrageTextBuilder appendLikeIcon(Drawable likeIcon) {
        spannedText.append(" "); //占位而已  替换为点赞图标

        likeIcon.setBounds(0, 0, drawExtEntity.mImgSize, drawExtEntity.mImgSize);
        MarginImageSpan imgSpan = new MarginImageSpan(likeIcon, drawExtEntity.mLikeMarginLeft, drawExtEntity.mLikeMarginRight);
        // Unlike the head image, the span covers the last char, which is the placeholder just
        // appended, so this works at any position.
        spannedText.setSpan(imgSpan, spannedText.length() - 1, spannedText.length(), 1);
        return this;
    }

    public BarrageTextBuilder appendPraiseCount(String content, boolean isPraised) {
        if (isPraised) {
            spannedText.append(content);
            // The praised branch paints the count with a left-to-right colour gradient instead of
            // a flat colour and applies no size span of its own.
            GradientTextSpan textSpan = new GradientTextSpan(drawExtEntity.mUnPraisedStartColor, drawExtEntity.mUnPraisedEndColor);
            int start = spannedText.length() - content.length();
            spannedText.setSpan(textSpan, start, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            BarrageSpanIndex indexObj = new BarrageSpanIndex(content, start, spannedText.length());
            // A count of exactly "0" is recorded but disabled; any other string, including "00",
            // is enabled.
            if ("0".equals(content)) {
                indexObj.enabled = false;
            } else {
                indexObj.enabled = true;
            }
            spanIndexList.add(indexObj);
        } else {
            spannedText.append(content);
            // Unpraised counts use mTextNumSize and a flat colour rather than the regular text
            // size.
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, drawExtEntity.mTextNumSize, ColorStateList.valueOf(drawExtEntity.mUnPraisedTextColor), null);
            int start = spannedText.length() - content.length();
            spannedText.setSpan(textAppearanceSpan, start, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            BarrageSpanIndex indexObj = new BarrageSpanIndex(content, start, spannedText.length());
            if ("0".equals(content)) {
                indexObj.enabled = false;
            } else {
                indexObj.enabled = true;
            }
            spanIndexList.add(indexObj);
        }
        return this;
    }

    public CharSequence getSpannedText() {
        return spannedText;
    }
}
