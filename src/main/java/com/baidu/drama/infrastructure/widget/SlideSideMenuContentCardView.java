/*
 * A CardView meant as the content child of SlideSideMenuTransitionLayout. As the layout reports
 * progress from 0 to 1, elevation and corner radius scale linearly from 0 up to their maxima. It
 * also shifts its margins by the extra padding that CardView adds for compat shadows, so the
 * visible card sits where the margins place it. By default the maximum elevation is 7dp and the
 * maximum radius 0dp, so corners stay square unless setMaxRadius is called.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.baidu.drama.infrastructure.utils.DisplayUtils;

public class SlideSideMenuContentCardView extends CardView implements SlideSideMenuTransitionLayout.ProgressListener {

    private int maxElevation;
    private int maxRadius;

    private float progress = 0;

    private ViewGroup.MarginLayoutParams adjustedParams;
    /**
     * Per-side memory, indexed bottom 0, left 1, right 2, top 3: the offset last subtracted and
     * the margin last written. Together they tell a params object passed back unchanged apart from
     * one the caller has edited.
     */
    private final int[] appliedOffsets = new int[4];
    private final int[] writtenMargins = new int[4];

    public SlideSideMenuContentCardView(Context context) {
        super(context);
        init(context);
    }

    public SlideSideMenuContentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideSideMenuContentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        maxElevation = DisplayUtils.dip2px(context, 7);
        maxRadius = DisplayUtils.dip2px(context, 0);
        setPreventCornerOverlap(false);
        setUseCompatPadding(true);
    }

    public void setMaxElevation(int maxElevation) {
        this.maxElevation = maxElevation;
        applyProgress();
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
        applyProgress();
    }

    @Override
    public void onProgressChanged(float progress) {
        this.progress = progress;
        applyProgress();
    }

    private void applyProgress() {
        // Example: maxElevation 21px at progress 0.5 gives Math.round(10.5) = 11px; at progress 0
        // both values are 0.
        setCardElevation(Math.round(maxElevation * progress));
        setRadius(Math.round(maxRadius * progress));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            final boolean same = marginParams == adjustedParams;

            // CardView's padding minus its content padding is the inset it adds around the card;
            // subtracting that from each margin moves the card outward by the same amount.
            final int cardViewBottomHorizontalOffset = getPaddingBottom() - getContentPaddingBottom();
            marginParams.bottomMargin = adjustMargin(marginParams.bottomMargin, cardViewBottomHorizontalOffset, 0, same);
            final int cardViewLeftHorizontalOffset = getPaddingLeft() - getContentPaddingLeft();
            marginParams.leftMargin = adjustMargin(marginParams.leftMargin, cardViewLeftHorizontalOffset, 1, same);
            final int cardViewRightHorizontalOffset = getPaddingRight() - getContentPaddingRight();
            marginParams.rightMargin = adjustMargin(marginParams.rightMargin, cardViewRightHorizontalOffset, 2, same);
            final int cardViewTopHorizontalOffset = getPaddingTop() - getContentPaddingTop();
            marginParams.topMargin = adjustMargin(marginParams.topMargin, cardViewTopHorizontalOffset, 3, same);
            // The params object is remembered so the next call can tell whether the same object
            // has come back.
            adjustedParams = marginParams;
        }
        super.setLayoutParams(params);
    }

    /**
     * When the same params object returns still holding the margin written last time, the previous
     * offset is added back first so offsets do not pile up. Example: margin 10 with offset 4
     * writes 6; passing the same params again with 6 restores 10 and writes 6 again, not 2. A
     * different object, or an edited margin, is treated as a fresh value.
     */
    private int adjustMargin(int margin, int offset, int index, boolean same) {
        if (same && margin == writtenMargins[index]) {
            margin += appliedOffsets[index];
        }
        appliedOffsets[index] = offset;
        writtenMargins[index] = margin - offset;
        return writtenMargins[index];
    }
}
