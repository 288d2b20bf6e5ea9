package com.baidu.drama.app.detail.controller;

import com.baidu.drama.app.detail.entity.EpisodeDetail;

/**
 * Contract for the popup view.
 */

public interface PopupView {

    /**
     * Shows the popup for the given episode.
     */
    void show(EpisodeDetail episode);

    void hide();

    boolean isShowing();
}
