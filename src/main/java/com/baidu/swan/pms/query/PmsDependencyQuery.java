/*
 * Extends the package batch query so that dependency items also carry the sub-packages stored
 * locally. Each item first gets the base version, category and timestamp fill. Then, if it asks
 * for names and has no sub-item list yet, the latest locally stored version of its package is
 * looked up and that version's sub-packages are turned into PmsDependency entries. All of this
 * happens inside applyAppInfo, which the base constructor calls for every item.
 */
package com.baidu.swan.pms.query;

import com.baidu.swan.pms.database.PmsDatabase;
import com.baidu.swan.pms.callback.PmsCallback;
import com.baidu.swan.pms.model.PMSAppInfo;
import com.baidu.swan.pms.model.PMSMainPackage;
import com.baidu.swan.pms.model.PMSSubPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述一组包的查询请求，并补充各包本地已有的分包信息
 */
public class PmsDependencyQuery extends PmsQueryBatch {

    public PmsDependencyQuery(List<PmsDependencyQueryItem> items, PmsCallback callback) {
        super(items, callback);
    }

    @Override
    protected void applyAppInfo(Map<String, PMSAppInfo> appInfoMap,
                                Map<String, PMSMainPackage> packageInfoMap,
                                PmsQueryItem queryItem,
                                PmsCallback callback) {
        // The base fill runs first and for every item, so version and timestamp are set even when
        // the dependency step below returns early.
        super.applyAppInfo(appInfoMap, packageInfoMap, queryItem, callback);

        if (!(queryItem instanceof PmsDependencyQueryItem)) return;

        PmsDependencyQueryItem pmsDependencyQueryItem = (PmsDependencyQueryItem) queryItem;

        // Only a non-null names array triggers loading, and its contents are not read here. An
        // existing sub-item list is left as is, so a caller-supplied list is never overwritten.
        if (pmsDependencyQueryItem.getNames() == null
                || pmsDependencyQueryItem.getSubItems() != null) return;

        int version = PmsDatabase.getInstance().getLatestVersion(pmsDependencyQueryItem.getPackageName());
        // A negative latest version means there is no usable local record, and subItems stays
        // null.
        if (version < 0) return;

        List<PMSSubPackage> subPackages = PmsDatabase.getInstance()
                .getSubPackages(pmsDependencyQueryItem.getPackageName(), version);

        // A null or empty sub-package list yields an empty list, so subItems becomes non-null once
        // a version was found.
        List<PmsDependency> items = PmsDependency.fromPackageInfos(subPackages);

        pmsDependencyQueryItem.setSubItems(items);
    }

    /**
     * Query item that can request dependency data: names acts as the request flag and subItems
     * receives the result.
     */
    public static class PmsDependencyQueryItem extends PmsQueryItem {

        private String[] names;
        private List<PmsDependency> subItems;

        public PmsDependencyQueryItem(String packageName) {
            super(packageName);
        }

        public String[] getNames() {
            return names;
        }

        public void setNames(String[] names) {
            this.names = names;
        }

        public List<PmsDependency> getSubItems() {
            return subItems;
        }

        public void setSubItems(List<PmsDependency> subItems) {
            this.subItems = subItems;
        }
    }

    public static class PmsDependency {
        private final String name;
        private String mType;
        /**
         * Stays 0 unless set, as fromPackageInfos does from the sub-package version code.
         */
        private int mVersion = 0;

        public PmsDependency(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public int getVersion() {
            return mVersion;
        }

        public void setVersion(int version) {
            this.mVersion = version;
        }

        public static List<PmsDependency> fromPackageInfos(List<PMSSubPackage> packageInfos) {
            List<PmsDependency> result = new ArrayList<>();
            // Always returns a new list, empty for null or empty input, and skips null entries.
            if (packageInfos == null
                    || packageInfos.isEmpty()) return result;

            for (PMSSubPackage packageInfo : packageInfos) {
                if (packageInfo == null) continue;

                PmsDependency pmsDependency = new PmsDependency(packageInfo.pkgName);
                // Maps the independent flag to "independent", otherwise "normal". For example, an
                // independent sub-package pkg at version 3 becomes (pkg, independent, 3).
                pmsDependency.setType(packageInfo.isIndependent ? "independent" : "normal");
                pmsDependency.setVersion(packageInfo.versionCode);

                result.add(pmsDependency);
            }
            return result;
        }
    }
}
