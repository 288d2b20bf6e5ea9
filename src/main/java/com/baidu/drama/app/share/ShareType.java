/*
 * Lists the kinds of shareable content, each paired with the lowercase string returned by
 * getValue.
 */
package com.baidu.drama.app.share;

public enum ShareType {
    EPISODE("episode"), DRAMA("drama"), PERIPHERY("periphery"), VIDEO("video"), DYNAMIC("dynamic");
    private final String value;

    ShareType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
