/*
 * Shows a score as a row of star images, optionally editable by tapping. XML attributes set
 * spacing, editability, the initial score and the star count. `init` then adds one 18dp
 * `ImageView` per star. `setScore` validates and, without half stars, rounds the score; `setStar`
 * then paints full, half and empty stars in order. When editing is on, the layout takes all
 * touches and turns the `ACTION_UP` x position into a score using `starWidth`, which a posted
 * runnable resets to the real width divided by the star count.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.List;

public class StarLinearLayout extends LinearLayout {

    /**
     * Used as the right margin of every star; attributes given in XML replace it with a dimension
     * in pixels.
     */
    private int starSpacing = 10;

    private int starCount = 5;

    private float score = 0f;

    /**
     * Set to 18dp in `init`, then replaced after layout by width / `starCount`; taps before that
     * divide by 18dp.
     */
    private int starWidth = 0;

    /**
     * While false, scores are rounded to whole stars.
     */
    private boolean hasHalfStar = false;

    /**
     * Holds the star views in display order; `setStar` indexes into it.
     */
    private List<ImageView> starViews = new ArrayList<>();

    private boolean canEdit;

    ScoreChangeListener changeListener;

    public StarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.starRating);
            starSpacing = (int) ta.getDimension(R.styleable.starRating_starSpacing, 10);
            canEdit = ta.getBoolean(R.styleable.starRating_starCanEdit, false);
            score = ta.getFloat(R.styleable.starRating_starScore, 0);
            starCount = ta.getInt(R.styleable.starRating_starCount, 5);
            ta.recycle();
        }

        init();
        // Runs after `init`, so the star views exist before the initial score is painted.
        setScore(score);
    }

    public StarLinearLayout(Context context) {
        this(context, null);
    }

    public StarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        // One params object is shared by every star: fixed 18dp size, `starSpacing` right margin
        // and weight 1.
        params.rightMargin = starSpacing;
        params.height = DisplayUtils.dip2px(getContext(), 18);
        params.width = starWidth = DisplayUtils.dip2px(getContext(), 18);
        for (int index = 0; index < starCount; ++index) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ic_star_unselect);
            starViews.add(imageView);
            addView(imageView, params);
        }
        // 布局完成后按实际宽度计算每颗星所占宽度
        post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout; for example, a width of 300 with 5 stars gives 60 px per
                // star.
                starWidth = StarLinearLayout.this.getWidth() / starCount;
            }
        });
    }

    public void setScore(float score) {
        // A score outside 0..`starCount` is reset to 0, not clamped; for example, 6 with 5 stars
        // shows no stars.
        if (score < 0 || score > starCount) {
            score = 0;
        }
        if (!hasHalfStar) {
            // `Math.round` rounds halves up, for example 3.5 becomes 4.
            score = Math.round(score);
        }
        this.score = score;
        setStar(score);
    }

    public float getScore() {
        return score;
    }

    public void setmIsHasHalfStar(boolean value) {
        hasHalfStar = value;
    }

    private void setStar(float score) {
        int index = 0;
        // Every index up to `score - 1` is full. For 3.6, indices 0, 1 and 2 are full. The
        // fraction of about 0.6 is above 0.3, so star 3 is half, and star 4 is empty. For 3.2,
        // star 3 stays empty.
        float num = score - 1.0f;
        for (; index <= num; ++index) {
            setStarImage(index, R.drawable.ic_star_select);
        }
        if (score % 1.0f > 0.3) {
            setStarImage(index, R.drawable.ic_star_select_half);
            ++index;
        }
        for (; index < starViews.size(); ++index) {
            setStarImage(index, R.drawable.ic_star_unselect);
        }
    }

    private void setStarImage(int starIndex, int starImageId) {
        // Ignores indices past the list, such as the half-star index when all stars are already
        // full.
        if (starIndex < 0 || starIndex >= starViews.size()) {
            return;
        }
        starViews.get(starIndex).setImageResource(starImageId);
    }

    public void setIsCanEdit(boolean isCanEdit) {
        canEdit = isCanEdit;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the layout takes every touch away from the star images.
        if (canEdit) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canEdit) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // The x position is truncated, then divided by `starWidth`. For example, x
                    // 130.7 with width 60 gives 130 / 60 ≈ 2.17. Values below 1 become 1, and
                    // values above `starCount` - 0.6 (4.4 for five stars) become `starCount`.
                    // Without half stars, `ceil` turns 2.17 into 3.
                    float newScore = event.getX();
                    newScore = (int) newScore;
                    newScore = newScore / starWidth;
                    if (newScore < 1.0f) {
                        newScore = 1.0f;
                    } else if (newScore > starCount - 0.6) {
                        newScore = starCount;
                    }
                    if (!hasHalfStar) {
                        newScore = (float) Math.ceil(newScore);
                    }
                    // The displayed score changes only when the user is logged in, but the
                    // listener hears the new score either way.
                    if (UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
                        setScore(newScore);
                    }
                    if (changeListener != null) {
                        changeListener.onScoreChanged(newScore);
                    }
                    break;
                default:
                    break;
            }
            // Consumes `DOWN` and `MOVE` as well, so the `UP` that sets the score is delivered
            // here.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setChangeListener(ScoreChangeListener listener) {
        this.changeListener = listener;
    }

    public interface ScoreChangeListener {
        void onScoreChanged(float score);
    }
}
