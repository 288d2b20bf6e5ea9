/*
 * Turns comment-thread JSON into CommentData, CommentItem and Reply models. parseThread reads the
 * thread's scalar fields, then runs detail and each entry of list, hot_list and praise_list
 * through parseComment. parseComment in turn runs each reply_list entry through parseReply and
 * each reply_to_comment entry through ReplyToComment.fromJson. Reads use the opt* accessors, so a
 * missing or mistyped key gives the library default (empty string, 0 or false) instead of
 * throwing. toReply goes the other way and reduces a parsed CommentItem to a Reply.
 */
package com.pridatec.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论数据解析器
 */
public class CommentParser {

    /**
     * 解析 thread 对象
     */
    public static CommentData parseThread(JSONObject thread) {
        // A missing comment_count reads as 0 and a missing is_over as false, so callers cannot
        // tell an absent key from a real zero or false.
        CommentData data = new CommentData();
        data.setThreadId(thread.optString("thread_id"));
        data.setThreadTitle(thread.optString("thread_title"));
        data.setThreadKey(thread.optString("thread_key"));
        data.setThreadSource(thread.optString("thread_source"));
        data.setThreadVid(thread.optString("thread_vid"));
        data.setIsShow(thread.optString("is_show"));
        data.setReplyId(thread.optString("reply_id"));
        data.setCommentCount(thread.optInt("comment_count"));
        data.setCommentCountStr(thread.optString("comment_count_str"));
        data.setIsOver(thread.optBoolean("is_over"));
        // detail is only set when the key holds an object; otherwise the CommentData keeps its own
        // default for that field.
        JSONObject detail = thread.optJSONObject("detail");
        if (detail != null) {
            data.setDetail(parseComment(detail));
        }

        // All three lists below follow one pattern. Each list is always set, and is empty when its
        // key is missing or not an array. Entries that are not objects are skipped, so result
        // indexes can differ from the JSON's: [obj, 5, obj] yields two items.
        JSONArray list = thread.optJSONArray("list");
        List<CommentData.CommentItem> commentList=new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int i=0;i<list.length();i++) {
                JSONObject comment = list.optJSONObject(i);
                if(comment!=null){
                    commentList.add(parseComment(comment));
                }
            }
        }
        data.setCommentList(commentList);
        JSONArray hotList = thread.optJSONArray("hot_list");
        List<CommentData.CommentItem> hotCommentList=new ArrayList<>();
        if (hotList != null && hotList.length() > 0) {
            for (int i=0;i<hotList.length();i++) {
                JSONObject comment = hotList.optJSONObject(i);
                if(comment!=null){
                    hotCommentList.add(parseComment(comment));
                }
            }
        }
        data.setHotList(hotCommentList);
        JSONArray praiseList = thread.optJSONArray("praise_list");
        List<CommentData.CommentItem> praiseCommentList=new ArrayList<>();
        if (praiseList != null && praiseList.length() > 0) {
            for (int i= 0;i<praiseList.length();i++) {
                JSONObject comment = praiseList.optJSONObject(i);
                if(comment!=null){
                    praiseCommentList.add(parseComment(comment));
                }
            }
        }
        data.setPraiseList(praiseCommentList);

        return data;
    }

    /**
     * 解析单个评论对象
     */
    public static CommentData.CommentItem parseComment(JSONObject comment) {
        // Used for detail, list, hot_list and praise_list entries alike.
        CommentData.CommentItem item = new CommentData.CommentItem();

        item.setThreadId(comment.optString("thread_id"));
        item.setReplyId(comment.optString("reply_id"));
        item.setAvatar(comment.optString("avatar"));
        item.setContent(comment.optString("content"));
        item.setCreateTime(comment.optString("create_time"));
        item.setUname(comment.optString("uname"));
        item.setUserId(comment.optString("user_id"));
        item.setUserIp(comment.optString("user_ip"));
        // optInt also accepts numeric strings, so a like_count of "12" gives 12, and a non-numeric
        // value gives 0. The *_str fields are kept separately, as sent.
        item.setLikeCount(comment.optInt("like_count"));
        item.setDislikeCount(comment.optInt("dislike_count"));
        item.setReplyToUname(comment.optString("reply_to_uname"));

        // 布尔字段
        item.setIsAuthor(comment.optBoolean("is_author"));
        item.setIsUped(comment.optBoolean("is_uped"));
        item.setIsSelf(comment.optBoolean("is_self"));
        // Only an audit_type of exactly 1 marks the item audited; 0, 2 or a missing key all give
        // false.
        item.setAudited(comment.optInt("audit_type")==1);

        // 类型字段
        item.setVtype(comment.optString("vtype"));
        item.setReplyToVtype(comment.optString("reply_to_vtype"));
        item.setIsGod(comment.optString("is_god"));

        // 整型字段
        item.setHotLevel(comment.optInt("hot_level",0));
        item.setReplyCount(comment.optInt("reply_count"));

        // 计数字段 str
        item.setLikeCountStr(comment.optString("like_count_str"));
        item.setReplyCountStr(comment.optString("reply_count_str"));
        item.setDislikeCountStr(comment.optString("dislike_count_str"));

        // 命令
        item.setUserCmd(comment.optString("user_cmd"));

        // daren
        item.setUk(comment.optString("uk"));
        // Integers are mapped to booleans by > 0: 1 or 3 give true, while 0, negatives or a
        // missing key give false. commentGod below uses the same rule.
        item.setDaren(comment.optInt("daren", 0) > 0);
        item.setDaren43(comment.optString("daren_43"));

        // commentGod 字段
        item.setCommentGod(comment.optInt("commentGod", 0) > 0);

        // 图片列表
        CommentPicInfo imageList = CommentPicInfo.fromJson(comment.optJSONObject("image_list"));
        // optJSONObject hands null to CommentPicInfo.fromJson when image_list is absent or not an
        // object; what that yields is decided there.
        item.setImageList(imageList);
        //reply
        JSONArray replyList = comment.optJSONArray("reply_list");
        // Like the thread lists, replyList is always set, empty when "reply_list" is missing: the
        // lists add a new reply to it.
        List<CommentData.CommentItem.Reply> replyItems = new ArrayList<>();
        if(replyList!=null) {
            for(int i=0;i<replyList.length();i++){
                JSONObject replyo=replyList.optJSONObject(i);
                if(replyo == null) continue;
                // Replies go through parseReply, so they carry no like count, reply count or
                // vtype.
                replyItems.add(parseReply(replyo));
            }
        }
        item.setReplyList(replyItems);

        //回复评论
        JSONArray replyToCommentList = comment.optJSONArray("reply_to_comment");
        // Unlike reply_list, this field is only set when the key holds an array, so a missing key
        // leaves the item's own default rather than an empty list.
        if(replyToCommentList!=null) {
            List<ReplyToComment> replies = new ArrayList<>();
            for(int i=0;i<replyToCommentList.length();i++){
                JSONObject replyo=replyToCommentList.optJSONObject(i);
                if(replyo == null) continue;
                // fromJson uses strict getString and catches the failure, so an entry missing,
                // say, parent_id still yields an object with replyId set and the later fields
                // null.
                replies.add(ReplyToComment.fromJson(replyo));
            }
            item.setReplyToComment(replies);
        }
        return item;
    }

    /**
     * 解析回复评论
     */
    public static CommentData.CommentItem.Reply parseReply(JSONObject replyJson) {
        // Reads only the reply subset of comment fields; like count, reply count, vtype, user ID
        // and the audited flag are not read and keep the Reply's defaults.
        CommentData.CommentItem.Reply reply = new CommentData.CommentItem.Reply();

        reply.setThreadId(replyJson.optString("thread_id"));
        reply.setCreateTime(replyJson.optString("create_time"));
        reply.setContent(replyJson.optString("content"));
        reply.setReplyId(replyJson.optString("reply_id"));
        reply.setAvatar(replyJson.optString("avatar"));
        reply.setDislikeCount(replyJson.optInt("dislike_count"));
        reply.setDislikeCountStr(replyJson.optString("dislike_count_str"));
        reply.setIsAuthor(replyJson.optBoolean("is_author"));
        reply.setIsGod(replyJson.optString("is_god"));
        reply.setIsSelf(replyJson.optBoolean("is_self"));
        reply.setUname(replyJson.optString("uname"));
        reply.setReplyToUname(replyJson.optString("reply_to_uname"));
        reply.setUk(replyJson.optString("uk"));
        // Same > 0 rule as parseComment: a daren of 2 gives true, while 0 or a missing key gives
        // false.
        reply.setDaren(replyJson.optInt("daren", 0) > 0);

        CommentPicInfo imageList = CommentPicInfo.fromJson(replyJson.optJSONObject("image_list"));
        reply.setImageList(imageList);

        return reply;
    }

    /**
     * 将评论转为回复
     */
    public static CommentData.CommentItem.Reply toReply(CommentData.CommentItem comment) {
        // Copies the fields a Reply shares with a CommentItem. Unlike parseReply, it also carries
        // the audited flag. Like counts, reply count, vtype and the nested lists are not carried
        // over.
        CommentData.CommentItem.Reply reply = new CommentData.CommentItem.Reply();
        reply.setThreadId(comment.getThreadId());
        reply.setCreateTime(comment.getCreateTime());
        reply.setContent(comment.getContent());
        reply.setReplyId(comment.getReplyId());
        reply.setAvatar(comment.getAvatar());
        reply.setDislikeCount(comment.getDislikeCount());
        reply.setDislikeCountStr(comment.getDislikeCountStr());
        reply.setIsAuthor(comment.isAuthor());
        reply.setIsGod(comment.getIsGod());
        reply.setIsSelf(comment.isSelf());
        reply.setAudited(comment.isAudited());
        reply.setUname(comment.getUname());
        reply.setReplyToUname(comment.getReplyToUname());
        reply.setUk(comment.getUk());
        reply.setDaren(comment.isDaren());
        reply.setImageList(comment.getImageList());
        return reply;
    }
}
