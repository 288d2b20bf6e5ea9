/*
 * Builds a batch of package query items and fills each one from the local database before use.
 * Both constructors read the app-info and main-package maps from PmsDatabase once per batch. They
 * run applyAppInfo on each valid item, then add it to an insertion-ordered set keyed by package
 * name and category. applyAppInfo is protected so subclasses can extend it. Because it is called
 * from the constructor, an override runs before the subclass constructor body.
 */
package com.baidu.swan.pms.query;

import android.text.TextUtils;

import com.baidu.swan.pms.database.PmsDatabase;
import com.baidu.swan.pms.callback.PmsCallback;
import com.baidu.swan.pms.model.PMSAppInfo;
import com.baidu.swan.pms.model.PMSMainPackage;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 描述一组包的查询请求
 */
public class PmsQueryBatch extends PmsBaseItem {

    /**
     * Stays null when the constructor gets a null or empty input. Otherwise it holds items in
     * input order, dropping later items whose package name and category match an earlier one.
     */
    private Set<PmsQueryItem> queryItems;

    public PmsQueryBatch(Collection<String> queryNames) {
        this(queryNames, null);
    }

    public PmsQueryBatch(Collection<String> queryNames, PmsCallback callback) {
        super(-1);
        // A null or empty collection returns early, leaving queryItems null rather than empty.
        if (queryNames == null || queryNames.isEmpty()) return;
        queryItems = new LinkedHashSet<>();

        Map<String, PMSAppInfo> appInfoMap = PmsDatabase.getInstance().getAppInfoMap();
        Map<String, PMSMainPackage> packageInfoMap = PmsDatabase.getInstance().getPackageInfoMap();

        for (String packageName : queryNames) {
            // Null or empty names are skipped; each remaining name starts with category -1,
            // version 0 and timestamp 0.
            if (TextUtils.isEmpty(packageName)) continue;

            PmsQueryItem queryItem = new PmsQueryItem(packageName);
            // applyAppInfo must run before add, since it may change the category, which feeds
            // hashCode. Changing it after insertion would leave the item in the wrong hash bucket.
            applyAppInfo(appInfoMap, packageInfoMap, queryItem, callback);

            queryItems.add(queryItem);
        }
    }

    public PmsQueryBatch(List<? extends PmsQueryItem> items, PmsCallback callback) {
        super(-1);
        if (items == null || items.isEmpty()) return;
        queryItems = new LinkedHashSet<>();

        Map<String, PMSAppInfo> appInfoMap = PmsDatabase.getInstance().getAppInfoMap();
        Map<String, PMSMainPackage> packageInfoMap = PmsDatabase.getInstance().getPackageInfoMap();
        for (PmsQueryItem item : items) {
            // Caller-built items are used as given, so their fields are updated in place and the
            // caller's own objects end up in the set.
            if (item == null || TextUtils.isEmpty(item.getPackageName())) continue;

            applyAppInfo(appInfoMap, packageInfoMap, item, callback);
            queryItems.add(item);
        }
    }

    protected void applyAppInfo(Map<String, PMSAppInfo> appInfoMap,
                                Map<String, PMSMainPackage> packageInfoMap,
                                PmsQueryItem queryItem,
                                PmsCallback callback) {
        // A package with no app-info record leaves the item unchanged.
        if (!appInfoMap.containsKey(queryItem.getPackageName())) return;

        PMSAppInfo appInfo = appInfoMap.get(queryItem.getPackageName());
        if (appInfo == null) return;
        // A category the caller set explicitly is kept; only -1 is replaced by the stored app
        // category.
        if (queryItem.getCategory() == -1) {
            queryItem.setCategory(appInfo.appCategory);
        }
        // Version choice, with a stored main package at version 12: no callback gives 12. A
        // callback whose isUpdatable returns false, with appInfo.versionCode 5, gives 0. With
        // appInfo.versionCode 0 the callback is not consulted and 12 is used.
        if (!packageInfoMap.containsKey(queryItem.getPackageName())) {
            queryItem.setVersionCode(0);
        } else if (callback != null
                && appInfo.versionCode != 0
                && !callback.isUpdatable(queryItem.getPackageName())) {
            queryItem.setVersionCode(0);
        } else {
            PMSMainPackage mainPackage = packageInfoMap.get(queryItem.getPackageName());
            if (mainPackage != null) {
                queryItem.setVersionCode(mainPackage.versionCode);
            } else {
                queryItem.setVersionCode(0);
            }
        }
        // The timestamp is copied from the app info's update time whichever version branch ran.
        queryItem.setTimestamp(appInfo.updateTime);
    }

    public Set<PmsQueryItem> getQueryItems() {
        return queryItems;
    }

    /**
     * Identity is package name plus category; version code and timestamp are not part of equals or
     * hashCode.
     */
    public static class PmsQueryItem {

        private String packageName;

        private int category = -1;
        private int versionCode = 0;
        private long timestamp = 0L;

        public PmsQueryItem(String packageName, int category) {
            this.packageName = packageName;
            this.category = category;
        }

        public PmsQueryItem(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public int getCategory() {
            return category;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Setters are package-private, so only classes in this package, such as the batch, can
         * fill these values.
         */
        void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        void setCategory(int category) {
            this.category = category;
        }

        @Override
        public int hashCode() {
            return Objects.hash(packageName, category);
        }

        @Override
        public boolean equals(Object obj) {
            // super.equals is Object identity, so the same instance matches before any field
            // comparison. TextUtils.equals treats two null names as equal.
            if (super.equals(obj)) {
                return true;
            }
            if (obj instanceof PmsQueryItem) {
                PmsQueryItem other = (PmsQueryItem) obj;
                return TextUtils.equals(other.getPackageName(), packageName)
                        && other.getCategory() == category;
            }

            return false;
        }
    }
}
