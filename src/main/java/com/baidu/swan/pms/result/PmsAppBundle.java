/*
 * Public-field holder for one app's result: its app info, main package, sub-packages, extra data
 * and signature. There is no logic, and any field left unassigned is null.
 */
package com.baidu.swan.pms.result;

import com.baidu.swan.pms.model.PMSAppInfo;
import com.baidu.swan.pms.model.PMSMainPackage;
import com.baidu.swan.pms.model.PMSPackageExtra;
import com.baidu.swan.pms.model.PMSSignature;
import com.baidu.swan.pms.model.PMSSubPackage;

import java.util.List;

/**
 * 描述 App 实体的返回结果
 */
public class PmsAppBundle {

    public PMSAppInfo appInfo;

    public PMSMainPackage mainPackage;

    public List<PMSSubPackage> subPackages;

    public PMSPackageExtra pkgExtra;

    public PMSSignature pkgSignature;
}
