package com.baidu.swan.pms.result;

import com.baidu.swan.pms.model.PMSSubPackage;

import java.util.List;

/**
 * 描述 分包列表 的 返回结果
 */
public class PmsPackageList {

    /**
     * Sub-package list of the result. Null until assigned.
     */
    public List<PMSSubPackage> subPackages;
}
