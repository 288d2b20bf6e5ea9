/*
 * Holds the picked images in static, process-wide state: an ordered list of original paths, a map
 * from each path to its cache path, and a separately set list of image items. addPath ignores null
 * and duplicate paths and keeps the list and map in step. removePath and clearAll drop entries
 * from both, and clearAll also empties the items. showMaxDialog builds a limit message from string
 * resources and shows it in a dialog.
 */
package com.pridatec.imagechooser;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.baidu.mv.drama.R;

import java.util.ArrayList;

/**
 * 已经选择好的图片存放类
 */
public class SelectedImages {
    /**
     * Keeps paths in the order they were added. getPaths returns this list itself, so callers'
     * edits change the selection.
     */
    private static ArrayList<String> paths = new ArrayList<String>();
    private static ArrayMap<String, String> pathMap = new ArrayMap<String, String>();
    private static ArrayList<ImageGroup.ImageItem> items = new ArrayList<ImageGroup.ImageItem>();
    public static int maxCount = 9;

    /**
     * 获得图片的路径列表
     *
     * @return all files path
     */
    public static ArrayList<String> getPaths() {
        return paths;
    }

    /**
     * 获得图片的个数
     *
     * @return 图片的个数
     */
    public static int getCount() {
        return paths.size();
    }

    /**
     * 添加图片到列表
     *
     * @param path 添加图片的路径
     * @param cache 添加图片的缓存路径
     */
    public static void addPath(String path, String cache) {
        if (path == null) {
            return;
        }
        if (!paths.contains(path)) {
            paths.add(path);
            // The cache path is stored as given and may be null.
            pathMap.put(path, cache);
        }
    }

    /**
     * 删除路径
     *
     * @param path 路径
     */
    public static void removePath(String path) {
        paths.remove(path);
        pathMap.remove(path);
    }

    /**
     * 清除所有已选中图片
     */
    public static void clearAll() {
        paths.clear();
        pathMap.clear();
        items.clear();
    }

    /**
     * 判断一个图片是否已经选取
     *
     * @param path 路径
     * @return 判断是否存在
     */
    public static boolean containsPath(String path) {
        return paths.contains(path);
    }

    /**
     * 显示最大图片数限制对话框
     *
     * @param mContext 上下文
     * @param uint      最大可选数量，为0时显示9
     */
    @SuppressLint("StringFormatInvalid")
    public static void showMaxDialog(Context mContext, int uint) {
        String title = "";
        // A limit of 0 fills the message with 9. Any other value is passed as the format argument
        // to the same string resource.
        if (uint == 0) {
            title = String.format(mContext.getResources().getString(R.string.image_chooser_max), "9");
        } else {
            title = mContext.getResources().getString(R.string.image_chooser_max, uint + "");
        }
        String acceptText = mContext.getResources().getString(R.string.image_chooser_Iknow);
        ImageSelectDialog mSelectDialog = new ImageSelectDialog(mContext, title, acceptText, "cancel");
        mSelectDialog.show();
    }

    public static ArrayList<ImageGroup.ImageItem> getItems() {
        return  items;
    }

    /**
     * 设置已选中的图片项
     * @param items 图片项列表
     */
    public static void setItems(ArrayList<ImageGroup.ImageItem> items) {
        // Keeps the caller's list by reference, so a later clearAll empties that list too.
        SelectedImages.items = items;
    }
}
