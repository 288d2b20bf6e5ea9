/*
 * Holds the drawing parameters for one barrage item: text size and color taken from a Danmaku, and
 * sizes, margins and corner radius read from dimension resources. configRole, configNormal and
 * configOp all run configCommon and differ only in background color, which is transparent for the
 * first two and barrage_item_bg for op. The four like and head drawables are static and loaded
 * lazily, so every instance shares them. The like getters pick a drawable or text color by praise
 * state.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.danmaku.model.Danmaku;
import com.baidu.mv.drama.R;

import java.io.Serializable;

public class BarrageDrawExtEntity implements Serializable {
    /**
     * Static and shared across all instances; the first configCommon call loads them from the
     * context it receives, and later calls reuse them.
     */
    public static Drawable leftDrawable;
    public static Drawable opHeadDrawable;
    public static Drawable mLikeDrawable;
    public static Drawable mUnLikeDrawable;

    public int DEFAULT_COLOR_WHITE = Color.parseColor("#E6FFFFFF");

    public int mOpTextColor = Color.parseColor("#000000");

    public int mBgColor;
    public float mItemRadius;
    public float mBgStrokeWidth = 0;
    public int DEFAULT_TEXT_SIZE = 17;
    /**
     * mTextSize stays 0 until a config method runs, while mTextColor starts at the default color.
     */
    public int mTextSize, mTextColor = DEFAULT_COLOR_WHITE;
    public int mPraisedTextColor = Color.parseColor("#E6FFFFFF");
    public int mUnPraisedTextColor = Color.parseColor("#E6FFFFFF");

    public int mUnPraisedStartColor = Color.parseColor("#FF5169");
    public int mUnPraisedEndColor = Color.parseColor("#CC28FF");


    public int mImgSize, mTextNumSize, mPraiseIconSize;
    public int mHeadMarginLeft = 0, mHeadMarginRight = 0, mLikeMarginLeft = 0, mLikeMarginRight = 0;

    public int opBgStartColor = Color.parseColor("#4C19D2EE");
    public int opBgEndColor = Color.parseColor("#4C74F3B1");

    public void configRole(Context context, Danmaku data) {
        configCommon(context, data);
        mBgColor = context.getResources().getColor(R.color.transparent);
    }

    public void configNormal(Context context, Danmaku data) {
        configCommon(context, data);
        mBgColor = context.getResources().getColor(R.color.transparent);
    }

    public void configOp(Context context, Danmaku data) {
        configCommon(context, data);
        mBgColor = context.getResources().getColor(R.color.barrage_item_bg);
    }

    private void configCommon(Context context, Danmaku data) {
        if (leftDrawable == null) {
            leftDrawable = context.getResources().getDrawable(R.drawable.barrage_op_bg);
        }
        if (opHeadDrawable == null) {
            opHeadDrawable = context.getResources().getDrawable(R.drawable.barrage_op_head);
        }
        if (mLikeDrawable == null) {
            mLikeDrawable = context.getResources().getDrawable(R.drawable.btn_danmu_likechoose);
        }
        if (mUnLikeDrawable == null) {
            mUnLikeDrawable = context.getResources().getDrawable(R.drawable.btn_danmu_like);
        }

        // Dimensions are read as pixel offsets, that is truncated to int, even for the float
        // fields.
        mPraiseIconSize = context.getResources().getDimensionPixelOffset(R.dimen.barrage_praise_size);

        mBgStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.barrage_bg_stroke_width);

        mHeadMarginLeft = 0;
        mHeadMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.barrage_head_margin_right);
        mLikeMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.barrage_like_margin_left);
        mLikeMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.barrage_like_margin_right);
        mItemRadius = context.getResources().getDimensionPixelOffset(R.dimen.barrage_radius);
        mImgSize = context.getResources().getDimensionPixelOffset(R.dimen.barrage_img_size);

        // A null font size falls back to DEFAULT_TEXT_SIZE, 17sp; either value is converted to
        // pixels with the Application instance rather than the passed context.
        if (data.getFontSize() == null) {
            mTextSize = com.baidu.barrage.util.DimenUtils.sp2px(Application.getInstance(), DEFAULT_TEXT_SIZE);
        } else {
            mTextSize = com.baidu.barrage.util.DimenUtils.sp2px(Application.getInstance(), data.getFontSize());
        }

        // Any exception from parsing the item's color string falls back to the default text color.
        try {
            mTextColor = Color.parseColor(data.getColor());
        } catch (Exception e) {
            mTextColor = DEFAULT_COLOR_WHITE;
        }
    }

    /**
     * Returns one of the shared static drawables, which is null until some instance has run
     * configCommon.
     */
    public Drawable getLikeStatusDrawable(boolean praised) {
        return praised ? mLikeDrawable : mUnLikeDrawable;
    }

    public int getLikeStatusColor(boolean praised) {
        return praised ? mPraisedTextColor : mUnPraisedTextColor;
    }
}
