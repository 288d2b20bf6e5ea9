/*
 * Shows comments as a vertical strip in which a new row slides up from below at each interval
 * while the top row fades out. initView builds one item view per row, one more than the configured
 * count, and records each row's base offset. setCommentModel resets index and posts rotateTask.
 * rotateTask fills the row at index % rowCount, moves every row to its slot for this step,
 * animates them up one slot, and reposts itself until each comment has been shown once. After that
 * it hides the strip. The shared state is index, commentModel and the three row maps, all keyed by
 * row number.
 */
package com.pridatec.outcomment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.pridatec.model.CommentData;

import java.util.ArrayList;
import java.util.HashMap;

public class OutCommentLayout extends FrameLayout {
    private int rowCount = 3;

    private ArrayList<OutCommentItemView> itemList = new ArrayList<>();
    private HashMap<Integer, OutCommentItemView> itemViewMap = new HashMap();
    private Context mContext;

    private int index = 0;
    private int layoutHeight = 6*13;
    private int playInterval = 2000;
    private String preTab;
    private String preTag;
    private CommentData commentModel;
    private FrameLayout container;


    private Handler mHandler = new Handler();
    private HashMap <Integer,Integer> rowOffsetMap = new HashMap();
    private HashMap <Integer,Boolean> rowVisibleMap = new HashMap();

    public OutCommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    public OutCommentLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init(Context context,AttributeSet attrs,int defStyleAttr){
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because inflate was given a root, it returns that root, so container is this layout
        // itself.
        container = (FrameLayout) inflater.inflate(R.layout.out_comment,this);
        initView();
    }



    private void initView(){

        // The extra row waits below the visible area as the next slot, so a configured 2 gives 3
        // rows.
        rowCount = OutCommentConfig.getRowCount() + 1;
        playInterval = OutCommentConfig.getPlayInterval();
        // Rows are 25 dp tall with 10 dp gaps between them, so rowCount 3 gives 2*10 + 3*25 = 95
        // dp.
        layoutHeight = (rowCount-1)*10 + rowCount*25;

        ViewGroup.LayoutParams param  = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UnitUtils.dip2px(getContext(), layoutHeight));


        container.setLayoutParams(param);

        for(int k=0;k<rowCount;k++){
            OutCommentItemView itemView = new OutCommentItemView(mContext);
            itemView.setVisibility(INVISIBLE);

            // Row 0 starts one slot (25 + 10 = 35 dp) below the bottom, row rowCount-1 sits at the
            // bottom and row 1 is highest. For rowCount 3 the offsets are -35, 35 and 0 dp, giving
            // top margins of 105, 35 and 70 dp in a 95 dp frame.
            int offset = k==0 ? -35 : (rowCount-1-k) * 35;
            int bottomMargin = UnitUtils.dip2px(getContext(),offset);
            int topMargin = UnitUtils.dip2px(getContext(),layoutHeight - 25 - offset);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,topMargin,0,bottomMargin);
            itemView.setLayoutParams(layoutParams);

            container.addView(itemView);

            itemViewMap.put(k,itemView);

            rowOffsetMap.put(k,offset);
            rowVisibleMap.put(k,false);
        }
    }


    /**
     * Restarts the rotation from the first comment. Removing the pending task before posting keeps
     * a single rotateTask chain running.
     */
    public synchronized void setCommentModel (CommentData commentModel){
        this.commentModel = commentModel;
        index = 0;
        setVisibility(VISIBLE);
        mHandler.removeCallbacks(rotateTask);
        mHandler.post(rotateTask);
    }


    /**
     * Drops the pending rotateTask and anything else posted to this handler. Only a later
     * setCommentModel posts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacks(rotateTask);
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Also clears each row's visible flag, so animateItem will not bring a hidden row back.
     */
    private void hideAllItems(){
        for(Integer row : itemViewMap.keySet()){
            itemViewMap.get(row).setVisibility(GONE);
            rowVisibleMap.put(row,false);
        }
    }


    /**
     * Puts the view at the base slot of offsetRow, then slides it up one slot (35 dp) over 700 ms.
     * Margins are rebuilt and the translation restarts at 0 on every step, so position comes only
     * from the offset and not from earlier animations.
     */
    private void animateItem(final View view , int offsetRow, int row){
        if (view == null) {
            return;
        }
        // Only rows that have been filled at least once are shown; untouched rows stay hidden.
        if (rowVisibleMap.get(row)) {
            view.setVisibility(VISIBLE);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int offset = rowOffsetMap.get(offsetRow);
        int bottomMargin = UnitUtils.dip2px(getContext(),offset);
        int topMargin = UnitUtils.dip2px(getContext(),layoutHeight - 25 - offset);

        layoutParams.setMargins(0,topMargin,0,bottomMargin);

        view.setLayoutParams(layoutParams);

        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"translationY",0,-UnitUtils.dip2px(mContext, 25.0F + 10.0F));


        objectAnimator.setDuration(700);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                animatorSet.cancel();

            }
        });

        // The row in slot 1 is the top one and fades out as it leaves. Every other row gets its
        // alpha reset to 1, because it may have been faded in an earlier step.
        if(offsetRow == 1) {

            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            fadeOutAnimator.setDuration(700);

            animatorSet.playTogether(objectAnimator, fadeOutAnimator);
        }else{
            view.setAlpha(1);
            animatorSet.play(objectAnimator);
        }

        animatorSet.start();

    }


    private Runnable rotateTask = new Runnable() {
        public void run() {
            // A null or empty list hides the strip at once. Otherwise the strip hides once index
            // passes the last comment, so each comment is shown once per setCommentModel.
            if (commentModel == null || commentModel.getCommentList() == null || commentModel.getCommentList().size() <= 0 || index >= commentModel.getCommentList().size()) {
                setVisibility(GONE);
                mHandler.removeCallbacks(this);
                hideAllItems();
                return;
            }

            // Rows are reused in a cycle; with 3 rows, comment 4 goes into row 1 (4 % 3).
            int rowIndex = index % rowCount;

            itemViewMap.get(rowIndex).setData(commentModel.getCommentList().get(index));

            OutCommentStats.reportDisplay(mContext, "barrage_rotate", preTab, preTag);



            if (itemViewMap.get(rowIndex).getVisibility() != VISIBLE) {
                itemViewMap.get(rowIndex).setVisibility(VISIBLE);

                rowVisibleMap.put(rowIndex,true);
            }


            for(int k=0;k<rowCount ;k++){

                // Computes row k's slot for this step. Adding rowCount before and after the %
                // keeps Java's negative remainder in range. For rowCount 3 and index 1, rows 0, 1
                // and 2 get slots 2, 0 and 1. Row 1, just filled, starts below the bottom and
                // slides into view, while row 2 moves off the top and fades.
                int offsetRow = (rowCount+(k-index)%rowCount)%rowCount;

                View nowView = itemViewMap.get(k);
                animateItem(nowView,offsetRow,k);
            }



            if(mHandler != null) {
                // The next step runs playInterval ms later, and index advances only after the next
                // step has been posted.
                mHandler.postDelayed(this, playInterval);
                index++;
            }
        }
    };
}
