/*
 * A TextView that can swallow its own click after a span has handled the tap. Callers set the flag
 * through setIsspannedClick, and while it stays set, performClick returns true without running the
 * view's click listener; nothing here clears it.
 */
package com.pridatec.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SpannedTextview extends AppCompatTextView {
    /**
     * Package-private and stays true until setIsspannedClick(false) is called.
     */
    boolean spanClicked;

    public SpannedTextview(Context context) {
        super(context);
    }

    public SpannedTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannedTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsspannedClick(boolean isspannedClick){
        this.spanClicked = isspannedClick;
    }
    public boolean getIsspannerClick(){
        return this.spanClicked;
    }

    @Override
    public boolean performClick() {
        //span已处理点击时，不再触发view自身的onclick事件
        if(this.spanClicked)
            return true;
        return super.performClick();
    }
}
