/*
 * Holds one public, mutable checked flag, set at construction.
 */
package com.baidu.drama.app.my.model;

public class MyState {
    public boolean checked;

    public MyState(boolean checked) {
        this.checked = checked;
    }
}
