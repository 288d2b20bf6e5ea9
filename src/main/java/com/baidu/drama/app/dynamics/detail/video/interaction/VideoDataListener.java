/*
 * Listener for detail video data: one call delivers a refresh event, and two onDetailBound
 * overloads deliver count events and flag events.
 */
package com.baidu.drama.app.dynamics.detail.video.interaction;

import com.baidu.drama.app.refresh.RefreshSubscriber;
import com.baidu.drama.app.refresh.event.CountSubscriber;
import com.baidu.drama.app.refresh.event.FlagSubscriber;

public interface VideoDataListener {

    void onDataReady(RefreshSubscriber.RefreshEvent event);

    void onDetailBound(CountSubscriber.CountEvent event);

    void onDetailBound(FlagSubscriber.FlagEvent event);

}
