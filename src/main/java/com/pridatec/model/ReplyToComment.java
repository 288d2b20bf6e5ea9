package com.pridatec.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论的数据模型
 * 
 * 解析 reply_to_comment 节点
 */
public class ReplyToComment {
    /** 回复ID */
    public String replyId;
    
    /** 父评论ID */
    public String parentId;
    
    /** 评论ID */
    public String commentId;
    
    /** 被回复的内容 */
    public String content;
    
    /** 被回复的用户信息 */
    public UserInfo user;
    
    /** 图片列表 */
    public CommentPicInfo imageList;


    /**
     * 用户信息
     */
    public static class UserInfo {
        /** 用户名 */
        public String uname;
        
        /** 用户ID */
        public String uk;
        
        /** 用户主页 scheme */
        public String scheme;
        
        /** 用户类型 */
        public String vtype;
        
        /** 是否 bjh 作者 */
        public boolean isBjhAuthor;


        /**
         * 从 JSONObject 解析 UserInfo
         * 
         * @param json user JSON 对象
         * @return UserInfo 实例，json 为 null 时返回 null
         */
        public static UserInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            // getString throws on the first missing key. Fields read before it keep their values,
            // later ones stay null and isBjhAuthor stays false. A partly filled object is still
            // returned, never null.
            UserInfo userInfo = new UserInfo();
            try {
                userInfo.uname = json.getString("uname");
                userInfo.uk = json.getString("uk");
                userInfo.scheme = json.getString("scheme");
                userInfo.vtype = json.getString("vtype");
                userInfo.isBjhAuthor = json.getBoolean("is_bjh_author");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userInfo;
        }

    }
    

    /**
     * 从 JSONObject 解析 ReplyToComment
     * 
     * @param json reply_to_comment JSON 对象
     * @return ReplyToComment 实例，json 为 null 时返回 null
     */
    public static ReplyToComment fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        
        // The result is never null for a non-null json, even when required keys are missing.
        ReplyToComment replyToComment = new ReplyToComment();
        
        try {
            // If any of these four keys is missing, the catch skips the rest, so user and
            // imageList also stay null.
            replyToComment.replyId = json.getString("reply_id");
            replyToComment.parentId = json.getString("parent_id");
            replyToComment.commentId = json.getString("comment_id");
            replyToComment.content = json.getString("content");
            
            // 解析用户信息
            replyToComment.user = UserInfo.fromJson(json.optJSONObject("user"));
            
            // 解析图片列表
            replyToComment.imageList = CommentPicInfo.fromJson(json.optJSONObject("image_list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return replyToComment;
    }
}
