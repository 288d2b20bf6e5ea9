package com.pridatec.listener;

/**
 * Taps on the follow button of the author header.
 */
public interface FilterOptionCallback {
    void onFollow();
}
