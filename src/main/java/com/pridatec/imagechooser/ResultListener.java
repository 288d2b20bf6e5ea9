/*
 * Callback reporting success or failure with a file path and extra data.
 */
package com.pridatec.imagechooser;

/**
 * 结果回调接口
 */
public interface ResultListener{
    void onResult(boolean isSuccess, String filePath, Object data);
}
