/*
 * Keeps a batch of barrages in a list, in the order addItem receives them.
 */
package com.baidu.barrage.model.android;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.IBarrages;

import java.util.ArrayList;
import java.util.List;

/**
 * Barrages in the order they were added.
 */
public class Barrages implements IBarrages {

    private final List<Barrage> items = new ArrayList<>();

    @Override
    public void addItem(Barrage barrage) {
        // Null barrages are ignored.
        if (barrage != null) {
            items.add(barrage);
        }
    }

    @Override
    public List<Barrage> getItems() {
        // The list itself, so changes to it change the batch.
        return items;
    }

    @Override
    public int size() {
        return items.size();
    }
}
