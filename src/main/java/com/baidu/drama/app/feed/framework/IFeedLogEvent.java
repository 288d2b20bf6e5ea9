/*
 * Lets a feed component log a typed event; login is the only type.
 */
package com.baidu.drama.app.feed.framework;

public interface IFeedLogEvent {
    enum LogType {
        LOGIN
    }

    void logEvent(LogType logType);

}
