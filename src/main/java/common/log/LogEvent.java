/*
 * A JSON object that doubles as a log record: each setter stores its value in a field and at once
 * writes the same value under a fixed key, so the object can be serialized as it is while the
 * getters read the fields back. Both constructors write the "from" key, and the full one also
 * writes page, type, source, value and ext. A JSONException from put is swallowed everywhere, so a
 * failed write leaves that key unchanged without notice.
 */
package common.log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEvent extends JSONObject {
    /**
     * Written under "from" by both constructors; no setter changes it.
     */
    private String fromApp = "drama";
    /**
     * Holds the code returned by networkToCode, not the raw string passed to setNetwork.
     */
    private int networkType;
    private String page;
    private String mType;
    private String mSource;
    private String mValue;
    private JSONObject ext;

    public LogEvent() {
        try {
            put("from", fromApp);
        } catch (JSONException ignored) {

        }
    }

    public LogEvent(String type, String page, String source, String value, JSONObject ext) {
        this.mType = type;
        this.page = page;
        this.mSource = source;
        this.mValue = value;
        this.ext = ext;
        try {
            put("from", fromApp);
            put("page", this.page);
            put("type", this.mType);
            put("source", this.mSource);
            put("value", this.mValue);
            // Null arguments are allowed; JSONObject.put with a null value removes the key instead
            // of storing null, so such keys are absent from the output.
            put("ext", this.ext);
        } catch (JSONException ignored) {

        }
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
        try {
            put("page", this.page);
        } catch (JSONException ignored) {

        }
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
        try {
            put("type", this.mType);
        } catch (JSONException ignored) {

        }
    }

    public void setSource(String source) {
        this.mSource = source;
        try {
            put("source", this.mSource);
        } catch (JSONException ignored) {

        }
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
        try {
            put("value", this.mValue);
        } catch (JSONException ignored) {

        }
    }

    public void setNetwork(String network) {
        // Stored as a number, e.g. "4g" writes network=4 and "no" writes network=0.
        networkType = networkToCode(network);
        try {
            put("network", networkType);
        } catch (JSONException ignored) {

        }
    }

    public void setExt(JSONObject object) {
        // UbcLog adds a sid entry to this same object before sending, so the caller's ext instance
        // is changed.
        ext = object;
        try {
            put("ext", ext);
        } catch (JSONException ignored) {

        }
    }

    public JSONObject getExt() {
        return ext;
    }

    // "no"、"unknow"及其他取值均为0
    private int networkToCode(String network) {
        int networkCode = 0; // unknow
        int index = 0;
        // Maps the string to an index, then maps the index to the code; both tables agree, so wifi
        // and 2g to 5g give 1 to 5 and anything else stays 0. Matching is case-sensitive, so
        // "WiFi" yields 0.
        switch (network) {
            case "wifi":
                // wifi
                index = 1;
                break;
            case "2g":
                // 2g
                index = 2;
                break;
            case "3g":
                // 3g
                index = 3;
                break;
            case "4g":
                // 4g
                index = 4;
                break;
            case "5g":
                // 5g
                index = 5;
                break;
            default:
                break;
        }
        switch (index) {
            case 1:
                // wifi
                networkCode = 1;
                break;
            case 2:
                // 2g
                networkCode = 2;
                break;
            case 3:
                // 3g
                networkCode = 3;
                break;
            case 4:
                // 4g
                networkCode = 4;
                break;
            case 5:
                // 5g
                networkCode = 5;
                break;
            default:
        }
        return networkCode;
    }
}
