/*
 * Plain holder with no logic: every member is a field with getters, setters or both, and nothing
 * is computed or checked. A thread holds lists of CommentItem, and each item holds a list of
 * Reply. Lists are stored and returned by reference, never copied, so whoever posts or deletes a
 * comment edits the same lists the views read. Numeric counts and their display strings are
 * separate fields that never update each other, so a caller that changes one must also change the
 * other.
 */
package com.pridatec.model;

import java.util.List;

/**
 * One comment thread as CommentParser reads it: the thread's own fields, the comment list, the
 * hot and praised lists and, when a single comment is opened, that comment ("detail") with its
 * replies in the comment list. The counters and lists are changed in place as comments are
 * posted and deleted.
 */
public class CommentData {

    /**
     * Thread-level id, kept apart from the threadId each CommentItem and Reply carries; setting
     * one never changes the others.
     */
    private String threadId;
    private String threadTitle;
    private String threadKey;
    private String threadSource;
    private String threadVid;
    private String isShow;
    /**
     * Thread-level replyId, independent of the replyId stored on each CommentItem; the class links
     * them in no way.
     */
    private String replyId;
    /**
     * Defaults to 0. commentCountStr is a separate field, and setCommentCount leaves it as it was.
     */
    private int commentCount;
    private String commentCountStr;
    /**
     * False until setIsOver is called; the getter and setter pair is named isOver and setIsOver.
     */
    private boolean isOver;
    /**
     * Null unless set, including for a thread read as a plain list.
     */
    private CommentItem detail;
    /**
     * All three lists start as null, not as empty lists, so readers need a null check until the
     * parser sets them.
     */
    private List<CommentItem> commentList;
    private List<CommentItem> hotList;
    private List<CommentItem> praiseList;

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadTitle(String threadTitle) {
        this.threadTitle = threadTitle;
    }

    public void setThreadKey(String threadKey) {
        this.threadKey = threadKey;
    }

    public void setThreadSource(String threadSource) {
        this.threadSource = threadSource;
    }

