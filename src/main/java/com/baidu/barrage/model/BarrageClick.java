package com.baidu.barrage.model;

/**
 * A click on a barrage, as the barrage view reports it.
 */
public interface BarrageClick {

    Barrage getBarrage();
}
