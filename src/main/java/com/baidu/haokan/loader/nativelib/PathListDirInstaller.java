/*
 * Registers a native directory in the loader's pathList.nativeLibraryDirectories, which may be
 * held either as a File array or as an ArrayList.
 */
package com.baidu.haokan.loader.nativelib;

import android.content.Context;

import com.baidu.hao123.framework.utils.ArrayUtils;
import com.baidu.hao123.framework.utils.ReflectUtils;

import java.io.File;
import java.util.ArrayList;

public class PathListDirInstaller implements NativeDirInstaller {

    @Override
    public void addDirectory(Context context, File dir) {
        Object dpl = ReflectUtils.getField(context.getClassLoader(), "pathList");
        Object ndir = ReflectUtils.getField(dpl, "nativeLibraryDirectories");
        // An array field is reassigned to the appended result, while a list is modified in place
        // and needs no setField.
        if (ndir instanceof File[]) {
            ReflectUtils.setField(dpl, "nativeLibraryDirectories", ArrayUtils.append(File.class, (File[]) ndir,
                    dir));
        } else {
            ((ArrayList) ndir).add(dir);
        }
    }

    @Override
    public boolean hasDirectory(Context context, File dir) {
        Object dpl = ReflectUtils.getField(context.getClassLoader(), "pathList");
        Object ndir = ReflectUtils.getField(dpl, "nativeLibraryDirectories");
        if (ndir instanceof File[]) {
            // Both branches compare with File.equals, which matches path text, so a relative and
            // an absolute form of the same directory differ.
            return ArrayUtils.contains((File[]) ndir, dir);
        }
        return ((ArrayList<File>) ndir).contains(dir);
    }

}
