package com.baidu.barrage.widget;

/**
 * Holds the layer that shows the praise of a clicked barrage.
 */
public interface PraiseHolder {

    AbsPraiseLayout getPraiseLayout();
}
