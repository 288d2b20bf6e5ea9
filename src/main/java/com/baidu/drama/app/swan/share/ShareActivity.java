/*
 * Runs a share request as an IPC task. Once attached to a window it reads a JSON string under
 * share_params from cLa and turns it into a ShareEntity. handleShareParams wires ShareHelper's
 * listeners and either opens the share dialog or shares straight to one channel. notifyResult
 * writes the outcome as a boolean under share_result in cLb and finishes. Empty params, an entity
 * that fails to parse and an unknown mediaType all end with false.
 */
package com.baidu.drama.app.swan.share;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.drama.Application;
import com.baidu.drama.app.share.ShareHelper;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.swan.apps.at.v;

import common.share.BaiduException;
import common.share.ShareEntity;
import common.share.ShareCallback;
import common.share.social.core.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareActivity extends com.baidu.searchbox.process.ipc.a.a.a_2 {
    private static final String TAG = "VeloceHostImpl";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A missing key gives null, and TextUtils.isEmpty treats null and "" alike, so both report
        // false immediately.
        String params = cLa.getString("share_params");
        if (TextUtils.isEmpty(params)) {
            notifyResult(false);
            return;
        }
        JSONObject json = v.parseString(params);
        handleShareParams(json);
    }

    @Override
    protected boolean ZA() {
        return false;
    }

    private void handleShareParams(JSONObject json) {
        Log.d(TAG, "json: " + json.toString());
        // The object is turned back into a string because parseShareEntity parses text; any
        // failure in there comes back as null.
        ShareEntity shareEntity = parseShareEntity(json.toString());
        if (shareEntity == null) {
            notifyResult(false);
            return;
        }
        ShareHelper shareHelper = new ShareHelper(apV());
        // A copied link counts as success, and a cancel through this listener counts as failure.
        shareHelper.setCopyListener(new ShareHelper.ShareCopyListener() {
            @Override
            public void onCopied() {
                notifyResult(true);
            }
        });
        shareHelper.setCancelListener(new ShareHelper.ShareCancelListener() {
            @Override
            public void onShareCancelled() {
                notifyResult(false);
            }
        });
        // Every onComplete variant and onJsonArray count as success. A BaiduException counts as
        // failure.
        shareHelper.setShareCallback(new ShareCallback() {
            // Unlike the cancel listener above, this hook writes no result and does not call
            // finish.
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                notifyResult(true);
            }

            @Override
            public void onComplete(JSONObject result) {
                notifyResult(true);
            }

            @Override
            public void onJsonArray(JSONArray results) {
                notifyResult(true);
            }

            @Override
            public void onError(BaiduException e) {
                notifyResult(false);
            }
        });
        shareHelper.setShareEntity(shareEntity);
        // An empty mediaType, which is parseShareEntity's default, lets the user pick from the
        // dialog; any other value targets one channel directly.
        if (TextUtils.isEmpty(shareEntity.mediaType)) {
            shareHelper.showShareDialog(apV());
        } else {
            MediaType mediaType = toMediaType(shareEntity.mediaType);
            if (mediaType != null) {
                shareHelper.shareVia(mediaType);
            } else {
                // A name toMediaType does not know reports false and also shows the share_error
                // toast.
                notifyResult(false);
                ToastUtil.showText(Application
                        .getInstance().getResources()
                        .getString(R.string.share_error));
            }
        }
    }

    /**
     * Plain fields use optString, so a missing title or link becomes an empty string rather than
     * an error.
     */
    private ShareEntity parseShareEntity(String shareJson) {
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            // fill share entity
            ShareEntity entity = new ShareEntity();
            entity.title = jsonObject.optString("title");
            entity.mSummary = jsonObject.optString("content");
            entity.mLinkUrl = jsonObject.optString("linkUrl");
            entity.imgDownUrl = jsonObject.optString("imageUrl");
            // getType remaps the code, so "2" becomes "3" and an absent type becomes "0".
            entity.type = getType(jsonObject.optString("type"));
            entity.mediaType = jsonObject.optString("mediaType", "");
            JSONObject categoryObj = jsonObject.optJSONObject("categoryInfo");
            if (null != categoryObj) {
                entity.tab = categoryObj.optString("source2");
                entity.tag = categoryObj.optString("source3");
            }
            // Inside command the getters are strict. A command whose info lacks title, content,
            // key or type, or which has info but no cmd_pannel, throws JSONException, and the
            // catch below discards the whole entity.
            if (jsonObject.has("command")) {
                JSONObject baiduCode = jsonObject.getJSONObject("command");
                if (baiduCode.has("info")) {
                    JSONObject info = baiduCode.getJSONObject("info");
                    ShareEntity.BaiduCodeShareInfo codeShareInfo = new ShareEntity.BaiduCodeShareInfo();
                    entity.mBaiduCodeShareInfo = codeShareInfo;
                    codeShareInfo.title = info.getString("title");
                    // Only the shared content gets " #placeholder#" appended. rawContent keeps the raw
                    // content.
                    codeShareInfo.content = info.getString("content").
                            concat(" #placeholder#");
                    codeShareInfo.key = info.getString("key");
                    codeShareInfo.type = info.getInt("type");
                    codeShareInfo.rawTitle = info.getString("title");
                    codeShareInfo.rawContent = info.getString("content");
                    // tokenType is set to 1 only when command.info exists.
                    entity.tokenType = 1;
                    JSONArray arr = baiduCode.getJSONArray("cmd_pannel");
                    // Entries that MediaType.fromString rejects with IllegalArgumentException are
                    // skipped; the others go into channelCodes in their original order.
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            MediaType cmd = MediaType.fromString(arr.getString(i));
                            entity.channelCodes.add(cmd.toString());
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                    }
                }
            }
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps type codes "1" to "4" to "5", "3", "2" and "6"; any other value, including "", falls
     * through to "0".
     */
    private String getType(String type) {
        switch (type) {
            case "1":
                return "5";
            case "2":
                return "3";
            case "3":
                return "2";
            case "4":
                return "6";
        }
        return "0";
    }

    /**
     * Converts the mediaType names the request uses into MediaType constants, with qqdenglu
     * mapping to QZONE; any other name returns null, and handleShareParams treats null as a
     * failure.
     */
    private MediaType toMediaType(String mediaType) {
        switch (mediaType) {
            case "weixin_friend":
                return MediaType.WEIXIN_FRIEND;
            case "weixin_timeline":
                return MediaType.WEIXIN_TIMELINE;
            case "qqfriend":
                return MediaType.QQFRIEND;
            case "qqdenglu":
                return MediaType.QZONE;
            case "baiduhi":
                return MediaType.BAIDUHI;
            case "sinaweibo":
                return MediaType.SINAWEIBO;
        }
        return null;
    }

    /**
     * Each reported outcome ends here. The boolean goes into cLb under share_result, the key
     * ShareBridge reads, before finish is called.
     */
    private void notifyResult(boolean result) {
        Log.d(TAG, "notify callBack: " + result);
        cLb.putBoolean("share_result", result);
        finish();
    }
}
