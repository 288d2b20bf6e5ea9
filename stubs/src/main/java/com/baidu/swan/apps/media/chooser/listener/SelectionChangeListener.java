// Stand-in for the mini-app engine's selection listener (com.baidu.swan, not served): told when
// an item moved in the selection.
package com.baidu.swan.apps.media.chooser.listener;

public interface SelectionChangeListener {
    void onSelectionChanged(int selectPos, int sum);
}
