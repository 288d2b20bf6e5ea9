/*
 * Holds the fields shared by feed dynamics, read from a server JSON object. The author comes from
 * the top level; everything else comes from the dynamic_info object, including engagement, like
 * and share info, attached images and target commands. Subclasses supply the entity id and report
 * type, and they chain their own parsing onto parse.
 */
package com.baidu.drama.app.dynamics.entity;

import com.baidu.drama.app.detail.entity.EngagementCounts;
import com.baidu.drama.app.detail.entity.LikeInfo;
import com.baidu.drama.app.detail.entity.ShareInfo;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.drama.app.dynamics.style.DynamicImageSizer;
import com.baidu.drama.app.feed.framework.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicEntity extends FeedItem { 
    private String tplName;
    private UserInfo userInfo;
    private String dynamicId;
    private String threadId;
    private String cmd;
    private String content;
    private String type;
    private int subType;
    private Long publishTime;
    private String publishTimeStr;
    private EngagementCounts interactInfo;
    private LikeInfo likeInfo;
    private ShareInfo shareInfo;
    /**
     * Both lists are created once, then cleared and refilled on each parse, so a list taken from a
     * getter shows the new contents.
     */
    private List<DynamicAttachImage> imageList = new ArrayList<>();
    private List<DynamicCommand> targetList = new ArrayList<>();

    /**
     * These defaults hold until parse runs; a null JSON object keeps them.
     */
    public DynamicEntity(int viewType) {
        super(viewType);
        content = "";
        publishTimeStr = "";
        publishTime = 0L;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public EngagementCounts getInteractInfo() {
        return interactInfo;
    }

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getPublishTimeStr() {
        return publishTimeStr;
    }

    public String getContent() {
        return content;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDynamicType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public List<DynamicAttachImage> getImageList() {
        return imageList;
    }

    public List<DynamicCommand> getTargetList() {
        return targetList;
    }

    /**
     * Id that identifies this item; each subclass takes it from its own source.
     */
    public abstract String getEntityId();

    public abstract String getReportType();

    /**
     * Fills the fields in place and returns this for chaining. When dynamic_info is absent, the
     * strings become null, subType becomes 0 and publishTime becomes null, replacing the
     * constructor defaults. A single try covers every step, so an exception partway through keeps
     * the fields already set and leaves the rest with their earlier values.
     */
    public DynamicEntity parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        try {
            tplName = jsonObject.optString("tpl_name");
            userInfo = UserInfo.Companion.parse(jsonObject.optJSONObject("user_info"));
            JSONObject dynamicInfoObj = jsonObject.optJSONObject("dynamic_info");
            dynamicId = dynamicInfoObj != null ? dynamicInfoObj.optString("id") : null;
            threadId = dynamicInfoObj != null ? dynamicInfoObj.optString("thread_id") : null;
            cmd = dynamicInfoObj != null ? dynamicInfoObj.optString("cmd") : null;
            content = dynamicInfoObj != null ? dynamicInfoObj.optString("content") : null;
            content = DynamicImageSizer.Companion.trimTrailingNewlines(content);
            type = dynamicInfoObj != null ? dynamicInfoObj.optString("type") : null;
            subType = dynamicInfoObj != null ? dynamicInfoObj.optInt("subtype") : 0;
            publishTime = dynamicInfoObj != null ? dynamicInfoObj.optLong("publish_time") : null;
            publishTimeStr = dynamicInfoObj != null ? dynamicInfoObj.optString("publish_time_str") : null;
            interactInfo = EngagementCounts.Companion.parse(
                    dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("interact_info") : null);
            likeInfo = LikeInfo.Companion.parse(
                    dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("like_info") : null);
            shareInfo = ShareInfo.Companion.parse(
                    dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("share_info") : null);

            JSONArray imageArray = dynamicInfoObj != null ? dynamicInfoObj.optJSONArray("image_list") : null;
            // Entries for which fromJson returns null are dropped, so the list can be shorter than
            // the array; three entries with one rejected give a two-item list.
            int count = imageArray != null ? imageArray.length() : 0;
            imageList.clear();
            for (int i = 0; i < count; ++i) {
                JSONObject itemObj = imageArray != null ? imageArray.optJSONObject(i) : null;
                DynamicAttachImage attach = DynamicAttachImage.Companion.fromJson(itemObj);
                if (attach != null) {
                    imageList.add(attach);
                }
            }

            // Target commands follow the same rule: the list is cleared first and rejected entries
            // are dropped.
            JSONArray targetArray = dynamicInfoObj != null ? dynamicInfoObj.optJSONArray("target_list") : null;
            targetList.clear();
            count = targetArray != null ? targetArray.length() : 0;
            for (int i = 0; i < count; ++i) {
                JSONObject targetObj = targetArray != null ? targetArray.optJSONObject(i) : null;
                DynamicCommand command = DynamicCommand.Companion.fromJson(targetObj);
                if (command != null) {
                    targetList.add(command);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

}
