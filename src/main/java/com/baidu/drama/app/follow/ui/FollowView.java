/*
 * A follow button made of one TextView whose look is set by a status code: -1 hides it, 0 shows
 * the follow text on the level-1 background, 1 and 2 show the followed and followed_each texts on
 * the disabled background in the followed color. applyFollowState derives the code from a
 * FollowInfo; the size and followed-color setters only store values that the next setStatus
 * applies.
 */
package com.baidu.drama.app.follow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.drama.app.detail.entity.FollowInfo;
import com.baidu.mv.drama.R;

public class FollowView extends LinearLayout {

    private TextView followTextView;
    /**
     * Starts at -1 and init applies -1, so the button stays hidden until a status is set.
     */
    private int mStatus = -1;
    private int normalTextColor;
    private int followedTextColor;
    /**
     * Base size in sp; each visible status draws the text one larger, e.g. 12 gives 13.
     */
    private int textSize = 12;

    public FollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        normalTextColor = getResources()
                .getColor(R.color.black);
        followedTextColor = getResources()
                .getColor(R.color.white_alpha70);
        followTextView = new TextView(context);
        addView(followTextView);
        setStatus(-1);
    }

    public void setBaseTextSize(int size) {
        this.textSize = size;
    }

    public void bindAuthor(FollowInfo followInfo) {
        applyFollowState(followInfo);
    }

    public void applyFollowState(FollowInfo followInfo) {
        // isShow false gives -1, not isFans gives 0, isFans with isFollow gives 2, isFans alone
        // gives 1.
        if (followInfo.isShow()) {
            if (followInfo.isFans()) {
                if (followInfo.isFollow()) {
                    setStatus(2);
                } else {
                    setStatus(1);
                }
            } else {
                setStatus(0);
            }
        } else {
            setStatus(-1);
        }
    }

    /**
     * A status outside -1 to 2 is stored but leaves the view as it was.
     */
    public void setStatus(int status) {
        this.mStatus = status;
        switch (mStatus) {
            case -1:
                setVisibility(GONE);
                break;
            case 0:
                setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.bg_button_level1);
                followTextView.setText(R.string.follow);
                followTextView.setTextSize(textSize + 1);
                // Each visible status turns fake bold off, undoing an earlier setTextBold.
                followTextView.getPaint().setFakeBoldText(false);
                followTextView.setTextColor(normalTextColor);
                break;
            case 1:
                setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.bg_button_disable);
                followTextView.setText(R.string.followed);
                followTextView.setTextSize(textSize + 1);
                followTextView.getPaint().setFakeBoldText(false);
                followTextView.setTextColor(followedTextColor);
                break;
            case 2:
                setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.bg_button_disable);
                followTextView.setText(R.string.followed_each);
                followTextView.setTextSize(textSize + 1);
                followTextView.getPaint().setFakeBoldText(false);
                followTextView.setTextColor(followedTextColor);
                break;
            default:
                break;
        }
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * Takes effect at once but is reset by the next visible status.
     */
    public void setTextBold(boolean isBold) {
        if (followTextView != null) {
            followTextView.getPaint().setFakeBoldText(isBold);
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setFollowedTextColor(int followedTextColor) {
        this.followedTextColor = followedTextColor;
    }

    /**
     * The text stays until a visible status sets it again.
     */
    public void setFollowText(String text) {
        if (followTextView != null) {
            followTextView.setText(text);
        }
    }
}
