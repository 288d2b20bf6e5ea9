/*
 * Device checks that match a short list of phone brand and model codes, and that compare dotted
 * version strings numerically part by part.
 */
package com.baidu.drama.infrastructure.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * 设备相关的工具类
 */

public class DeviceVersionUtils {

    //判断是否为华为手机的特殊型号
    public static boolean isSpecialHuaweiModel(){
        String model = Build.MODEL;
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand)){
            return false;
        }
        // Brand and model compare ignoring case, and an empty brand or model gives false.
        if(!"HUAWEI".equalsIgnoreCase(brand)){
            return false;
        }else{
            return ("RLI-AN00".equalsIgnoreCase(model) ||
                    "RLI-N29".equalsIgnoreCase(model)||
                    "TAH-AN00".equalsIgnoreCase(model)||
                    "TAH-N29".equalsIgnoreCase(model));
        }
    }

    /**
     * 比较两个版本号的大小
     *
     * @param version1
     * @param version2
     * @return version1 > version2, 返回1；version1 = version2，返回0；version1 < version2，返回-1
     */
    public static int compareVersions(String version1, String version2) {

        // Neither argument may be null, and every part must parse as a long, or
        // NumberFormatException is thrown.
        if (version1.equals(version2)) {
            return 0;
        }

        // Dots and underscores both split parts, so "1_2" equals "1.2"; parts compare as numbers,
        // so "1.10" is greater than "1.9".
        String[] version1Array = version1.split("[._]");
        String[] version2Array = version2.split("[._]");

        long diff = 0;

        int minLen = Math.min(version1Array.length, version2Array.length);
        int i = 0;
        for ( ;i < minLen; i++) {
            diff = Long.parseLong(version1Array[i]) - Long.parseLong(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff != 0) {
            return  diff > 0 ? 1 : -1;
        }

        // Reached only when all shared parts are equal; extra trailing parts count only when
        // non-zero, so "1.2.0" equals "1.2" and "1.2.1" is greater.
        for (int j = i; j < version1Array.length; j++) {
            if (Long.parseLong(version1Array[j]) > 0) {
                return 1;
            }
        }

        for (int j = i; j < version2Array.length; j++) {
            if (Long.parseLong(version2Array[j]) > 0) {
                return -1;
            }
        }

        return 0;
    }

}
