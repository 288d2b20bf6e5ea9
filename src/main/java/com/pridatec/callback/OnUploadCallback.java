package com.pridatec.callback;

/**
 * Outcome of an image upload: the url of the uploaded image, or whether the network failed and
 * what went wrong.
 */
public interface OnUploadCallback {
    void onSuccess(String url);

    void onFail(boolean networkFail, String info);
}
