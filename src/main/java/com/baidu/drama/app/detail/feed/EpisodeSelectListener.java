/*
 * Callback told which drama and episode were selected, with an offset.
 */
package com.baidu.drama.app.detail.feed;

public interface EpisodeSelectListener {

    public void onEpisodeSelected(String dramaId, String episodeId, int offset);

}
