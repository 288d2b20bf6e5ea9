package com.baidu.drama.app.detail.controller;

import com.baidu.drama.app.detail.entity.EpisodeDetail;

/**
 * Contract for the detail panel.
 */

public interface DetailPanel {

    /**
     * Shows the panel for the given episode.
     */
    void show(EpisodeDetail episode);

    void hide();

    boolean isShowing();
}
