// Stand-in for the mini-app engine's media item (com.baidu.swan, not served): a picture or video
// file on the device, equal to another item with the same path.
package com.baidu.swan.apps.media.chooser.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaModel implements Parcelable {
    private final String path;
    private final String type;

    protected MediaModel(Parcel in) {
        path = in.readString();
        type = in.readString();
    }

    public String getPath() {
        return path;
    }

    /** "image" or "video". */
    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MediaModel && TextUtils.equals(path, ((MediaModel) obj).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
