/*
 * Holds one ShareEntity that callers fill through chained setters and then shares it, either
 * straight to a channel through shareToChannel or through a ShareDialog whose channel buttons call
 * shareVia. Each share turns the entity into a ShareContent with buildShareContent and hands it to
 * SocialShare with shareCallback, whose default success paths end in onShareFinished: a toast,
 * completeAction, copyListener and clearing the SocialShare cache. The cancelOnDismiss flag is
 * shared between the dialog handlers and the dismiss listener: showShareDialog resets it to true,
 * a chosen channel clears it, and the dismiss listener reports a cancellation only while it is
 * still true.
 */
package com.baidu.drama.app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.utils.ThreadUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.share.BaiduException;
import common.share.ShareCallback;
import common.share.ShareEntity;
import common.share.ShareEventListener;
import common.share.social.core.MediaType;
import common.share.social.share.ShareContent;
import common.share.social.share.SocialShare;
import common.share.support.check.ShareChecker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareHelper {

    /**
     * Replaced by showShareDialog's argument; used for SocialShare, network checks and the
     * clipboard.
     */
    private Context mContext;
    private ShareTrackListener trackListener;
    private ShareCopyListener copyListener;
    private ShareEntity.ShareTabInfo shareInfo;
    private ShareEntity shareEntity;
    private ShareDialog shareDialog;
    private ShareMenuStyle dialogStyle;
    private boolean shareInProgress = false;
    /**
     * Default callback: every success variant ends in onShareFinished(true); cancel notifies
     * cancelListener before clearing the SocialShare cache, and an error only clears the cache,
     * with no toast or completeAction.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onComplete() {
            onShareFinished(true);
        }

        @Override
        public void onComplete(JSONObject jsonObject) {
            onShareFinished(true);
        }

        @Override
        public void onJsonArray(JSONArray jsonArray) {
            onShareFinished(true);
        }

        @Override
        public void onCancel() {
            if (cancelListener != null) {
                cancelListener.onShareCancelled();
            }
            SocialShare.clean();
        }

        @Override
        public void onError(BaiduException e) {
            SocialShare.clean();
        }
    };
    private Runnable dismissAction = null;
    private Runnable completeAction = null;
    // 是否需要在Dismiss的时候取消。
    private boolean cancelOnDismiss = true;
    private ShareCancelListener cancelListener;
    private ShareStateListener stateListener;

    /**
     * Starts with an empty entity so the field setters can be chained without calling
     * setShareEntity first.
     */
    public ShareHelper(Context context) {
        this.mContext = context;
        shareEntity = new ShareEntity();
    }

    public ShareHelper setShareInfo(ShareEntity.ShareTabInfo info) {
        this.shareInfo = info;
        return this;
    }

    /**
     * Replacing the callback drops the default behaviour above, so the toast, completeAction and
     * cache clearing happen only if the new callback does them; it also receives exceptions caught
     * in shareToChannel.
     */
    public void setShareCallback(ShareCallback cb) {
        this.shareCallback = cb;
    }

    /**
     * A null entity makes showShareDialog return without showing anything.
     */
    public ShareHelper setShareEntity(ShareEntity entity) {
        this.shareEntity = entity;
        return this;
    }

    /**
     * The field setters write into whichever entity is current, so calling setShareEntity
     * afterwards discards them: setTitle("a") followed by setShareEntity(e) shares e's title, not
     * "a".
     */
    public ShareHelper setTitle(String title) {
        shareEntity.title = title;
        return this;
    }

    public ShareHelper setLinkUrl(String url) {
        shareEntity.mLinkUrl = url;
        return this;
    }

    public ShareHelper setImageUrl(String url) {
        shareEntity.imgDownUrl = url;
        return this;
    }

    public ShareHelper setSummary(String summary) {
        shareEntity.mSummary = summary;
        return this;
    }

    public ShareHelper setType(String type) {
        shareEntity.type = type;
        return this;
    }

    public ShareHelper setTrackListener(ShareTrackListener listener) {
        trackListener = listener;
        return this;
    }

    public ShareHelper setCopyListener(ShareCopyListener listener) {
        copyListener = listener;
        return this;
    }

    public ShareHelper setDismissAction(Runnable action) {
        dismissAction = action;
        return this;
    }

    public ShareHelper setCompleteAction(Runnable action) {
        completeAction = action;
        return this;
    }

    public ShareHelper setCancelListener(ShareCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public void setStateListener(ShareStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * The channel is identified by MediaType.toString(), the same string buildShareContent
     * compares against.
     */
    public void shareVia(MediaType type) {
        shareToChannel(type.toString());
    }

    public void shareToChannel(String mediaType) {
        try {
            // Recorded on the entity before the content is built, so the entity keeps the last
            // channel tried even if sharing fails.
            shareEntity.mChannelName = mediaType;
            // Any exception here, including one from buildShareContent, goes to shareCallback's
            // onError.
            SocialShare.getInstance(mContext).share(buildShareContent(mediaType, shareEntity), shareCallback);
            // For QQ and QZone, when ShareChecker asks for it, the share is also finished 5000 ms
            // later without the success toast, whatever shareCallback reports.
            if ((TextUtils.equals(mediaType, MediaType.QQFRIEND.toString())
                    || TextUtils.equals(mediaType, MediaType.QZONE.toString()))
                    && ShareChecker.shouldFinishAfterDelay(mContext)) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShareFinished(false);
                    }
                }, 5000L);
            }
        } catch (Exception e) {
            shareCallback.onError(new BaiduException(e));
        }
    }

    public void showShareDialog(Context context) {
        if (shareEntity == null) {
            return;
        }
        // Later shares, network checks and clipboard access use this context rather than the
        // constructor's.
        this.mContext = context;
        // Until a channel handler clears it, any dismissal, including this call's own dismiss of a
        // visible dialog, counts as a cancellation.
        cancelOnDismiss = true;

        // A new dialog is built whenever none is showing, each with fresh listeners.
        if (shareDialog != null && shareDialog.isShowing()) {
            // A second call while showing only closes the dialog; the dismiss listener then
            // reports a cancel because the flag was just reset to true.
            shareDialog.dismiss();
        } else {
            // A null dialogStyle makes ShareDialog fall back to ShareMenuStyle.Default.
            shareDialog = new ShareDialog(context, R.style.ActionSheetDialogStyle, dialogStyle);
            try {
                // ShareDialog calls these handlers before it dismisses itself, so clearing
                // cancelOnDismiss here keeps the following dismiss from reporting a cancel. Each
                // network channel checks connectivity first; when offline it only shows a toast
                // and returns with the flag still true, so the dismiss counts as cancelled.
                shareDialog.setShareListener(new ShareEventListener() {
                    @Override
                    public void onShareTimeline() {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtil.showResource(R.string.network_invalid);
                            return;
                        }
                        shareVia(MediaType.WEIXIN_TIMELINE);
                        cancelOnDismiss = false;

                        if (trackListener != null) {
                            trackListener.track(2, shareEntity.type);
                        }
                    }

                    @Override
                    public void onShareWeixin() {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtil.showResource(R.string.network_invalid);
                            return;
                        }
                        shareVia(MediaType.WEIXIN_FRIEND);
                        cancelOnDismiss = false;

                        if (trackListener != null) {
                            trackListener.track(1, shareEntity.type);
                        }
                    }

                    @Override
                    public void onShareWeibo() {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtil.showResource(R.string.network_invalid);
                            return;
                        }
                        cancelOnDismiss = false;
                        shareVia(MediaType.SINAWEIBO);

                        if (trackListener != null) {
                            trackListener.track(5, shareEntity.type);
                        }
                    }

                    @Override
                    public void onShareQQ() {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtil.showResource(R.string.network_invalid);
                            return;
                        }
                        shareVia(MediaType.QQFRIEND);
                        cancelOnDismiss = false;

                        if (trackListener != null) {
                            trackListener.track(3, shareEntity.type);
                        }
                    }

                    @Override
                    public void onShareQZone() {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtil.showResource(R.string.network_invalid);
                            return;
                        }
                        cancelOnDismiss = false;
                        shareVia(MediaType.QZONE);

                        if (trackListener != null) {
                            trackListener.track(4, shareEntity.type);
                        }
                    }

                    @Override
                    public void onCopyLink() {
                        // Copying needs no network; with no link it returns before the flag
                        // changes, so closing the dialog reports a cancel.
                        if (shareEntity == null || TextUtils.isEmpty(shareEntity.mLinkUrl)) {
                            return;
                        }
                        copyLink();
                        // The toast, the tracking and the flag change happen only when there is
                        // a link to copy.
                        ToastUtil.showText("复制成功");
                        if (trackListener != null) {
                            trackListener.track(8, shareEntity.type);
                        }
                        cancelOnDismiss = false;
                    }

                    @Override
                    public void onShareHi() {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtil.showResource(R.string.network_invalid);
                            return;
                        }
                        cancelOnDismiss = false;
                        shareVia(MediaType.BAIDUHI);

                        if (trackListener != null) {
                            trackListener.track(6, shareEntity.type);
                        }
                    }


                });
                // Order on dismiss: dismissAction, then stateListener.onDismiss, then the cancel
                // report when the flag still allows it.
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissAction != null) {
                            dismissAction.run();
                        }

                        if (stateListener != null) {
                            stateListener.onDismiss();
                        }

                        if (cancelOnDismiss && cancelListener != null) {
                            cancelListener.onShareCancelled();
                        }
                    }
                });
                shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (stateListener != null) {
                            stateListener.onDialogShown();
                        }
                    }
                });
                // Failures while wiring or showing are only printed; shareDialog still refers to
                // the dialog, so the next call sees it as not showing and builds another.
                shareDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the current link as plain text with an empty label to the system clipboard, then
     * notifies copyListener; with no link nothing is written and no listener is called.
     */
    public void copyLink() {
        if (shareEntity == null || TextUtils.isEmpty(shareEntity.mLinkUrl)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", shareEntity.mLinkUrl);
        clipboardManager.setPrimaryClip(clipData);
        if (copyListener != null) {
            copyListener.onCopied();
        }
    }

    /**
     * Static and free of helper state, so it can build content for any entity. Base fields come
     * from the entity, then the block for the matching channel overrides title, content, image and
     * link only with its own non-empty values.
     */
    public static ShareContent buildShareContent(String mediaType, ShareEntity shareEntity) {
        ShareContent shareContent = new ShareContent();
        shareContent.setMediaType(mediaType);
        // WeChat channels pick a mode from the entity type: "0", "1", "2", "3" and "5" map to the
        // same number, "4" maps to 6, and "6" or any other value, null included, maps to 4 with
        // the link as extra title.
        if (TextUtils.equals(mediaType, MediaType.WEIXIN_FRIEND.toString()) || TextUtils.equals(mediaType,
                MediaType.WEIXIN_TIMELINE.toString())) {
            if ("0".equals(shareEntity.type)) {
                shareContent.setMode(0);
            } else if ("4".equals(shareEntity.type)) {
                shareContent.setMode(6);
            } else if ("1".equals(shareEntity.type)) {
                shareContent.setMode(1);
            } else if ("3".equals(shareEntity.type)) {
                shareContent.setMode(3);
            } else if ("5".equals(shareEntity.type)) {
                shareContent.setMode(5);
            } else if ("6".equals(shareEntity.type)) {
                shareContent.setMode(4);
                shareContent.setExtraTitle(shareEntity.mLinkUrl);
            } else if ("2".equals(shareEntity.type)) {
                shareContent.setMode(2);
            } else {
                shareContent.setMode(4);
                shareContent.setExtraTitle(shareEntity.mLinkUrl);
            }
        } else if ("2".equals(shareEntity.type)) {
            shareContent.setSendStatus(2);
            shareContent.setSourceType(5);
            shareContent.setTimeout(5);
            shareContent.setMaxCount(2);
        }

        shareContent.setTitle(shareEntity.title);
        shareContent.setContent(shareEntity.mSummary);
        // Uri.parse throws on null, so imgDownUrl must be set. When it is called from
        // shareToChannel, that failure reaches the share callback's onError and nothing is shared.
        shareContent.setImageUri(Uri.parse(shareEntity.imgDownUrl));
        // The same image string also serves as the file URI.
        shareContent.setFileUri(Uri.parse(shareEntity.imgDownUrl));
        shareContent.setLinkUrl(shareEntity.mLinkUrl);

        // Example: WEIXIN_FRIEND with weiXinShareInfo.title "T" and empty content shares title "T"
        // with mSummary as content; because mediaType equals one channel string, at most one of
        // these override blocks runs.
        if (TextUtils.equals(mediaType, MediaType.WEIXIN_FRIEND.toString()) && shareEntity.weiXinShareInfo != null) {
            if (!TextUtils.isEmpty(shareEntity.weiXinShareInfo.title)) {
                shareContent.setTitle(shareEntity.weiXinShareInfo.title);
            }
            if (!TextUtils.isEmpty(shareEntity.weiXinShareInfo.content)) {
                shareContent.setContent(shareEntity.weiXinShareInfo.content);
            }
            if (!TextUtils.isEmpty(shareEntity.weiXinShareInfo.icon)) {
                shareContent.setImageUri(Uri.parse(shareEntity.weiXinShareInfo.icon));
                shareContent.setFileUri(Uri.parse(shareEntity.weiXinShareInfo.icon));
            }
            if (!TextUtils.isEmpty(shareEntity.weiXinShareInfo.linkUrl)) {
                shareContent.setLinkUrl(shareEntity.weiXinShareInfo.linkUrl);
            }
        }

        if (TextUtils.equals(mediaType, MediaType.WEIXIN_TIMELINE.toString())
                && shareEntity.timeLineShareInfo != null) {
            if (!TextUtils.isEmpty(shareEntity.timeLineShareInfo.title)) {
                shareContent.setTitle(shareEntity.timeLineShareInfo.title);
            }
            if (!TextUtils.isEmpty(shareEntity.timeLineShareInfo.content)) {
                shareContent.setContent(shareEntity.timeLineShareInfo.content);
            }
            if (!TextUtils.isEmpty(shareEntity.timeLineShareInfo.icon)) {
                shareContent.setImageUri(Uri.parse(shareEntity.timeLineShareInfo.icon));
                shareContent.setFileUri(Uri.parse(shareEntity.timeLineShareInfo.icon));
            }
            if (!TextUtils.isEmpty(shareEntity.timeLineShareInfo.linkUrl)) {
                shareContent.setLinkUrl(shareEntity.timeLineShareInfo.linkUrl);
            }
        }

        if (TextUtils.equals(mediaType, MediaType.QQFRIEND.toString()) && shareEntity.qqShareInfo != null) {
            if (!TextUtils.isEmpty(shareEntity.qqShareInfo.title)) {
                shareContent.setTitle(shareEntity.qqShareInfo.title);
            }
            if (!TextUtils.isEmpty(shareEntity.qqShareInfo.content)) {
                shareContent.setContent(shareEntity.qqShareInfo.content);
            }
            if (!TextUtils.isEmpty(shareEntity.qqShareInfo.icon)) {
                shareContent.setImageUri(Uri.parse(shareEntity.qqShareInfo.icon));
                shareContent.setFileUri(Uri.parse(shareEntity.qqShareInfo.icon));
            }
            if (!TextUtils.isEmpty(shareEntity.qqShareInfo.linkUrl)) {
                shareContent.setLinkUrl(shareEntity.qqShareInfo.linkUrl);
            }
        }

        if (TextUtils.equals(mediaType, MediaType.QZONE.toString()) && shareEntity.qZoneShareInfo != null) {
            if (!TextUtils.isEmpty(shareEntity.qZoneShareInfo.title)) {
                shareContent.setTitle(shareEntity.qZoneShareInfo.title);
            }
            if (!TextUtils.isEmpty(shareEntity.qZoneShareInfo.content)) {
                shareContent.setContent(shareEntity.qZoneShareInfo.content);
            }
            if (!TextUtils.isEmpty(shareEntity.qZoneShareInfo.icon)) {
                shareContent.setImageUri(Uri.parse(shareEntity.qZoneShareInfo.icon));
                shareContent.setFileUri(Uri.parse(shareEntity.qZoneShareInfo.icon));
            }
            if (!TextUtils.isEmpty(shareEntity.qZoneShareInfo.linkUrl)) {
                shareContent.setLinkUrl(shareEntity.qZoneShareInfo.linkUrl);
            }
        }

        if (TextUtils.equals(mediaType, MediaType.SINAWEIBO.toString()) && shareEntity.weiBoShareInfo != null) {
            if (!TextUtils.isEmpty(shareEntity.weiBoShareInfo.title)) {
                shareContent.setTitle(shareEntity.weiBoShareInfo.title);
            }
            if (!TextUtils.isEmpty(shareEntity.weiBoShareInfo.content)) {
                shareContent.setContent(shareEntity.weiBoShareInfo.content);
            }
            if (!TextUtils.isEmpty(shareEntity.weiBoShareInfo.icon)) {
                shareContent.setImageUri(Uri.parse(shareEntity.weiBoShareInfo.icon));
                shareContent.setFileUri(Uri.parse(shareEntity.weiBoShareInfo.icon));
            }
            if (!TextUtils.isEmpty(shareEntity.weiBoShareInfo.linkUrl)) {
                shareContent.setLinkUrl(shareEntity.weiBoShareInfo.linkUrl);
            }
        }
        return shareContent;
    }

    /**
     * Reached with a toast from the default callback's success paths and without one from the
     * QQ/QZone delayed task; each call runs completeAction and copyListener.
     */
    private void onShareFinished(boolean sendSuccessToast) {
        if (sendSuccessToast) {
            ToastUtil.showResource(R.string.poetize_share_success);
        }
        if (completeAction != null) {
            completeAction.run();
        }
        if (copyListener != null) {
            copyListener.onCopied();
        }
        // cache of previous share should be clear after sharing.
        SocialShare.clean();
    }

    /**
     * Codes passed by the dialog handlers: 1 WeChat friend, 2 timeline, 3 QQ, 4 QZone, 5 Weibo, 6
     * Hi, 8 copied link; type is the entity's type at click time.
     */
    public interface ShareTrackListener {
        void track(int trackCode, String type);
    }

    public interface ShareCopyListener {
        void onCopied();
    }

    /**
     * Called from the default callback's onCancel and from the dialog's dismiss while
     * cancelOnDismiss is true.
     */
    public interface ShareCancelListener {
        void onShareCancelled();
    }

    /**
     * onDialogShown comes from the dialog's show listener and onDismiss from its dismiss listener,
     * on every dismissal.
     */
    public interface ShareStateListener {
        void onDialogShown();

        void onDismiss();
    }
}
