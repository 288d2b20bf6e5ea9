/*
 * Bundles refresh, drama-update and episode-selection callbacks into one listener type.
 */
package com.baidu.drama.app.detail.feed;

import com.baidu.drama.app.refresh.Refreshable;

public interface DetailListener extends Refreshable, EpisodeUpdateListener, EpisodeSelectListener {
}
