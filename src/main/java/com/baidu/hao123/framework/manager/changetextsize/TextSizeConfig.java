package com.baidu.hao123.framework.manager.changetextsize;

/**
 * Text sizes in sp for each size row (the textSizeArrayIndex of an MTextView), one column per
 * TextSizeManager.TextSizeLevel: SMALL, NORMAL, BIG, LARGE.
 */
public final class TextSizeConfig {

    public static final int[][] SIZE_ARRAYS = {
            {10, 12, 14, 16},
            {12, 14, 16, 18},
            {14, 16, 18, 20},
            {16, 18, 20, 22},
            {18, 20, 22, 24},
    };

    private TextSizeConfig() {
    }
}
