/*
 * Holds the barrage BarrageTouch found under a tap; setBarrage fills it before the click reaches
 * the listener.
 */
package com.baidu.barrage.model.android;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.BarrageClick;

/**
 * The barrage under a click.
 */
public class ClickedBarrage implements BarrageClick {

    private Barrage barrage;

    public void setBarrage(Barrage barrage) {
        this.barrage = barrage;
    }

    @Override
    public Barrage getBarrage() {
        return barrage;
    }
}
