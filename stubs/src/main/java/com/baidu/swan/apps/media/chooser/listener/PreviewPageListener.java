// Stand-in for the mini-app engine's preview listener (com.baidu.swan, not served): told to show
// or hide the bars over a previewed page.
package com.baidu.swan.apps.media.chooser.listener;

public interface PreviewPageListener {
    void toggleBars();

    void hideBars();

    void showBars();
}
