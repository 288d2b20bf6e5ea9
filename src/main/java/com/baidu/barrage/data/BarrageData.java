package com.baidu.barrage.data;

import com.baidu.barrage.core.BarrageRenderer;
import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.IBarrages;
import com.baidu.barrage.model.android.BarrageContext;
import com.baidu.barrage.parser.BarrageParser;
import com.baidu.barrage.parser.BarrageSource;

/**
 * One batch of barrages: its source is loaded into the parser, and the barrages are parsed on first
 * request with the context, then measured by the renderer that will display them.
 */
public class BarrageData {

    private final BarrageParser parser;
    private volatile boolean loaded;
    private volatile boolean parsed;
    private BarrageContext config;
    private BarrageRenderer displayer;
    private IBarrages barrages;

    public BarrageData(BarrageParser parser) {
        this.parser = parser;
    }

    public synchronized void load(BarrageSource<?> source) {
        parser.load(source);
        loaded = source != null;
        parsed = false;
        barrages = null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setConfig(BarrageContext config) {
        this.config = config;
    }

    public BarrageRenderer getDisplayer() {
        return displayer;
    }

    public void setDisplayer(BarrageRenderer displayer) {
        this.displayer = displayer;
    }

    /**
     * Parses on the first call; later calls give the same batch.
     */
    public synchronized IBarrages getBarrages() {
        if (!parsed) {
            parser.setConfig(config);
            barrages = parser.parse();
            if (displayer != null) {
                for (Barrage barrage : barrages.getItems()) {
                    displayer.measure(barrage);
                }
            }
            parsed = true;
        }
        return barrages;
    }

    public void release() {
        parser.release();
    }
}
