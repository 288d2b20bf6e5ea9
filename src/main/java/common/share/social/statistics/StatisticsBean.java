/*
 * Wraps one share's statistics: the app id and dispatch strings plus a nested
 * StatisticsActionData. toJson puts the action data's own JSON under "actiondata". The parcel form
 * writes the two strings and then the action data as a nested parcelable, and it is read back in
 * that order.
 */
package common.share.social.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The statistics of one share: the app's share id, whether the panel dispatched it, and the
 * action data. It travels with the ShareContent, parcel included.
 */
public class StatisticsBean implements Parcelable {
    private String appId;
    private String dispatch;
    /**
     * Starts as an empty instance, so getActionData does not return null even before any value is
     * set.
     */
    private StatisticsActionData actionData = new StatisticsActionData();

    public StatisticsBean() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

    public StatisticsActionData getActionData() {
        return actionData;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appid", appId);
        json.put("dispatch", dispatch);
        json.put("actiondata", actionData.toJson());
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(dispatch);
        // writeParcelable records the class name before the fields, which is why the reader passes
        // StatisticsActionData's class loader.
        dest.writeParcelable(actionData, flags);
    }

    public static final Creator<StatisticsBean> CREATOR = new Creator<StatisticsBean>() {
        @Override
        public StatisticsBean createFromParcel(Parcel in) {
            StatisticsBean bean = new StatisticsBean();
            bean.appId = in.readString();
            bean.dispatch = in.readString();
            StatisticsActionData data = in.readParcelable(StatisticsActionData.class.getClassLoader());
            // A null read keeps the default empty instance, so toJson and getActionData do not hit
            // null.
            if (data != null) {
                bean.actionData = data;
            }
            return bean;
        }

        @Override
        public StatisticsBean[] newArray(int size) {
            return new StatisticsBean[size];
        }
    };
}
