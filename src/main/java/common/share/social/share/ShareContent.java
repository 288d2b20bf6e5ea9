/*
 * Holds everything one share request carries: text, links, an image, location, raw byte payloads,
 * session values and a statistics bean that also stores the media type. A Bitmap is never written
 * to a Parcel. writeToParcel first saves it as PNG to one fixed cache file, points imageUri at
 * that file and sends only a saved flag. On the receiving side, getBitmap and loadSavedBitmap
 * decode that file again. The write order in writeToParcel and the read order in createFromParcel
 * must match field by field.
 */
package common.share.social.share;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.hao123.framework.utils.Md5Utils;
import com.baidu.hao123.framework.utils.StreamUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;

import common.share.social.statistics.StatisticsBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享内容
 */
@Instrumented
public final class ShareContent implements Parcelable {

    private String mTitle;
    private String mContent;
    private String mLinkUrl;
    private String emailSubject;
    private String emailBody;
    private String appId;
    private String bduss;
    private String audioUrl;
    private String channel;
    private String cookie;
    private String sessionId;
    private String sourceId;
    /**
     * True once the bitmap has been written to the cache file; it decides whether getBitmap and
     * loadSavedBitmap read from memory or from disk.
     */
    private boolean bitmapSaved = false;
    private int sendStatus = 1;
    private Uri imageUri;
    /**
     * Kept only in memory; it reaches another process through the cache file, not through the
     * Parcel.
     */
    private Bitmap bitmap;
    private Location location;
    private int mode = 5;
    private String extraTitle;
    private String extraDesc;
    /**
     * thumbData and imageData are raw payloads handed over as is; they are parcelled as a length
     * followed by the bytes.
     */
    private byte[] thumbData;
    private byte[] imageData;
    private Uri fileUri;
    // 压缩质量
    private int compressQuality = 100;
    private String extraUrl;
    private int sourceType = 1;
    private int retryCount = 0;
    private int timeout = 0;
    private int maxCount = 0;
    private String userInfo;

    private int dispatchType = 1;

    /**
     * Created per instance and replaced wholesale in createFromParcel. Media type, app name,
     * version and the stats fields live here rather than in fields of this class.
     */
    private StatisticsBean statistics = new StatisticsBean();

    /**
     * Built once at class load from the storage path; the single cache file written by
     * saveBitmapToCache sits under it.
     */
    private final static String imageCacheDir = FileUtils.getStoragePath() + "/bdmvshare/.imagecache/";

    public StatisticsBean getStatistics() {
        return statistics;
    }

    /**
     * 创建一个分享内容
     */
    public ShareContent() {
        super();
    }

    /**
     * Each wider constructor chains to the narrower one, so every field not named keeps its
     * default.
     */
    public ShareContent(String title, String content) {
        this();
        mTitle = title;
        mContent = content;
    }

    public ShareContent(String title, String content, String linkUrl) {
        this(title, content);
        mLinkUrl = linkUrl;
    }

    public ShareContent(String title, String content, String linkUrl, Uri imageUri) {
        this(title, content, linkUrl);
        this.imageUri = imageUri;
    }

    /**
     * 获取分享标题
     *
     * @return 分享的标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置分享标题
     *
     * @param title 分享标题
     * @return 当前设置好分享标题的分享内容
     */
    public ShareContent setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * 获取分享内容
     *
     * @return 分享内容
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 设置分享内容
     *
     * @param content 分享内容
     * @return 当前设置好分享内容的分享内容
     */
    public ShareContent setContent(String content) {
        mContent = content;
        return this;
    }

    /**
     * 邮件正文
     *
     * @return 邮件正文
     */
    public String getEmailBody() {
        // Falls back to content and link joined by CRLF when no body was set. For example, content
        // "Hi" and link "L" give "Hi\r\nL".
        String emailBody = this.emailBody;
        if (TextUtils.isEmpty(emailBody)) {
            emailBody = getContent() + "\r\n" + getLinkUrl();
        }
        return emailBody;
    }

    /**
     * 设置邮件正文和标题
     *
     * @param emailBody    邮件正文
     * @param emailSubject 邮件标题
     * @return 当前分享内容
     */
    public ShareContent setEmail(String emailBody, String emailSubject) {
        this.emailBody = emailBody;
        this.emailSubject = emailSubject;
        return this;
    }

    /**
     * 获取分享内容对应的连接地址
     *
     * @return 分享内容对应的连接地址
     */
    public String getLinkUrl() {
        return mLinkUrl;
    }

