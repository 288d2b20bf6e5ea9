// Stand-in for the Baidu client-update SDK's rule of when to show an update; it carries nothing
// the app reads.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class RuleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
