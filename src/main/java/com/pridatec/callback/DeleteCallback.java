package com.pridatec.callback;

/**
 * Called when the user deletes the picture shown in the image browser.
 */
public interface DeleteCallback {
    void onDelete();
}
