/*
 * Public-field holder wrapping a single extra-info result, null until assigned.
 */
package com.baidu.swan.pms.result;

import com.baidu.swan.pms.model.PMSExtraInfo;

public class PmsExtraHolder {

    public PMSExtraInfo extraInfo;
}
