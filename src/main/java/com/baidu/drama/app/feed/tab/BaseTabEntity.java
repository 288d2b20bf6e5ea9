/*
 * Base for tab entries whose subclasses read and write their own JSON form. Two entries are equal
 * when their ids match, whatever their titles. An entry counts as valid only when both id and
 * title are non-empty.
 */
package com.baidu.drama.app.feed.tab;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseTabEntity implements Serializable {

    public String mId = "";
    public String mTitle = "";

    /**
     * parse json
     */
    public abstract void parseFromJson(JSONObject resultObject);

    /**
     * to json
     */
    public abstract JSONObject toJson();

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseTabEntity) {
            BaseTabEntity entity = (BaseTabEntity) o;
            // TextUtils.equals treats two null ids as equal, which matches hashCode returning 0
            // for a null id.
            return TextUtils.equals(mId, entity.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }

    public boolean isValidate() {
        if (TextUtils.isEmpty(mId)) {
            return false;
        }
        if (TextUtils.isEmpty(mTitle)) {
            return false;
        }
        return true;
    }
}
