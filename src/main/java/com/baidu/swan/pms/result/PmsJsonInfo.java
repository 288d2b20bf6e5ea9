/*
 * Pairs a JSON object with a long timestamp as plain public fields.
 */
package com.baidu.swan.pms.result;

import org.json.JSONObject;

public class PmsJsonInfo {
    public JSONObject json;
    public long timestamp;
}
