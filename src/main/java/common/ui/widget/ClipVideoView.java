/*
 * Sizes a VideoView to a set width-to-height ratio while it is measured. VideoView measures itself
 * in three cases: scale type 2, no positive ratio, or either measure spec UNSPECIFIED. Otherwise
 * one side of the offered box is changed so the view keeps the ratio: scale type 1 enlarges a side
 * so the view covers the box, and other values shrink a side so it fits inside.
 */
package common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ClipVideoView extends VideoView {
    /**
     * -1 marks no ratio set; any value not above 0 keeps default measuring.
     */
    private double aspectRatio = -1;
    private int scaleType = 2;

    public ClipVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
        }
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (scaleType == 2) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        if (aspectRatio > 0
                && MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED)
        {
            int initialWidth = MeasureSpec.getSize(widthSpec);
            int initialHeight = MeasureSpec.getSize(heightSpec);

            // adjust one side so that the view matches the aspect ratio
            int width = initialWidth;
            int height = initialHeight;
            // Example with a 1000x500 box: ratio 2.5 beats 2.0, so type 1 gives width 1250 and
            // others height 400; ratio 1.5 gives height 666 for type 1 and width 750 otherwise.
            if (aspectRatio > (double) initialWidth / (double) initialHeight) {
                if (scaleType == 1)
                    width = (int) (initialHeight * aspectRatio);
                else
                    height = (int) ((double) initialWidth / aspectRatio);
            } else {
                if (scaleType == 1)
                    height = (int) ((double) initialWidth / aspectRatio);
                else
                    width = (int) (initialHeight * aspectRatio);
            }

            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
