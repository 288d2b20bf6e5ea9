// Stand-in for the search-box log system (com.baidu.searchbox.logsystem, not served): the common
// fields the host reports with uploaded logs.
package com.baidu.searchbox.logsystem.basic.upload.identity;

public interface CommonInfoProvider {

    String getNetworkType();

    String getUid();

    String getSids2();

    String getChannel();

    String getZid();

    String getNetworkSubtype();

    String getNetworkOperator();

    String getScheme();
}
