// Stand-in for the mini-app package manager's store (com.baidu.swan.pms, not served): the app and
// package records on the device. No package server exists here, so nothing is ever stored and
// every lookup comes from the empty store.
package com.baidu.swan.pms.database;

import android.text.TextUtils;

import com.baidu.swan.pms.model.PMSAppInfo;
import com.baidu.swan.pms.model.PMSMainPackage;
import com.baidu.swan.pms.model.PMSSubPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PmsDatabase {
    private static final PmsDatabase INSTANCE = new PmsDatabase();

    private final Map<String, PMSAppInfo> appInfos = new HashMap<>();
    private final Map<String, PMSMainPackage> mainPackages = new HashMap<>();
    private final List<PMSSubPackage> subPackages = new ArrayList<>();

    public static PmsDatabase getInstance() {
        return INSTANCE;
    }

    /** The app records by app id, as a copy. */
    public synchronized Map<String, PMSAppInfo> getAppInfoMap() {
        return new HashMap<>(appInfos);
    }

    /** The main package records by app id, as a copy. */
    public synchronized Map<String, PMSMainPackage> getPackageInfoMap() {
        return new HashMap<>(mainPackages);
    }

    /** The version of the app's stored main package, or -1 when none is stored. */
    public synchronized int getLatestVersion(String appId) {
        PMSMainPackage mainPackage = mainPackages.get(appId);
        return mainPackage == null ? -1 : mainPackage.versionCode;
    }

    /** The stored sub-packages of the app at version. */
    public synchronized List<PMSSubPackage> getSubPackages(String appId, int version) {
        List<PMSSubPackage> result = new ArrayList<>();
        for (PMSSubPackage subPackage : subPackages) {
            if (TextUtils.equals(subPackage.appId, appId) && subPackage.versionCode == version) {
                result.add(subPackage);
            }
        }
        return result;
    }
}
