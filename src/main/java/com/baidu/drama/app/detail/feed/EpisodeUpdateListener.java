/*
 * Callback receiving an updated drama detail together with an integer offset.
 */
package com.baidu.drama.app.detail.feed;

import com.baidu.drama.app.detail.entity.DramaDetail;

public interface EpisodeUpdateListener {

    public void onDramaUpdate(DramaDetail drama, int offset);
}
