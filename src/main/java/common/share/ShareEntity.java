/*
 * Holds the data for one share: texts, links, per-channel overrides, banner fields and the
 * settings for sharing by code. setmBaiduCodeShareInfo fills channelCodes and mBaiduCodeShareInfo
 * from a server JSON string. The two checks then read channelCodes to decide whether a code must
 * be fetched first and whether a given command may share by code. MEDIA_TYPE_SHARE_MAP turns the
 * type codes into labels.
 */
package common.share;

import android.text.TextUtils;

import com.baidu.hao123.framework.data.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareEntity extends BaseData {
    public String shareBannerName;
    public String shareBannerScheme;
    public String shareBannerPic;
    public float shareBannerPicWH; // banner 图的宽高比
    public String vid;
    public String imgDownUrl = "";
    public String tag;

    public String mChannelName;

    public String mediaType;
    public String title = "";
    public String mLinkUrl = "";
    public String mSummary = "";
    public String mLongUrl = "";
    public String tab;
    public String source;

    /**
     * Defaults to the unknown code, which MEDIA_TYPE_SHARE_MAP maps to auto.
     */
    public String type = MEDIA_OBJECT_TYPE_UNKNOWN;
    public boolean hasWeiboSummary = false;
    public int tokenType = 0;
    public String baiduToken;
    public List<String> channelCodes = new ArrayList<String>();
    public BaiduCodeShareInfo mBaiduCodeShareInfo;

    public ChannelShareInfo weiBoShareInfo;
    public ChannelShareInfo weiXinShareInfo;
    public ChannelShareInfo qqShareInfo;
    public ChannelShareInfo qZoneShareInfo;
    public ChannelShareInfo timeLineShareInfo;

    public int shareBannerType = -1;

    public static final String MEDIA_OBJECT_TYPE_UNKNOWN = "0";
    public static final String MEDIA_OBJECT_TYPE_TEXT = "1";
    public static final String MEDIA_OBJECT_TYPE_IMAGE = "2";
    public static final String MEDIA_OBJECT_TYPE_MUSIC = "3";
    public static final String MEDIA_OBJECT_TYPE_FILE = "4";
    public static final String MEDIA_OBJECT_TYPE_URL = "5";
    public static final String MEDIA_OBJECT_TYPE_VIDEO = "6";

    /**
     * The music and file codes have no entry, so get returns null for them.
     */
    public static final HashMap<String, String> MEDIA_TYPE_SHARE_MAP;

    static {
        MEDIA_TYPE_SHARE_MAP = new HashMap<String, String>();
        MEDIA_TYPE_SHARE_MAP.put(MEDIA_OBJECT_TYPE_UNKNOWN, "auto");
        MEDIA_TYPE_SHARE_MAP.put(MEDIA_OBJECT_TYPE_TEXT, "text");
        MEDIA_TYPE_SHARE_MAP.put(MEDIA_OBJECT_TYPE_IMAGE, "graph");
        MEDIA_TYPE_SHARE_MAP.put(MEDIA_OBJECT_TYPE_URL, "h5");
        MEDIA_TYPE_SHARE_MAP.put(MEDIA_OBJECT_TYPE_VIDEO, "video");
    }

    /**
     * Codes are appended without clearing the list, so a second call adds duplicates; a JSON
     * string without info leaves any earlier mBaiduCodeShareInfo in place.
     */
    public void setmBaiduCodeShareInfo(String mBaiduCodeShareInfo) {
        if (TextUtils.isEmpty(mBaiduCodeShareInfo)) {
	        return;
        }
        try {
            JSONObject jsonObject = new JSONObject(mBaiduCodeShareInfo);
            try {
                JSONArray array = jsonObject.optJSONArray("cmd_pannel");
                // Empty entries are skipped, so this loop adds only non-empty strings to
                // channelCodes.
                for (int i = 0; i < array.length(); i++) {
                    String code = array.getString(i);
                    if (!TextUtils.isEmpty(code)) {
                        this.channelCodes.add(code);
                    }
                }
            } catch (Exception e) {
            	// a missing or malformed cmd_pannel is ignored
            }
            JSONObject codeJsonObject = jsonObject.optJSONObject("info");
            if (codeJsonObject == null) {
	            return;
            }
            BaiduCodeShareInfo shareInfo = new BaiduCodeShareInfo();
            // Stored before its fields are set. Missing keys give 0 for type and empty strings for
            // the rest, as optInt and optString return. rawTitle and rawContent are not filled
            // here.
            this.mBaiduCodeShareInfo = shareInfo;
            shareInfo.type = codeJsonObject.optInt("type");
            shareInfo.showImageUrl = codeJsonObject.optString("img_show");
            shareInfo.saveImageUrl = codeJsonObject.optString("img_save");
            shareInfo.key = codeJsonObject.optString("key");
            shareInfo.title = codeJsonObject.optString("title");
            shareInfo.content = codeJsonObject.optString("content");
            shareInfo.downloadInfo = codeJsonObject.optString("download_info");
        } catch (Exception e) {
        	// invalid JSON is ignored
        }
    }

    /**
     * 需要预加载获得百度码
     */
    public boolean isNeedPreloadBaiduCode() {
        // An existing token means no preload. Otherwise it needs tokenType 1 and at least one
        // code: no token, tokenType 1 and two codes gives true, while tokenType 0 gives false.
        if (!TextUtils.isEmpty(baiduToken)) {
            return false;
        }
        return tokenType == 1 && channelCodes.size() > 0;
    }

    /**
     * 可以使用百度码分享
     */
    public boolean isAvailableBaiduCodeShare(String cmd) {
        // Exact string match against channelCodes.
        if (channelCodes.contains(cmd)) {
            return true;
        }
        return false;
    }

    public static class ChannelShareInfo {
        public String title;
        public String content;
        public String linkUrl;
        public String icon;
        public String targetUrl;
    }

    public static class BaiduCodeShareInfo {
        public int type;
        public String showImageUrl;
        public String saveImageUrl;
        public String key;
        public String title;
        public String content;
        public String downloadInfo;
        /**
         * Title and content as the server sent them, before the share text is decorated.
         */
        public String rawTitle;
        public String rawContent;
    }

    public static class ShareTabInfo {
        public String tab;
        public String tabLabel;
    }
}