    /**
     * 设置分享内容对应的连接地址
     *
     * @param linkUrl 分享内容对应的连接地址
     * @return 当前链接地址存在的分享内容对象
     */
    public ShareContent setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
        return this;
    }

    /**
     * 获取分享图片的ImageUri
     *
     * @return 分享图片的ImageUri
     */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * 设置分享的图片
     *
     * @param imageUri 分享图片
     * @return 设置好分享图片的对象
     */
    public ShareContent setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        return this;
    }

    /**
     * 获取分享图片，当图片为空或已被回收时会返回空。
     *
     * @return 分享图片
     */
    public Bitmap getBitmap() {
        // An in-memory bitmap that has been recycled yields null, even if a saved copy exists on
        // disk. With no bitmap in memory and the saved flag set, the image is decoded from the
        // cache file and kept in the field.
        if (bitmap != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        } else {
            if (bitmapSaved) {
                bitmap = loadSavedBitmap();
                return loadSavedBitmap();
            }
        }

        return null;
    }

    /**
     * 获取地理位置
     *
     * @return 地理位置
     */
    public Location getLocation() {
        return location;
    }

    /**
     * 设置地理位置
     *
     * @param location 地理位置
     * @return 当前设置好地理位置的分享内容
     */
    public ShareContent setLocation(Location location) {
        this.location = location;
        return this;
    }

    /**
     * 设置图片压缩质量
     *
     * @param quality 压缩质量
     * @return 设置好压缩质量的分享内容
     */
    public ShareContent setCompressQuality(int quality) {
        compressQuality = quality;
        return this;
    }

    /**
     * 获取PNG格式的图片
     *
     * @return 图片的PNG字节数组
     */
    public byte[] getPngBytes() {
        // Compresses the in-memory bitmap once to PNG. Android ignores the quality value for PNG,
        // which is lossless, so compressQuality does not change the output. Returns null when
        // there is no bitmap, it is recycled, or compress fails. A bitmap that exists only in the
        // cache file is not loaded here.
        if (bitmap != null) {
            byte[] pngData = null;
            Bitmap thumbBitmap = bitmap;
            do {
                if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                    break;
                }
                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                if (thumbBitmap.compress(Bitmap.CompressFormat.PNG, compressQuality, pngStream)) {
                    pngData = pngStream.toByteArray();
                }

                try {
                    pngStream.close();
                } catch (IOException e) {
                    // no-op
                }

                return pngData;
            } while (true);
            return pngData;
        } else {
            return null;
        }
    }

    /**
     * 获取JPG格式的图片数据
     *
     * @param qualityFactor 每次重新压缩时质量的倍数
     * @return JPG格式的图片数据
     */
    public byte[] compressToJpeg(int qualityFactor) {
        // Returns null when no bitmap is in memory. qualityFactor must be positive, because
        // quality is divided by it after every pass.
        if (bitmap != null) {
            byte[] jpegData = null;
            Bitmap thumbBitmap = bitmap;
            // Quality starts at 100 and is divided by qualityFactor after each pass. With factor
            // 2 the passes use 100, 50, 25, 12, … down to 1 for as long as the output exceeds
            // 1048576 bytes (1024 × 1024); with factor 1 there is one pass.
            int quality = 100;
            do {
                if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                    break;
                }
                ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                if (thumbBitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpegStream)) {
                    jpegData = jpegStream.toByteArray();
                }

                try {
                    jpegStream.close();
                } catch (IOException e) {
                    // no-op
                }
                quality /= qualityFactor;
                // 数据大于1MB时以新的质量再次压缩
            } while (jpegData.length > 1048576 && qualityFactor > 1 && quality > 0);
            return jpegData;
        } else {
            return null;
        }
    }

    /**
     * 设置分享的图片
     *
     * @param bitmap 分享图片
     * @return 设置好分享图片的对象
     */
    public ShareContent setBitmap(Bitmap bitmap) {
        // Clearing the flag makes the next writeToParcel save this new image instead of relying on
        // an older cache file.
        this.bitmap = bitmap;
        bitmapSaved = false;
        return this;
    }

    /**
     * 将图片转为PNG保存到缓存目录
     */
    public void saveBitmapToCache() {
        // Does nothing when there is no bitmap or it has already been saved. The file name is
        // fixed, so every instance shares one cache file and each save replaces the previous
        // image.
        if (bitmap == null || bitmapSaved) {
            return;
        }

        byte[] bytes = getPngBytes();
        if (bytes == null) {
            return;
        }
        String fileName = Md5Utils.md5("screenshot");
        String path = imageCacheDir + fileName + ".png";

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fos = null;
        // imageUri and the flag change only after the write succeeds; any exception leaves both
        // unchanged and is dropped.
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
            imageUri = Uri.fromFile(file);
            bitmapSaved = true;
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * 从缓存目录中加载缓存图片，未缓存时返回当前图片
     *
     * @return 返回缓存图片
     */
    public Bitmap loadSavedBitmap() {
        // When the flag is set, decodes the fixed cache file, returning null if the file is
        // missing or any exception or error, such as running out of memory, occurs. When it is not
        // set, returns the in-memory bitmap without checking whether it has been recycled.
        Bitmap result = null;
        if (bitmapSaved) {
            try {
                String fileName = Md5Utils.md5("screenshot");
                String path = imageCacheDir + fileName + ".png";
                
                File file = new File(path);
                if (file.exists()) {
                    FileInputStream is = new FileInputStream(file);
                    try {
                        result = XrayBitmapInstrument.decodeStream(is);
                    } finally {
                        StreamUtils.closeQuietly(is);
                    }
                } else {
                    result = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } catch (Throwable e) {
                result = null;
            }
        } else {
            result = bitmap;
        }

        return result;
    }

    /**
     * 设置是否在缓存目录中缓存了截图
     *
     * @param bitmapSaved 是否在缓存目录中缓存了截图
     */
    public void setBitmapSaved(boolean bitmapSaved) {
        // Sets only the flag and writes no file; createFromParcel uses it so the receiver reads
        // the file the sender wrote.
        this.bitmapSaved = bitmapSaved;
    }

    /**
     * 获取分享模式
     *
     * @return 分享模式
     */
    public int getMode() {
        return mode;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


    public int getMaxCount() {
        return this.maxCount;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setExtraTitle(String title) {
        extraTitle = title;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public void setExtraDesc(String desc) {
        extraDesc = desc;
    }

    public String getExtraDesc() {
        return extraDesc;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public void setSourceType(int type) {
        sourceType = type;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setDispatchType(int dispatchType) {
        this.dispatchType = dispatchType;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getDispatchType() {
        return this.dispatchType;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getImageData() {
        return this.imageData;
    }

    public void setFileUri(Uri uri) {
        this.fileUri = uri;
    }

    public Uri getFileUri() {
        return this.fileUri;
    }

    /**
     * The value is also copied into the current statistics bean; replacing that bean later
     * discards the copy.
     */
    public void setAppId(String appId) {
        this.appId = appId;
        statistics.setAppId(this.appId);
    }

    public String getAppId() {
        return this.appId;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public String getBduss() {
        return this.bduss;
    }

    public int getSendStatus() {
        return this.sendStatus;
    }

    public void setSendStatus(int status) {
        this.sendStatus = status;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }

    /**
     * 设置分享内容的 cookie
     *
     * @param cookie 分享内容的cookie
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * 获取分享内容的 cookie
     *
     * @return 分享内容的cookie
     */
    public String getCookie() {
        return this.cookie;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Reads the same statistics field as getMediaType.
     */
    public String getStatsMediaId() {
        return statistics.getActionData().getMediaType();
    }

    public String getStatsAppVersion() {
        return statistics.getActionData().getAppVersion();
    }

    public String getAppName() {
        return statistics.getActionData().getAppName();
    }

    public void setStatsField(String value) {
        statistics.getActionData().setStatsField(value);
    }

    /**
     * The media type is kept only in the statistics bean, so it travels with that bean through the
     * Parcel.
     */
    public String getMediaType() { return statistics.getActionData().getMediaType(); }

    public void setMediaType(String mediaType) { statistics.getActionData().setMediaType(mediaType);}

    public String getSourceTag () { return sourceId;}

    public void setSourceTag (String sourceId) {this.sourceId = sourceId;}

    public void setStatsTime(String time) {
        statistics.getActionData().setStatsTime(time);
    }

    public void setStatsExtra(String extra) {
        statistics.getActionData().setStatsExtra(extra);
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Null or empty values become "" so every key is present. Only these five fields are exported,
     * under lower-case keys apart from audioUrl.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
        String content = TextUtils.isEmpty(mContent) ? "" : mContent;
        String webUrl = TextUtils.isEmpty(mLinkUrl) ? "" : mLinkUrl;
        String imageUri = this.imageUri == null ? "" : this.imageUri.toString();
        String audioUrl = TextUtils.isEmpty(this.audioUrl) ? "" : this.audioUrl;
        result.put("title", title);
        result.put("content", content);
        result.put("linkurl", webUrl);
        result.put("imageuri", imageUri);
        result.put("audioUrl", audioUrl);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run before anything is written, so the bitmap flag and imageUri sent below already
        // describe the saved file.
        saveBitmapToCache();
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mLinkUrl);
        dest.writeInt(bitmapSaved ? 1 : 0);
        dest.writeString(emailSubject);
        dest.writeString(emailBody);
        dest.writeInt(mode);
        dest.writeString(extraTitle);
        dest.writeString(extraDesc);
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(fileUri, flags);
        dest.writeInt(compressQuality);
        dest.writeString(extraUrl);
        dest.writeInt(retryCount);
        dest.writeInt(sourceType);
        dest.writeInt(timeout);
        dest.writeInt(maxCount);
        dest.writeInt(sendStatus);
        dest.writeInt(dispatchType);
        dest.writeString(appId);
        dest.writeString(bduss);
        dest.writeString(audioUrl);
        dest.writeString(channel);
        dest.writeString(cookie);
        dest.writeString(sessionId);
        dest.writeString(userInfo);
        dest.writeString(sourceId);
        // The statistics bean is written last among the objects, just before the two byte arrays,
        // which createFromParcel reads back in that same order.
        dest.writeParcelable(statistics, 0);
        // The length is written first so the reader can size the array ahead of time;
        // readByteArray needs an array of exactly the written length. Null and empty arrays both
        // write 0.
        if (thumbData != null) {
            dest.writeInt(thumbData.length);
            dest.writeByteArray(thumbData);
        } else {
            dest.writeInt(0);
        }
        if (imageData != null) {
            dest.writeInt(imageData.length);
            dest.writeByteArray(imageData);
        } else {
            dest.writeInt(0);
        }
    }

    // 添加额外元素要在函数最后进行
    public final static Parcelable.Creator<ShareContent> CREATOR = new Parcelable.Creator<ShareContent>() {
        // Reads every value in exactly the order writeToParcel wrote it, then applies them through
        // the setters.
        public ShareContent createFromParcel(Parcel in) {
            String title = in.readString();
            String content = in.readString();
            String linkUrl = in.readString();
            int shot = in.readInt();
            String emailSubject = in.readString();
            String emailBody = in.readString();
            int mode = in.readInt();
            String extraTitle = in.readString();
            String extraDesc = in.readString();
            Uri imageUri = in.readParcelable(Uri.class.getClassLoader());
            Location location = in.readParcelable(Location.class.getClassLoader());
            Uri fileUri = in.readParcelable(Uri.class.getClassLoader());
            int quality = in.readInt();
            String extraUrl = in.readString();
            int retryCount = in.readInt();
            int sourceType = in.readInt();
            int timeout = in.readInt();
            int maxCount = in.readInt();
            int sendStatus = in.readInt();
            int dispatchType = in.readInt();
            String appId = in.readString();
            String bduss = in.readString();
            String audioUrl = in.readString();
            String channel = in.readString();
            //cookie
            String cookie = in.readString();
            String sessionId = in.readString();
            String userInfo = in.readString();
            String tag = in.readString();
            StatisticsBean tmpStatistics = in.readParcelable(StatisticsBean.class.getClassLoader());

            byte[] thumbData = null;
            int length = in.readInt();
            // A length of 0 leaves the array null, so an empty array comes back as null.
            if (length != 0) {
                thumbData = new byte[length];
                in.readByteArray(thumbData);
            }

            byte[] imageData = null;
            length = in.readInt();
            if (length != 0) {
                imageData = new byte[length];
                in.readByteArray(imageData);
            }
            // When the sender saved its bitmap, imageUri here is the cache file. The new object
            // has no bitmap in memory, and getBitmap loads it from disk because the saved flag is
            // set below.
            ShareContent result = new ShareContent(title, content, linkUrl, imageUri);
            result.setEmail(emailBody, emailSubject);
            result.setLocation(location);
            result.setFileUri(fileUri);
            result.setCompressQuality(quality);
            result.setExtraUrl(extraUrl);
            result.setMode(mode);
            result.setExtraTitle(extraTitle);
            result.setExtraDesc(extraDesc);
            result.setRetryCount(retryCount);
            result.setSourceType(sourceType);
            result.setTimeout(timeout);
            result.setSendStatus(sendStatus);
            result.setMaxCount(maxCount);
            result.setDispatchType(dispatchType);
            result.setAppId(appId);
            result.setBduss(bduss);
            result.setAudioUrl(audioUrl);
            result.setChannel(channel);
            result.setCookie(cookie);
            if (shot == 1) {
                result.setBitmapSaved(true);
            } else {
                result.setBitmapSaved(false);
            }
            result.setSessionId(sessionId);
            result.setUserInfo(userInfo);
            result.setSourceTag(tag);
            if (thumbData != null) {
                result.setThumbData(thumbData);
            }
            if (imageData != null) {
                result.setImageData(imageData);
            }
            // Assigned after setAppId, which wrote into the default bean, so the parcelled bean's
            // app id and action data, including the media type, take effect.
            result.statistics = tmpStatistics;
            return result;
        }

        public ShareContent[] newArray(int size) {
            return new ShareContent[size];
        }

    };

}
