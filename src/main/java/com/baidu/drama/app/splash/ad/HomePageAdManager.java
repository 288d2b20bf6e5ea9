/*
 * Keeps a list of home-page splash ads in preferences as a JSON array, picks one to show and
 * fetches each ad's material file. loadConfig reads the stored list at start-up, resets the daily
 * counters when a new day has begun and sets currentAd through pickAd; the getters then read from
 * currentAd, falling back to 0, false or null. updateAds merges a server list into the static
 * adList, deletes the material of dropped ads and starts downloads one ad at a time. Each download
 * chains to the next through MaterialDownloadTask, guarded by the downloading flag. recordShow,
 * recordClick and recordSkip update currentAd and write the whole list back.
 */
package com.baidu.drama.app.splash.ad;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.infrastructure.utils.MainThreadUtils;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.hao123.framework.utils.Md5Utils;
import com.pridatec.support.CommentFileUtils;

import common.network.download.DownloadListener3;
import common.network.download.DownloadManager;
import common.network.download.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageAdManager {
    private static String TAG = "HomePageAdConfig";
    /**
     * Preference key for the JSON array of all ads, including the local counters and file paths
     * that toJsonString writes.
     */
    private static String configSpKey = "homepage_ad_config_sp";
    /**
     * Preference key caching newUserTime in milliseconds, so the first value worked out in
     * loadConfig is reused on later starts.
     */
    private static String newUserTimeKey = "homepage_ad_config_sp_new_user_time";
    /**
     * Milliseconds from which the user counts as new; isAdValid measures showDayForNewUser from
     * it. Stays 0 until loadConfig runs.
     */
    public static long newUserTime = 0;
    /**
     * 冷启动功能总开关
     */
    private static String switchKey = "key_conf_switch";
    /**
     * 冷启动展示的总次数
     */
    private static String totalShowTimesKey = "key_total_show_times";
    /**
     * 系统下发的广告列表
     */
    public static List<AdItem> adList;
    /**
     * lastShowTimeKey and todayShownTimeKey back a device-wide count of splash shows for the
     * current day, which isAdValid caps with getTotalShowTimes.
     */
    private static String lastShowTimeKey = "key_last_show_time";
    private static String todayShownTimeKey = "key_today_shown_time";
    /**
     * True while a material download or its check task is running; updateAds waits while it is
     * set, and the download callbacks and startDownloadIfNeeded clear it.
     */
    public static boolean downloading = false;

    /**
     * Reads the copy of SplashConfig.isSwitchOn that updateAds stores; off until the first update.
     */
    public static boolean isSwitchOn() {
        return PreferenceUtils.getBoolean(switchKey, false);
    }

    /**
     * Daily cap across all ads, copied from SplashConfig by updateAds; 0 until then.
     */
    public static int getTotalShowTimes() {
        return PreferenceUtils.getInt(totalShowTimesKey, 0);
    }

    /**
     * 首页广告，上一次展示的时间
     */
    private static long getLastShowTime() {
        return PreferenceUtils.getLong(lastShowTimeKey, 0);
    }

    private static void setLastShowTime(long value) {
        PreferenceUtils.putLong(lastShowTimeKey, value);
    }

    /**
     * 首页广告，今天已经展示了多少次
     */
    private static int getTodayShownTime() {
        return PreferenceUtils.getInt(todayShownTimeKey);
    }

    private static void setTodayShownTime(int value) {
        PreferenceUtils.putInt(todayShownTimeKey, value);
    }

    /**
     * 当前选中的广告
     */
    public static AdItem currentAd;
    /**
     * Values of materialType as parsed from material_type.
     */
    public static int MATERIAL_TYPE_IMAGE = 1;
    public static int MATERIAL_TYPE_VIDEO = 2;
    /**
     * 当前广告的 reverse_time
     */
    public static int getReverseTime() {
        if (currentAd != null) {
            return currentAd.reverseTime;
        }
        return 0;
    }

    /**
     * 获取当前使用的广告素材的类型
     * @return 见 public static int MATERIAL_TYPE_IMAGE 和 public static int MATERIAL_TYPE_VIDEO
     */
    public static int getMaterialType() {
        if (currentAd != null) {
            return currentAd.materialType;
        }
        return 0;
    }

    /**
     * 用户点击启动页后打开的 scheme
     */
    public static String getScheme() {
        if (currentAd != null) {
            return currentAd.mScheme;
        }
        return null;
    }

    /**
     * 是否显示跳过按钮
     */
    public static boolean isJumpBtnShow() {
        if (currentAd != null) {
            return currentAd.jumpBtnShow;
        }
        return false;
    }

    /**
     * 当前轮询到的广告id
     */
    public static String getId() {
        if (currentAd != null) {
            return currentAd.id;
        }
        return null;
    }

    /**
     * Path under the app files dir, set by MaterialDownloadTask once the material passed its MD5
     * check.
     */
    public static String getLocalMaterialPath() {
        if (currentAd != null) {
            return currentAd.localMaterialPath;
        }
        return null;
    }

    /**
     * 读取本地保存的冷启动config 和 新用户的时间
     */
    public static void loadConfig() {
        //读取新用户的时间，初始来自于 pref_app_life_value
        newUserTime = PreferenceUtils.getLong(newUserTimeKey, 0);
        // No cached value yet: derive it from the app-life preference, which holds seconds; for
        // example "100" becomes 100000 ms.
        if (newUserTime == 0) {
            String appLifeStr = PreferenceUtils.getString("pref_app_life_value", "");
            boolean invalidAppLife = true;
            if (!TextUtils.isEmpty(appLifeStr)) {
                try {
                    newUserTime = Long.valueOf(appLifeStr) * 1000;
                    PreferenceUtils.putLong(newUserTimeKey, newUserTime);
                    invalidAppLife = false;
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
            }

            // An empty or non-numeric app-life value falls back to the current time, so the user
            // counts as new from now.
            if (invalidAppLife) {
                newUserTime = Calendar.getInstance().getTimeInMillis();
                PreferenceUtils.putLong(newUserTimeKey, newUserTime);
            }
        }

        //读取广告的相关配置
        String splashStr = PreferenceUtils.getString(configSpKey);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A last show from an earlier day, or none, resets the daily count. recordShow only counts
        // shows on the same day as lastShowTime, so without this reset the count would stop
        // growing after a day change.
        if (getLastShowTime() == 0 || daysBetween(getLastShowTime(), currentTime) >= 1) {
            setLastShowTime(0);
            setTodayShownTime(0);
        }
        // With no stored list, adList and currentAd keep their previous values (null on a fresh
        // start).
        if (!TextUtils.isEmpty(splashStr)) {
            adList = parseAdList(splashStr);
            // pickAd also reorders adList by priority and may zero the click and skip counts in
            // memory.
            currentAd = pickAd(adList);
        }
    }

    /**
     * 把服务器下发的广告列表与本地列表合并，保存后删除不再使用的素材并下载新的素材
     * 正在下载时延后10秒再处理
     */
    public static void updateAds(final String newAdJson) {
        if (TextUtils.isEmpty(newAdJson)) {
            return;
        }

        // While a download chain runs, the same JSON is retried every 10 seconds on the main
        // thread until the flag clears.
        if (downloading) {
            MainThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAds(newAdJson);
                }
            }, 10 * 1000);
            return;
        }

        List<AdItem> newList = parseAdList(newAdJson);

        List<AdItem> shouldKeepAds = new CopyOnWriteArrayList<>();
        // Alias of adList, not a copy: each matched local ad is removed from it below. This leaves
        // only local ads absent from the new list, whose files are deleted at the end.
        List<AdItem> shouldDeleteAds = adList;

        boolean needUpdate = false;

        if (newList != null && newList.size() > 0) {
            for (AdItem eachNewAdItem : newList) {
                // Ads are matched by id only; an ad with a new id is kept as parsed, with no local
                // path, so startDownloadIfNeeded will fetch it.
                AdItem oldAdItem = findSameAd(adList, eachNewAdItem);
                if (oldAdItem == null) {
                    shouldKeepAds.add(eachNewAdItem);
                    needUpdate = true;
                } else {
                    // mergeAd updates the matched local object in place and returns it, so local
                    // counters, showTimes and the local path survive unless the material URL
                    // changed.
                    AdItem mergeItem = mergeAd(adList, eachNewAdItem);
                    if (mergeItem != null) {
                        shouldKeepAds.add(mergeItem);
                        needUpdate = true;
                    } else {
                        shouldKeepAds.add(oldAdItem);
                    }
                    shouldDeleteAds.remove(oldAdItem);
                }
            }
        }

        // If newList is null or empty, shouldKeepAds is empty and every existing local ad stays in
        // shouldDeleteAds. The stored list then becomes "" and every local file is removed.
        if (needUpdate || (shouldDeleteAds != null && shouldDeleteAds.size() > 0)) {
            PreferenceUtils.putString(configSpKey, toJsonString(shouldKeepAds));
        }
        // Copies the SplashConfig values into the keys that isSwitchOn and getTotalShowTimes read;
        // this happens on every call that gets past the checks above.
        PreferenceUtils.putBoolean(switchKey, SplashConfig.isSwitchOn());
        PreferenceUtils.putInt(totalShowTimesKey, SplashConfig.getMaxDailyShowTimes());

        // currentAd is not re-picked here, so it can point at an object that is no longer in
        // adList until loadConfig runs again.
        adList = shouldKeepAds;//用合并后的列表覆盖本地

        deleteLocalFiles(shouldDeleteAds);
        // Only the first ad needing material is fetched now; the rest follow through
        // MaterialDownloadTask.onPostExecute.
        startDownloadIfNeeded(adList);
    }

    /**
     * 下载广告的素材，校验后保存到本地
     */
    private static void downloadMaterial(final AdItem adItem) {
        if (adItem == null || TextUtils.isEmpty(adItem.materialUrl)) {
            return;
        }
        // The temp file name comes from the URL's MD5, so one URL always downloads to the same
        // path.
        String urlMd5 = Md5Utils.md5(adItem.materialUrl);
        final DownloadRequest downloadRequest = new DownloadRequest(adItem.materialUrl, CommentFileUtils.getDownloadPath(urlMd5));

        DownloadManager.getInstance().download(downloadRequest, new DownloadListener3() {
            @Override
            public void onFail(Exception e) {
                // A failed download ends the chain: the flag is cleared and no further ad is tried
                // until the next startDownloadIfNeeded call.
                HomePageAdManager.downloading = false;
            }

            @Override
            public void onSuccess(File file) {
                // The check and copy run in an AsyncTask off the main thread; downloading stays
                // true until its onPostExecute.
                if (file != null) {
                    //下载成功
                    new MaterialDownloadTask(file, adItem).execute();
                } else {
                    HomePageAdManager.downloading = false;
                }
            }

            @Override
            public void onFileProgress(File file, int i, int i1) {

            }

            @Override
            public void onProgress(int i, int i1) {

            }
        });
    }

    public static String computeFileMd5(File file) {
        // Returns null for a missing path or a directory, and for any read or digest error.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Feeds the digest 1 KB at a time, so a large video file is never held in memory
            // whole.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Lower-case hex of the 16-byte digest, 32 characters, which MaterialDownloadTask compares
        // with materialMd5.
        return bytesToHexString(digest.digest());
    }

    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The mask drops sign extension: byte -1 becomes 255 and prints as "ff", while 10
            // prints as "a" and gets a leading 0, giving "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 记录一次展示
     */
    public static void recordShow() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        String currentTimeStr = String.valueOf(currentTime);
        //每次展示记录一次
        if (currentAd != null) {
            // showTimes grows as a comma-separated list of millisecond times in call order;
            // isAdValid relies on that order when it counts today's shows from the end.
            if (!TextUtils.isEmpty(currentAd.showTimes)) {
                currentAd.showTimes = currentAd.showTimes.concat("," + currentTimeStr);
            } else {
                currentAd.showTimes = currentTimeStr;
            }
            PreferenceUtils.putString(configSpKey, toJsonString(adList));
        }


        // The device-wide daily count only grows on the first show or on the same day as the last
        // show; loadConfig resets it to 0 on a new day.
        if (getLastShowTime() == 0 || daysBetween(getLastShowTime(), currentTime) < 1) {
            setTodayShownTime(getTodayShownTime() + 1);//今天的展示次数加一
            setLastShowTime(currentTime);
        }
    }

    /**
     * 统计广告的点击次数
     */
    public static void recordClick() {
        // Counts are saved with the whole list and reset to 0 by pickAd when the last show was on
        // an earlier day; isAdValid compares them with maxClickTimes and maxSkipTimes.
        if (currentAd != null) {
            currentAd.clickTimes ++;
            PreferenceUtils.putString(configSpKey, toJsonString(adList));
        }
    }

    /**
     * 统计广告跳过次数
     */
    public static void recordSkip() {
        if (currentAd != null) {
            currentAd.skipTimes ++;
            PreferenceUtils.putString(configSpKey, toJsonString(adList));
        }
    }


    /**
     * 设置downloading
     */
    public static void setDownloading(boolean downloading) {
        HomePageAdManager.downloading = downloading;
    }

    /**
     * Needs both a picked ad and the stored switch; updateAds is the only method here that writes
     * the switch.
     */
    public static boolean shouldShowSplash() {
        if (currentAd != null && isSwitchOn()) {
            return true;
        }
        return false;
    }

    /**
     * Checks a downloaded file against the ad's MD5, copies it into app storage and then starts
     * the next download.
     */
    private static class MaterialDownloadTask extends AsyncTask<Void, Void, Void> {
        File materialFile;
        AdItem adItem;

        MaterialDownloadTask(File materialFile, AdItem adItem) {
            this.materialFile = materialFile;
            this.adItem = adItem;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (adItem == null || materialFile == null) {
                return null;
            }
            String materialMd5 = HomePageAdManager.computeFileMd5(materialFile);
            // The hex from computeFileMd5 is lower case and compared exactly, so an MD5 given in
            // upper case never matches and the ad gets no local path.
            if (!TextUtils.isEmpty(materialMd5) && materialMd5.equals(adItem.materialMd5)) {
                //文件校验正常
                //把文件复制到本地配置的物理路径
                try {
                    // Files end up as <files dir>/splash_material/<MD5 of URL>, the name chosen in
                    // downloadMaterial.
                    String rootFilePath = Application.getInstance().getFilesDir() + "/" + "splash_material";
                    File rootFile = new File(rootFilePath);
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }
                    String targetPath = rootFile + "/" + materialFile.getName();
                    CommentFileUtils.copyFile(materialFile.getAbsolutePath(), targetPath);
                    // Set on the object passed in, which may no longer be in adList if updateAds
                    // replaced the list; onPostExecute copies the path to the current entry.
                    adItem.localMaterialPath = targetPath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //删除下载的文件
            try {
                // The temp download is removed whether or not the check or copy worked.
                materialFile.delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. The flag is cleared first, and startDownloadIfNeeded sets
            // it again if another ad still needs material.
            HomePageAdManager.downloading = false;
            // If the ad was dropped from adList meanwhile (no entry with the same id and URL),
            // neither branch below runs, the copied file stays and the chain stops.
            if (adItem == null || adList == null || adList.size() <= 0) return;
            //检索id和materialUrl都相同的adItem
            AdItem needSaveAdItem = null;
            for (AdItem eachAdItem : adList) {
                if (!TextUtils.isEmpty(eachAdItem.materialUrl)
                        && !TextUtils.isEmpty(eachAdItem.id)
                        && eachAdItem.materialUrl.equals(adItem.materialUrl)
                        && eachAdItem.id.equals(adItem.id)) {
                    needSaveAdItem = eachAdItem;
                    break;
                }
            }
            // After a success the search starts from the top again. After a failure it starts after
            // the failing item, so startDownloadIfNeeded does not pick that item again at once.
            if (needSaveAdItem != null && !TextUtils.isEmpty(adItem.localMaterialPath)) {
                needSaveAdItem.localMaterialPath = adItem.localMaterialPath;
                PreferenceUtils.putString(configSpKey, HomePageAdManager.toJsonString(adList));

                //进行下一个广告素材的下载
                HomePageAdManager.startDownloadIfNeeded(adList);
            } else if (needSaveAdItem != null) {
                int index = adList.indexOf(needSaveAdItem);
                HomePageAdManager.startDownloadIfNeeded(adList.subList(index + 1, adList.size()));
            }
        }
    }

    /**
     * Sorts the given list in place, so adList itself is reordered on each call.
     */
    private static AdItem pickAd(List<AdItem> adList) {
        if (adList != null && adList.size() > 0) {
            // 查询时间，如果是新的一天要清空点击跳过次数
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Counts are reset in memory only; they reach preferences on the next record call.
            if (getLastShowTime() == 0 || daysBetween(getLastShowTime(), currentTime) >= 1) {
                for (int i = 0; i < adList.size(); i++) {
                    AdItem adItem = adList.get(i);
                    adItem.clickTimes = 0;
                    adItem.skipTimes = 0;
                }
            }

            //再按照优先级排序从小到大
            for (int i = 0; i < adList.size() - 1; i++) {
                // Bubble sort by mPriority, ascending: lower numbers come first, and ads with
                // equal priority keep their order. For example, priorities 3,1,2 become 1,2,3.
                for (int j = 0; j < adList.size() - 1 - i; j++) {
                    if (adList.get(j).mPriority > adList.get(j + 1).mPriority) {
                        AdItem adItem = adList.get(j);
                        adList.set(j, adList.get(j + 1));
                        adList.set(j + 1, adItem);
                    }
                }
            }

            //排序后取出可以展示的
            for (AdItem adItem : adList) {
                // The first ad that passes isAdValid wins; null if none does.
                if (isAdValid(adItem)) {
                    return adItem;
                }
            }
        }
        return null;
    }

    /**
     * 判断一个广告是否可以打开
     * @param adItem 一个广告对象
     */
    private static boolean isAdValid(AdItem adItem) {
        if (adItem == null) {
            return false;
        }
        // Order of checks: a positive countdown, click and skip limits (0 means no limit), an
        // existing local file, a URL, the new-user waiting period, the daily caps and finally the
        // time window.
        if (adItem.reverseTime <= 0) {
            return false;
        }
        if (adItem.maxClickTimes != 0 && adItem.clickTimes >= adItem.maxClickTimes) {
            return false;
        }
        if (adItem.maxSkipTimes != 0 && adItem.skipTimes >= adItem.maxSkipTimes) {
            return false;
        }

        if (TextUtils.isEmpty(adItem.localMaterialPath) || !CommentFileUtils.isFileExists(adItem.localMaterialPath)) {
            return false;
        }

        if (TextUtils.isEmpty(adItem.materialUrl)) {
            return false;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis();

        // For example, showDayForNewUser 3 hides the ad until daysBetween counts three day
        // boundaries after newUserTime.
        if (daysBetween(newUserTime, currentTime) < adItem.showDayForNewUser) {
            return false;
        }

        //今天已展示的次数
        int showTimesToday = 0;
        String showTimesStr = adItem.showTimes;
        long showTimeLong;
        if (!TextUtils.isEmpty(showTimesStr)) {
            String[] showTimeArray = showTimesStr.split(",");
            if (showTimeArray != null && showTimeArray.length > 0) {
                // Counts back from the newest entry and stops at the first one from an earlier
                // day; "t1,t2,t3" with only t2 and t3 today gives 2. Entries that are not numbers
                // are skipped.
                for (int index = showTimeArray.length - 1; index >= 0; index --) {
                    try {
                        showTimeLong = Long.parseLong(showTimeArray[index]);
                        if (daysBetween(showTimeLong, currentTime) < 1) {
                            showTimesToday ++;
                        } else {
                            //只看今天展示的次数
                            break;
                        }
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        // Fails on either cap: all shows today against getTotalShowTimes, or this ad's shows today
        // against maxDailyShowTimes. With the total still at its default 0, no ad passes, and a
        // maxDailyShowTimes of 0 also blocks the ad. The window below uses seconds times 1000 with
        // both ends exclusive.
        if (getTodayShownTime() >= getTotalShowTimes()
                || showTimesToday >= adItem.maxDailyShowTimes) {
            return false;
        }

        //是否在投放的时间段内
        return currentTime > adItem.mStartTime * 1000
                && currentTime < adItem.expireTime * 1000;
    }

    /**
     * 找到第一个需要下载素材的广告并开始下载
     */
    private static void startDownloadIfNeeded(List<AdItem> adList) {
        boolean needDownload = false;
        if (adList != null && adList.size() > 0) {
            for (AdItem adItem : adList) {
                // Needs a URL and an MD5 but no local path; an ad without an MD5 is never
                // downloaded and so never passes isAdValid.
                if (!TextUtils.isEmpty(adItem.materialUrl) && !TextUtils.isEmpty(adItem.materialMd5) && TextUtils.isEmpty(adItem.localMaterialPath)) {
                    needDownload = true;
                    downloadMaterial(adItem);
                    break;
                }
            }
        }
        // Clears the flag when nothing is left, which also ends a chain started from
        // onPostExecute.
        if (needDownload) {
            downloading = true;
        } else {
            downloading = false;
        }

    }

    /**
     * 删除用不到的本地文件
     */
    private static void deleteLocalFiles(List<AdItem> shouldDeleteAds) {
        if (shouldDeleteAds != null && shouldDeleteAds.size() > 0) {
            for (AdItem adItem : shouldDeleteAds) {
                // Only the local copies are deleted; the ads themselves were already left out of
                // shouldKeepAds.
                if (!TextUtils.isEmpty(adItem.localMaterialPath) && CommentFileUtils.isFileExists(adItem.localMaterialPath)) {
                    CommentFileUtils.deleteFile(adItem.localMaterialPath);
                }
            }
        }
    }

    /**
     * 用新广告的配置更新本地同id的广告
     */
    private static AdItem mergeAd(List<AdItem> localAds, AdItem newAd) {
        // Some fields are replaced only when the old value is set (not 0 or null). For example, an
        // old mPriority of 0 stays 0 even if newAd sends 5.
        AdItem copyOldItem = null;
        if (localAds != null && localAds.size() > 0 && newAd != null) {
            for (AdItem oldItem : localAds) {
                if (oldItem != null && oldItem.id != null && oldItem.id.equals(newAd.id)) {
                    if (oldItem.materialType != 0 && oldItem.materialType != newAd.materialType) {//1:图片 2:视频
                        oldItem.materialType = newAd.materialType;
                    }
                    // A changed URL drops the local path so that startDownloadIfNeeded fetches the
                    // new material; the old file is not deleted here.
                    if (oldItem.materialUrl != null && !oldItem.materialUrl.equals(newAd.materialUrl)) {
                        oldItem.materialUrl = newAd.materialUrl;
                        oldItem.localMaterialPath = null;
                    }
                    if (oldItem.mScheme != null && !oldItem.mScheme.equals(newAd.mScheme)) {
                        oldItem.mScheme = newAd.mScheme;
                    }
                    if (oldItem.jumpBtnShow != newAd.jumpBtnShow) {
                        oldItem.jumpBtnShow = newAd.jumpBtnShow;
                    }
                    if (oldItem.reverseTime != newAd.reverseTime) {
                        oldItem.reverseTime = newAd.reverseTime;
                    }
                    if (oldItem.maxDailyShowTimes != newAd.maxDailyShowTimes) {//一天内最大投放次数
                        oldItem.maxDailyShowTimes = newAd.maxDailyShowTimes;
                    }
                    if (oldItem.mStartTime != newAd.mStartTime) {//上线时间用于判断是否上线
                        oldItem.mStartTime = newAd.mStartTime;
                    }
                    if (oldItem.expireTime != newAd.expireTime) {//到期时间用来判断是否下线
                        oldItem.expireTime = newAd.expireTime;
                    }
                    if (oldItem.showDayForNewUser != newAd.showDayForNewUser) {//新用户，多少天内不显示
                        oldItem.showDayForNewUser = newAd.showDayForNewUser;
                    }
                    if (oldItem.materialMd5 != null && !oldItem.materialMd5.equals(newAd.materialMd5)) {//素材md5
                        oldItem.materialMd5 = newAd.materialMd5;
                    }
                    if (oldItem.mPriority != 0 && oldItem.mPriority != newAd.mPriority) {//优先级
                        oldItem.mPriority = newAd.mPriority;//优先级
                    }
                    if (oldItem.maxClickTimes != newAd.maxClickTimes) {//最大点击数
                        oldItem.maxClickTimes = newAd.maxClickTimes;
                    }
                    if (oldItem.maxSkipTimes != newAd.maxSkipTimes) {
                        oldItem.maxSkipTimes = newAd.maxSkipTimes;
                    }
                    // The loop does not stop at a match, so every local ad with this id is updated
                    // and the last one is returned.
                    copyOldItem = oldItem;
                }
            }
        }

        return copyOldItem;
    }

    private static AdItem findSameAd(List<AdItem> localAds, AdItem newAd) {
        if (localAds != null && localAds.size() > 0 && newAd != null) {
            for (AdItem adItem : localAds) {
                // Returns the first local ad with the same id; a null id on either side never
                // matches.
                if (adItem != null && adItem.id != null && adItem.id.equals(newAd.id)) {
                    return adItem;
                }
            }
        }

        return null;
    }

    /**
     * One ad: server fields parsed from the splash list, plus local state (localMaterialPath,
     * clickTimes, skipTimes, showTimes) kept in the stored JSON.
     */
    static class AdItem {
        int materialType;//广告素材类型
        String id;//广告id
        String materialUrl;//素材url
        String materialMd5;//素材md5
        /**
         * Path of the checked copy; null or empty until the download passes.
         */
        String localMaterialPath;
        /**
         * Seconds, like expireTime; isAdValid multiplies both by 1000.
         */
        long mStartTime;//上线时间
        String mTag;
        long expireTime;//下线时间
        /**
         * Must be above 0 for isAdValid to accept the ad; getReverseTime exposes it.
         */
        int reverseTime;
        String mScheme;//点击跳转scheme
        boolean jumpBtnShow;//是否显示跳过按钮
        int maxDailyShowTimes;//一天最多投放次数
        int clickTimes;//点击计数
        int skipTimes;//跳过计数
        int maxClickTimes;// 最多点击计数
        int maxSkipTimes;//最多跳过计数
        int showDayForNewUser;//新用户满多少天后才展示
        int mPriority;//广告的优先级
        String showTimes;//广告展示的时间
    }

    /**
     * Returns null for an empty string or malformed JSON, and an element that is not an object
     * throws too, so one bad element discards the whole list. Missing keys leave Java defaults, so
     * a missing priority counts as 0 and sorts first.
     */
    private static List<AdItem> parseAdList(String adListJsonArray) {
        if (TextUtils.isEmpty(adListJsonArray)) {
            return null;
        }

        // A CopyOnWriteArrayList iterates over a snapshot, so adList can be changed while it is
        // being iterated without an exception.
        List<AdItem> list = new CopyOnWriteArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(adListJsonArray);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        AdItem adItem = new AdItem();
                        if (jsonObject.has(materialTypeKey)) {
                            adItem.materialType = jsonObject.optInt(materialTypeKey);
                        }
                        if (jsonObject.has(materialUrlKey)) {
                            adItem.materialUrl = jsonObject.optString(materialUrlKey);
                        }
                        if (jsonObject.has(SCHEME)) {
                            adItem.mScheme = jsonObject.optString(SCHEME);
                        }
                        if (jsonObject.has(jumpBtnShowKey)) {
                            // Only the number 1 turns the skip button on.
                            adItem.jumpBtnShow = jsonObject.optInt(jumpBtnShowKey) == 1;
                        }
                        if (jsonObject.has(reverseTimeKey)) {
                            adItem.reverseTime = jsonObject.optInt(reverseTimeKey);
                        }

                        if (jsonObject.has(maxDailyShowTimesKey)) {
                            adItem.maxDailyShowTimes = jsonObject.optInt(maxDailyShowTimesKey);
                        }
                        if (jsonObject.has(onlineTimeKey)) {
                            adItem.mStartTime = jsonObject.optLong(onlineTimeKey, 0);
                        }
                        if (jsonObject.has(expireTimeKey)) {
                            adItem.expireTime = jsonObject.optLong(expireTimeKey, 0);
                        }
                        if (jsonObject.has(tagKey)) {
                            adItem.mTag = jsonObject.optString(tagKey);
                        }
                        if (jsonObject.has(showDayForNewUserKey)) {
                            adItem.showDayForNewUser = jsonObject.optInt(showDayForNewUserKey);
                        }
                        if (jsonObject.has(idKey)) {
                            adItem.id = jsonObject.optString(idKey);
                        }
                        if (jsonObject.has(materialMd5Key)) {
                            adItem.materialMd5 = jsonObject.optString(materialMd5Key);
                        }
                        if (jsonObject.has(showTimeKey)) {
                            adItem.showTimes = jsonObject.optString(showTimeKey);
                        }
                        if (jsonObject.has(localMaterialPathKey)) {
                            adItem.localMaterialPath = jsonObject.optString(localMaterialPathKey);
                        }
                        if (jsonObject.has(PRIORITY)) {
                            adItem.mPriority = jsonObject.optInt(PRIORITY);
                        }
                        if (jsonObject.has(maxClickTimesKey)) {
                            adItem.maxClickTimes = jsonObject.optInt(maxClickTimesKey);
                        }
                        if (jsonObject.has(maxSkipTimesKey)) {
                            adItem.maxSkipTimes = jsonObject.optInt(maxSkipTimesKey);
                        }
                        if (jsonObject.has(clickTimesKey)) {
                            adItem.clickTimes = jsonObject.optInt(clickTimesKey);
                        }
                        if (jsonObject.has(skipTimesKey)) {
                            adItem.skipTimes = jsonObject.optInt(skipTimesKey);
                        }
                        list.add(adItem);
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    private static String toJsonString(List<AdItem> adItemList) {
        // An empty list is stored as "", which loadConfig treats as no list.
        if (adItemList == null || adItemList.size() == 0) {
            return "";
        }
        String result = "";
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (AdItem adItem : adItemList) {
            jsonObject = toJsonObject(adItem);
            // Ads whose JSON could not be built are left out of the array.
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        if (jsonArray.length() > 0) {
            result = jsonArray.toString();
        }
        return result;
    }

    private static String materialTypeKey = "material_type";
    private static String materialUrlKey = "material_url";
    private static String SCHEME = "scheme";
    private static String jumpBtnShowKey = "jump_btn_show";
    private static String reverseTimeKey = "reverse_time";
    private static String maxDailyShowTimesKey = "max_daily_show_times";
    private static String onlineTimeKey = "online_time";
    private static String expireTimeKey = "expire_time";
    private static String tagKey = "tag";
    private static String showDayForNewUserKey = "show_day_for_new_user";
    private static String idKey = "id";
    private static String materialMd5Key = "material_md5";
    /**
     * The last four keys hold local state and are camel case, unlike the server keys.
     */
    private static String showTimeKey = "showTime";
    private static String localMaterialPathKey = "localMaterialPath";
    private static String PRIORITY = "priority";
    private static String maxClickTimesKey = "max_click_times";
    private static String maxSkipTimesKey = "max_skip_times";
    private static String clickTimesKey = "clickTimes";
    private static String skipTimesKey = "skipTimes";
    private static JSONObject toJsonObject(AdItem adItem) {
        if (adItem == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(materialTypeKey, adItem.materialType);//1:图片 2:视频
            jsonObject.put(materialUrlKey, adItem.materialUrl);
            jsonObject.put(SCHEME, adItem.mScheme);
            jsonObject.put(jumpBtnShowKey, adItem.jumpBtnShow ? 1 : 0);
            jsonObject.put(reverseTimeKey, adItem.reverseTime);
            jsonObject.put(maxDailyShowTimesKey, adItem.maxDailyShowTimes);//一天内最大投放次数
            jsonObject.put(onlineTimeKey, adItem.mStartTime);//上线时间用于判断是否上线
            jsonObject.put(expireTimeKey, adItem.expireTime);//到期时间用来判断是否下线
            jsonObject.put(tagKey, adItem.mTag);
            jsonObject.put(showDayForNewUserKey, adItem.showDayForNewUser);
            jsonObject.put(idKey, adItem.id);//广告id
            jsonObject.put(materialMd5Key, adItem.materialMd5);
            jsonObject.put(PRIORITY, adItem.mPriority);//优先级
            jsonObject.put(maxClickTimesKey, adItem.maxClickTimes);
            jsonObject.put(maxSkipTimesKey, adItem.maxSkipTimes);
            jsonObject.put(showTimeKey, adItem.showTimes);
            jsonObject.put(localMaterialPathKey, adItem.localMaterialPath);
            jsonObject.put(clickTimesKey, adItem.clickTimes);//点击计数
            jsonObject.put(skipTimesKey, adItem.skipTimes);
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Counts calendar-day boundaries between two millisecond times. Whole 24-hour spans are
     * counted first, then one more if stepping bdate back by those days plus one lands on smdate's
     * day of month. For example, 10:00 one day to 09:00 the next gives 0 whole days; one day back
     * is 09:00 on the first day, the same day of month, so the result is 1. From 10:00 to 11:00
     * the same day gives 0.
     */
    private static int daysBetween(long smdate, long bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(smdate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bdate);
        // Integer division truncates, so 47 hours counts as 1 whole day.
        int longDay = (int) ((bdate - smdate)/(24 * 60 * 60 * 1000));
        calendar.add(Calendar.DAY_OF_MONTH,  -longDay);
        calendar.add(Calendar.DAY_OF_MONTH,  -1);
        if (cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            return longDay + 1;
        }
        return longDay;
    }
}
