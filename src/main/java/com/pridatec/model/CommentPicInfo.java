package com.pridatec.model;

import org.json.JSONObject;

/**
 * The picture of a comment, parsed from its "image_list" node: a still picture ("pic_info") shown
 * in the list and the full image ("link_info") that the browser opens. Type "1" is a GIF.
 */
public class CommentPicInfo {
    public static final String TYPE_GIF = "1";

    private String type;
    private CommentImage picInfo;
    private CommentImage linkInfo;

    /**
     * Returns null for a null json, so a comment without "image_list" has no picture.
     */
    public static CommentPicInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommentPicInfo info = new CommentPicInfo();
        info.type = json.optString("type");
        info.picInfo = CommentImage.fromJson(json.optJSONObject("pic_info"));
        info.linkInfo = CommentImage.fromJson(json.optJSONObject("link_info"));
        return info;
    }

    public String getType() {
        return type;
    }

    public boolean isGif() {
        return TYPE_GIF.equals(type);
    }

    public CommentImage getPicInfo() {
        return picInfo;
    }

    public CommentImage getLinkInfo() {
        return linkInfo;
    }
}
