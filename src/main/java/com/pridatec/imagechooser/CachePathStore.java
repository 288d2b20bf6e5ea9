/*
 * Maps original image paths to thumbnail cache files and rebuilds a cache file name from a path to
 * check whether a thumbnail exists on disk. BitmapLoader.decodeThumbnail records each file it
 * writes through putCachePath. getCachedPath does not read that map; it depends only on the shared
 * naming rule and the file's presence on disk.
 */
package com.pridatec.imagechooser;

import androidx.collection.ArrayMap;

import com.pridatec.support.CommentFileUtils;

import java.io.File;

/**
 * 维护原图和缓存之间的关联关系
 */
public class CachePathStore {
    private ArrayMap<String, String> pathMap = new ArrayMap<String, String>();
    private static CachePathStore instance = null;

    private CachePathStore(){
    }

    /**
     * The single store is created on first call and kept for the life of the process.
     */
    public static CachePathStore getInstance(){
        if (instance == null){
            instance = new CachePathStore();
        }
        return instance;
    }

    public void putCachePath(String path, String cache) {
        pathMap.put(path, cache);
    }

    /**
     * 获取原图路径对应的文件，当原图对就的缩略图不存在的时候返回null
     * @param   path    原图路径
     * @return  返回缩略图路径
     */
    public String getCachedPath(String path) {
        File file = CommentFileUtils.getCacheDir();
        if (file == null) {
            // 缓存目录不可用
            return null;
        }
        String cacheDir = file.getAbsolutePath();
        // Must build the same name as BitmapLoader.decodeThumbnail: last segment cut at its first
        // dot, and the hex hash of the whole path.
        String[] shortName = path.split("/");
        if (shortName != null && shortName.length > 0){
            String[] fileshortName = shortName[shortName.length - 1].split("\\.");
            if (fileshortName != null && fileshortName.length > 0){
                String cacheFilePath = cacheDir + File.separator
                        + fileshortName[0] + "_" + Integer.toHexString(path.hashCode());
                // 判断将要返回的缩略图文件是否存在
                if(new File(cacheFilePath).exists()){
                    return cacheFilePath;
                }
                return null;
            }
            return null;
        }
        return null;

    }
}
