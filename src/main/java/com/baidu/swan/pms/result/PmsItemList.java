/*
 * Holds a list of package items returned by PMS. Each item bundles a package name, main package,
 * sub-packages, app info, update flag, error code and category as public fields.
 */
package com.baidu.swan.pms.result;

import com.baidu.swan.pms.model.PMSAppInfo;
import com.baidu.swan.pms.model.PMSMainPackage;
import com.baidu.swan.pms.model.PMSSubPackage;

import java.util.List;

/**
 * 描述 PMS 返回的包条目列表
 */
public class PmsItemList {

    public List<PmsItem> items;

    public static class PmsItem {
        public String pkgName;

        public PMSMainPackage mainPackage;

        public List<PMSSubPackage> subPackages;

        public PMSAppInfo appInfo;

        public boolean needsUpdate;

        public int errorCode;
        
        public int category;

        /**
         * Besides identity, two items are equal only when this item's main package is non-null and
         * equals the other's. Name, app info and other fields are ignored, so an item without a
         * main package equals only itself.
         */
        @Override
        public boolean equals(Object obj) {
            if (super.equals(obj)) {
                return true;
            }

            if (obj == null) return false;
            if (mainPackage == null) return false;

            if (obj instanceof PmsItem) {
                PmsItem result = (PmsItem) obj;
                return mainPackage.equals(result.mainPackage);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Follows equals: identity hash without a main package, otherwise the main package's
            // hash, so items behave consistently in hash sets.
            if (mainPackage == null) return super.hashCode();
            return mainPackage.hashCode();
        }

        @Override
        public String toString() {
            // A null main package or app info is left out, while the name is appended even when
            // null.
            StringBuilder out = new StringBuilder();
            out.append("PMS Item: ").append(pkgName);
            if (mainPackage != null) {
                out.append(",pkgMain=").append(mainPackage);
            }
            if (appInfo != null) {
                out.append(",appInfo=").append(appInfo);
            }
            return out.toString();
        }
    }
}
