package com.baidu.barrage.source.model;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.android.BarrageContext;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of barrage data from the server: errno 0 is a success, and each entry of the data list
 * becomes a barrage through createBarrageItem.
 */
public abstract class DanmakuData<T> {

    private Integer errno;
    private String errmsg;
    private String tag;
    private List<T> dataList;

    public Integer getErrno() {
        return errno;
    }

    public void setErrno(Integer errno) {
        this.errno = errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public abstract void parseFromJson(JSONObject jsonObject);

    /**
     * The barrage for entry index, or null to leave it out.
     */
    public abstract Barrage createBarrageItem(int index, BarrageContext context);
}
