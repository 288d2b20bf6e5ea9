/*
 * Callback that receives the result of the six-line check.
 */
package com.pridatec.ui;

public interface ExpandCheckListener {
    void onCheckDone(boolean totalMoreThanSixLines);
}
