/*
 * Registers a native directory by appending a DexPathList$Element, built reflectively around the
 * directory, to the loader's pathList.nativeLibraryPathElements array. The Element class is looked
 * up by name on every call, and if it is absent both adding and checking give up.
 */
package com.baidu.haokan.loader.nativelib;

import android.content.Context;

import com.baidu.hao123.framework.utils.ArrayUtils;
import com.baidu.hao123.framework.utils.ReflectUtils;

import dalvik.system.DexFile;

import java.io.File;

public class PathElementsInstaller implements NativeDirInstaller {

    @Override
    public void addDirectory(Context context, File dir) {
        Object dpl = ReflectUtils.getField(context.getClassLoader(), "pathList");
        Class<?> elementCls = getElementClass();
        if(elementCls == null) return;
        Object[] pes = (Object[]) ReflectUtils.getField(dpl, "nativeLibraryPathElements");
        Object newEle = newElement(elementCls, dir);
        // The element is built before the null checks, so a failed construction leaves the array
        // untouched.
        if (pes == null || newEle == null) return;
        ReflectUtils.setField(dpl, "nativeLibraryPathElements",
                ArrayUtils.append(elementCls, pes, newEle));

    }

    @Override
    public boolean hasDirectory(Context context, File dir) {
        Object dpl = ReflectUtils.getField(context.getClassLoader(), "pathList");
        if(getElementClass() == null){
            return false;
        }
        Object[] pes = (Object[]) ReflectUtils.getField(dpl, "nativeLibraryPathElements");
        for (Object elm : pes) {
            // This is a substring test on each element's text, so any element whose string
            // contains the directory path counts as present.
            if (elm.toString().contains(dir.toString())) {
                return true;
            }
        }
        return false;
    }

    protected Class<?> getElementClass() {
        Class<?> elementCls = null;
        try {
            elementCls = Class.forName("dalvik.system.DexPathList$Element");
        }catch (Exception e){
            e.printStackTrace();
        }
        return elementCls;
    }

    protected Object newElement(Class<?> eleType, File dir) {
        // Calls the (File, boolean, File, DexFile) constructor with the directory, true and two
        // nulls; the method is protected, so a subclass can target another constructor shape.
        return ReflectUtils.newInstance(eleType,
                new Class[]{File.class, boolean.class, File.class, DexFile.class},
                new Object[]{dir, true, null, null});
    }
}
