/*
 * Collects the outcome of one share as eight strings that are filled in through setters and sent
 * out in two forms: toJson for the statistics payload, and the Parcel methods for passing the
 * object between components. Three fields can be read back; the other five can only be set from
 * outside. The JSON keys differ from the field names: statsTime goes out as "time", statsExtra as
 * "result" and statsField as "field".
 */
package common.share.social.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one share did: where it went, from which app and device, when, and how it ended
 * ("1" success, "2" cancel, "0" error).
 */
public class StatisticsActionData implements Parcelable {
    private String mediaType;
    private String appName;
    private String appVersion;
    private String productId;
    private String cuid;
    private String statsTime;
    private String statsExtra;
    private String statsField;

    /**
     * Kept public and empty because createFromParcel and StatisticsBean both build a blank
     * instance and fill it afterwards.
     */
    public StatisticsActionData() {
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setStatsTime(String statsTime) {
        this.statsTime = statsTime;
    }

    public void setStatsExtra(String statsExtra) {
        this.statsExtra = statsExtra;
    }

    public void setStatsField(String statsField) {
        this.statsField = statsField;
    }

    /**
     * Unset values are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("media_type", mediaType);
        json.put("app_name", appName);
        json.put("app_version", appVersion);
        json.put("product_id", productId);
        json.put("cuid", cuid);
        json.put("time", statsTime);
        json.put("result", statsExtra);
        json.put("field", statsField);
        return json;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are read back by position only, so this order must match createFromParcel
        // exactly; a field added here needs a read in the same place there.
        dest.writeString(mediaType);
        dest.writeString(appName);
        dest.writeString(appVersion);
        dest.writeString(productId);
        dest.writeString(cuid);
        dest.writeString(statsTime);
        dest.writeString(statsExtra);
        dest.writeString(statsField);
    }

    public static final Creator<StatisticsActionData> CREATOR = new Creator<StatisticsActionData>() {
        @Override
        public StatisticsActionData createFromParcel(Parcel in) {
            // Fields are assigned directly instead of through the setters, which has the same
            // effect because the setters only store the value.
            StatisticsActionData data = new StatisticsActionData();
            data.mediaType = in.readString();
            data.appName = in.readString();
            data.appVersion = in.readString();
            data.productId = in.readString();
            data.cuid = in.readString();
            data.statsTime = in.readString();
            data.statsExtra = in.readString();
            data.statsField = in.readString();
            return data;
        }

        @Override
        public StatisticsActionData[] newArray(int size) {
            // Used by the platform to size arrays of parcelled instances; the elements start as
            // null.
            return new StatisticsActionData[size];
        }
    };
}
