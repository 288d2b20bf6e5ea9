/*
 * Holds two tables indexed by VideoType ordinal; each maps PERIPHERY to 1 and leaves every other
 * type at 0.
 */
package com.baidu.drama.app.detail.view.selector;

import com.baidu.drama.app.detail.entity.VideoType;

public final class VideoTypeMapping {
    public static final int[] $SwitchMap$com$baidu$drama$app$detail$entity$VideoType = new int[VideoType.values().length];
    public static final int[] $SwitchMap$com$baidu$drama$app$detail$entity$VideoType$;

    static {
        $SwitchMap$com$baidu$drama$app$detail$entity$VideoType[VideoType.PERIPHERY.ordinal()] = 1;
        // The second table is final but assigned here, in the static block, after the first is
        // filled.
        $SwitchMap$com$baidu$drama$app$detail$entity$VideoType$ = new int[VideoType.values().length];
        $SwitchMap$com$baidu$drama$app$detail$entity$VideoType$[VideoType.PERIPHERY.ordinal()] = 1;
    }
}
