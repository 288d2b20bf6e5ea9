package com.baidu.barrage.parser;

import com.baidu.barrage.model.IBarrages;
import com.baidu.barrage.model.android.BarrageContext;
import com.baidu.barrage.model.android.Barrages;
import com.baidu.barrage.model.android.DefaultBarrageConfig;

/**
 * Turns a source into barrages. Subclasses read the source in parseModel and build each barrage
 * with mBarrageContext, giving it mStyle, the renderer of that context.
 */
public abstract class BarrageParser {

    protected BarrageContext mBarrageContext;

    protected DefaultBarrageConfig mStyle;

    private BarrageSource<?> source;

    /**
     * A source replaced by another one is released.
     */
    public BarrageParser load(BarrageSource<?> source) {
        if (this.source != null && this.source != source) {
            this.source.release();
        }
        this.source = source;
        return this;
    }

    public BarrageSource<?> getSource() {
        return source;
    }

    public void setConfig(BarrageContext context) {
        mBarrageContext = context;
        mStyle = context != null ? context.getDrawer() : null;
    }

    /**
     * Never null: a parser that finds nothing gives an empty batch.
     */
    public IBarrages parse() {
        IBarrages barrages = parseModel();
        return barrages != null ? barrages : new Barrages();
    }

    protected abstract IBarrages parseModel();

    public void release() {
        if (source != null) {
            source.release();
            source = null;
        }
    }
}
