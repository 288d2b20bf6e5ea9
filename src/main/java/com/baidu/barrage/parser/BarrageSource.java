package com.baidu.barrage.parser;

/**
 * The raw data one batch of barrages is parsed from.
 */
public interface BarrageSource<T> {

    /**
     * Called when the parser is done with it.
     */
    void release();
}