    public void setThreadVid(String threadVid) {
        this.threadVid = threadVid;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Stores the value as given, with no range check; keeping it in step with the lists is up to
     * the caller.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentCountStr(String commentCountStr) {
        this.commentCountStr = commentCountStr;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setIsOver(boolean isOver) {
        this.isOver = isOver;
    }

    public CommentItem getDetail() {
        return detail;
    }

    public void setDetail(CommentItem detail) {
        this.detail = detail;
    }

    /**
     * Returns the held list itself, so removing an item through it changes this CommentData
     * directly.
     */
    public List<CommentItem> getCommentList() {
        return commentList;
    }

    /**
     * Keeps the caller's list object; later changes made through either reference show up in both.
     */
    public void setCommentList(List<CommentItem> commentList) {
        this.commentList = commentList;
    }

    public List<CommentItem> getHotList() {
        return hotList;
    }

    public void setHotList(List<CommentItem> hotList) {
        this.hotList = hotList;
    }

    public List<CommentItem> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<CommentItem> praiseList) {
        this.praiseList = praiseList;
    }

    /**
     * One comment. Besides the parsed fields it keeps two values of the row that shows it:
     * whether the user expanded its text, and whether its text needs more than six lines
     * (-1 not measured yet, 1 yes, 0 no).
     */
    public static class CommentItem {

        /**
         * Item-level copy of the thread id, separate from CommentData's own.
         */
        private String threadId;
        private String replyId;
        private String avatar;
        private String content;
        private String createTime;
        private String uname;
        private String userId;
        private String userIp;
        /**
         * likeCount and likeCountStr are independent: setting the number leaves the display string
         * stale, and the same holds for the dislike and reply pairs.
         */
        private int likeCount;
        private int dislikeCount;
        private String replyToUname;
        private boolean isAuthor;
        private boolean isUped;
        private boolean isSelf;
        private boolean audited;
        private String vtype;
        private String replyToVtype;
        /**
         * isGod is a String and commentGod a separate boolean; neither is derived from the other.
         */
        private String isGod;
        private int hotLevel;
        private int replyCount;
        private String likeCountStr;
        private String replyCountStr;
        private String dislikeCountStr;
        private String userCmd;
        private String uk;
        private boolean daren;
        private String daren43;
        private boolean commentGod;
        /**
         * A single CommentPicInfo object, null until set.
         */
        private CommentPicInfo imageList;
        /**
         * Null until set. A Reply has no list of its own, so replies are one level deep.
         */
        private List<Reply> replyList;
        private List<ReplyToComment> replyToComment;
        /**
         * False by default, so every item starts collapsed.
         */
        private boolean expanded;
        /**
         * Only setOverflowState changes this value; setContent does not reset it, so replacing the
         * text keeps the old measurement.
         */
        private int overflowState = -1;

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getContent() {
            return content;
        }

        /**
         * Leaves expanded and overflowState untouched; a row showing new text needs them reset by
         * hand.
         */
        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserIp(String userIp) {
            this.userIp = userIp;
        }

        public int getLikeCount() {
            return likeCount;
        }

        /**
         * Does not touch likeCountStr; set both when a like changes the count.
         */
        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getDislikeCount() {
            return dislikeCount;
        }

        public void setDislikeCount(int dislikeCount) {
            this.dislikeCount = dislikeCount;
        }

        public String getReplyToUname() {
            return replyToUname;
        }

        public void setReplyToUname(String replyToUname) {
            this.replyToUname = replyToUname;
        }

        public boolean isAuthor() {
            return isAuthor;
        }

        public void setIsAuthor(boolean isAuthor) {
            this.isAuthor = isAuthor;
        }

        public boolean isUped() {
            return isUped;
        }

        public void setIsUped(boolean isUped) {
            this.isUped = isUped;
        }

        public boolean isSelf() {
            return isSelf;
        }

        public void setIsSelf(boolean isSelf) {
            this.isSelf = isSelf;
        }

        public boolean isAudited() {
            return audited;
        }

        public void setAudited(boolean audited) {
            this.audited = audited;
        }

        public void setVtype(String vtype) {
            this.vtype = vtype;
        }

        public void setReplyToVtype(String replyToVtype) {
            this.replyToVtype = replyToVtype;
        }

        public String getIsGod() {
            return isGod;
        }

        public void setIsGod(String isGod) {
            this.isGod = isGod;
        }

        public int getHotLevel() {
            return hotLevel;
        }

        public void setHotLevel(int hotLevel) {
            this.hotLevel = hotLevel;
        }

        public int getReplyCount() {
            return replyCount;
        }

        /**
         * Independent of replyList: adding a Reply to the list does not raise this count, and
         * deleting one does not lower it.
         */
        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public void setLikeCountStr(String likeCountStr) {
            this.likeCountStr = likeCountStr;
        }

        public void setReplyCountStr(String replyCountStr) {
            this.replyCountStr = replyCountStr;
        }

        public String getDislikeCountStr() {
            return dislikeCountStr;
        }

        public void setDislikeCountStr(String dislikeCountStr) {
            this.dislikeCountStr = dislikeCountStr;
        }

        public String getUserCmd() {
            return userCmd;
        }

        public void setUserCmd(String userCmd) {
            this.userCmd = userCmd;
        }

        public String getUk() {
            return uk;
        }

        public void setUk(String uk) {
            this.uk = uk;
        }

        public boolean isDaren() {
            return daren;
        }

        public void setDaren(boolean daren) {
            this.daren = daren;
        }

        public String getDaren43() {
            return daren43;
        }

        public void setDaren43(String daren43) {
            this.daren43 = daren43;
        }

        public boolean isCommentGod() {
            return commentGod;
        }

        public void setCommentGod(boolean commentGod) {
            this.commentGod = commentGod;
        }

        public CommentPicInfo getImageList() {
            return imageList;
        }

        public void setImageList(CommentPicInfo imageList) {
            this.imageList = imageList;
        }

        /**
         * The live list, not a copy; adding or removing through it changes this item.
         */
        public List<Reply> getReplyList() {
            return replyList;
        }

        public void setReplyList(List<Reply> replyList) {
            this.replyList = replyList;
        }

        public List<ReplyToComment> getReplyToComment() {
            return replyToComment;
        }

        public void setReplyToComment(List<ReplyToComment> replyToComment) {
            this.replyToComment = replyToComment;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * Returns -1, 0 or 1 only as far as callers keep to those values, since the setter accepts
         * any int.
         */
        public int getOverflowState() {
            return overflowState;
        }

        public void setOverflowState(int overflowState) {
            this.overflowState = overflowState;
        }

        /**
         * A reply under a comment: the fields a reply preview shows.
         */
        public static class Reply {

            /**
             * Each Reply keeps its own thread id, unrelated by code to its parent item's.
             */
            private String threadId;
            private String createTime;
            private String content;
            private String replyId;
            private String avatar;
            /**
             * The only count a Reply carries is dislikes; its dislikeCountStr is a separate field
             * that setDislikeCount never updates.
             */
            private int dislikeCount;
            private String dislikeCountStr;
            private boolean isAuthor;
            private String isGod;
            private boolean isSelf;
            /**
             * False until set; it is stored apart from the parent item's audited flag.
             */
            private boolean audited;
            private String uname;
            private String replyToUname;
            /**
             * Held per reply; nothing here ties it to the uk of the parent CommentItem.
             */
            private String uk;
            private boolean daren;
            /**
             * Null until set, like the item-level imageList.
             */
            private CommentPicInfo imageList;

            public String getThreadId() {
                return threadId;
            }

            public void setThreadId(String threadId) {
                this.threadId = threadId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getReplyId() {
                return replyId;
            }

            public void setReplyId(String replyId) {
                this.replyId = replyId;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getDislikeCount() {
                return dislikeCount;
            }

            public void setDislikeCount(int dislikeCount) {
                this.dislikeCount = dislikeCount;
            }

            public String getDislikeCountStr() {
                return dislikeCountStr;
            }

            public void setDislikeCountStr(String dislikeCountStr) {
                this.dislikeCountStr = dislikeCountStr;
            }

            public boolean isAuthor() {
                return isAuthor;
            }

            public void setIsAuthor(boolean isAuthor) {
                this.isAuthor = isAuthor;
            }

            public String getIsGod() {
                return isGod;
            }

            public void setIsGod(String isGod) {
                this.isGod = isGod;
            }

            public boolean isSelf() {
                return isSelf;
            }

            public void setIsSelf(boolean isSelf) {
                this.isSelf = isSelf;
            }

            public boolean isAudited() {
                return audited;
            }

            public void setAudited(boolean audited) {
                this.audited = audited;
            }

            public String getUname() {
                return uname;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            public String getReplyToUname() {
                return replyToUname;
            }

            public void setReplyToUname(String replyToUname) {
                this.replyToUname = replyToUname;
            }

            public String getUk() {
                return uk;
            }

            public void setUk(String uk) {
                this.uk = uk;
            }

            public boolean isDaren() {
                return daren;
            }

            public void setDaren(boolean daren) {
                this.daren = daren;
            }

            public CommentPicInfo getImageList() {
                return imageList;
            }

            public void setImageList(CommentPicInfo imageList) {
                this.imageList = imageList;
            }
        }
    }
}
