package com.baidu.barrage.model;

import java.util.List;

/**
 * A batch of barrages.
 */
public interface IBarrages {

    void addItem(Barrage barrage);

    List<Barrage> getItems();

    int size();
}
