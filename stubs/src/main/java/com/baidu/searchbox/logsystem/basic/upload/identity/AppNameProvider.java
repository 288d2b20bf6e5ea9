// Stand-in for the search-box log system (com.baidu.searchbox.logsystem, not served): the app name
// the host reports with uploaded logs.
package com.baidu.searchbox.logsystem.basic.upload.identity;

public interface AppNameProvider {
    String getAppName();
}
