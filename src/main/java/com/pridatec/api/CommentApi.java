package com.pridatec.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.pridatec.CommentManager;
import com.pridatec.dialog.CommentDialog;
import com.pridatec.model.CommentData;
import com.pridatec.model.CommentImage;
import com.pridatec.model.CommentParser;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comment requests, sent through the app's ApiClient. Every answer is {"errno", "errmsg",
 * "data"}; errno 0 is success, and errno 102001 (session expired) is handed to
 * CommentManager.handleSessionFail. Callbacks run on the main thread.
 */
public class CommentApi {

    private static final int ERRNO_SESSION_FAIL = 102001;

    /**
     * The one unsent picture comment, kept while its input is closed.
     */
    private static CommentDraft draft;

    /**
     * Loads one page of a thread: its comments, or with a parentId the comment parentId and its
     * replies. The page number alone picks the page; isLoadMore only tells whether the caller
     * appends it.
     */
    public static void fetchComments(int page, final String threadId, final String parentId, boolean isLoadMore,
                                     final CommentLoadCallback callback) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("thread_id", threadId));
        if (!TextUtils.isEmpty(parentId)) {
            params.add(Pair.create("reply_id", parentId));
        }
        params.add(Pair.create("pn", String.valueOf(page)));
        params.add(Pair.create("rn", String.valueOf(CommentDialog.PAGE_SIZE)));
        send(TextUtils.isEmpty(parentId) ? "comment/list" : "comment/detail", params, new Result() {
            @Override
            void onSuccess(JSONObject data) {
                callback.onLoaded(data == null ? null : CommentParser.parseThread(data));
            }

            @Override
            void onFail(String message) {
                callback.onLoadFailed();
            }
        });
    }

    /**
     * Posts a comment in a thread, or with a parentId a reply to that comment. On success the
     * callback gets the new comment and, for a reply, the same comment as a reply; a failure shows
     * the server's message and calls nothing.
     */
    public static void submitComment(Context context, String threadId, String content, final String parentId,
                                     final boolean isReply, CommentImage image, final CommentSubmitCallback callback) {
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showResource(R.string.network_invalid);
            return;
        }
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("thread_id", threadId));
        params.add(Pair.create("content", content));
        if (!TextUtils.isEmpty(parentId)) {
            params.add(Pair.create("reply_id", parentId));
        }
        params.add(Pair.create("is_reply", isReply ? "1" : "0"));
        if (image != null && !TextUtils.isEmpty(image.getURL())) {
            JSONObject pic = new JSONObject();
            try {
                pic.put("url", image.getURL());
                pic.put("width", image.getWidth());
                pic.put("height", image.getHeight());
            } catch (JSONException e) {
            }
            params.add(Pair.create("image", pic.toString()));
        }
        send("comment/add", params, new Result() {
            @Override
            void onSuccess(JSONObject data) {
                JSONObject comment = data == null ? null : data.optJSONObject("comment");
                CommentData.CommentItem item = comment == null ? null : CommentParser.parseComment(comment);
                CommentData.CommentItem.Reply reply = null;
                if (item != null && (isReply || !TextUtils.isEmpty(parentId))) {
                    reply = CommentParser.toReply(item);
                }
                callback.onSubmitted(item, reply);
            }

            @Override
            void onFail(String message) {
                showError(message);
            }
        });
    }

    /**
     * Deletes one comment or reply. The callback runs only when the server deleted it, with no
     * comment and no reply.
     */
    public static void deleteComment(Context context, String threadId, String commentId, boolean isReply,
                                     final CommentSubmitCallback callback) {
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showResource(R.string.network_invalid);
            return;
        }
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("thread_id", threadId));
        params.add(Pair.create("reply_id", commentId));
        params.add(Pair.create("is_reply", isReply ? "1" : "0"));
        send("comment/delete", params, new Result() {
            @Override
            void onSuccess(JSONObject data) {
                callback.onSubmitted(null, null);
            }

            @Override
            void onFail(String message) {
                showError(message);
            }
        });
    }

    /**
     * Likes or unlikes a comment. The list has already changed when this is sent, so the answer
     * is not waited for.
     */
    public static void setLike(String threadId, String commentId, boolean isReply, boolean like) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("thread_id", threadId));
        params.add(Pair.create("reply_id", commentId));
        params.add(Pair.create("is_reply", isReply ? "1" : "0"));
        params.add(Pair.create("type", like ? "like" : "unlike"));
        send("comment/like", params, null);
    }

    /**
     * Reports a comment for the reason with the given code.
     */
    static void report(String threadId, String commentId, String reason, Result result) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("thread_id", threadId));
        params.add(Pair.create("reply_id", commentId));
        params.add(Pair.create("reason", reason));
        send("comment/report", params, result);
    }

    public static CommentDraft getDraft() {
        return draft;
    }

    public static void saveDraft(CommentDraft commentDraft) {
        draft = commentDraft;
    }

    public static void clearDraft() {
        draft = null;
    }

    private static void showError(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showResource(R.string.widget_errorview_desc);
        } else {
            ToastUtil.showText(message);
        }
    }

    private static void send(final String path, final List<Pair<String, String>> params, final Result result) {
        ApiClient.getInstance().send(new ApiRequest() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                return params;
            }
        }, new ResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                int errno = response.optInt("errno", -1);
                if (errno == ERRNO_SESSION_FAIL) {
                    CommentManager.getInstance().handleSessionFail();
                }
                if (result == null) {
                    return;
                }
                if (errno == 0) {
                    result.onSuccess(response.optJSONObject("data"));
                } else {
                    result.onFail(response.optString("errmsg"));
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (result != null) {
                    result.onFail(null);
                }
            }
        });
    }

    /**
     * The outcome of one request: the "data" of a success, or the server's message (null when
     * the request itself failed).
     */
    abstract static class Result {
        abstract void onSuccess(JSONObject data);

        abstract void onFail(String message);
    }

    public interface CommentLoadCallback {
        /**
         * The parsed page; null when the answer had no data.
         */
        void onLoaded(CommentData data);

        void onLoadFailed();
    }

    public interface CommentSubmitCallback {
        void onSubmitted(CommentData.CommentItem comment, CommentData.CommentItem.Reply reply);
    }

    /**
     * A picture comment that was not sent: the picture, the thread it was written for and its
     * text.
     */
    public static class CommentDraft {
        public final CommentImage pendingImage;
        public final String topicId;
        public final String mText;

        public CommentDraft(CommentImage pendingImage, String topicId, String mText) {
            this.pendingImage = pendingImage;
            this.topicId = topicId;
            this.mText = mText;
        }
    }
}
