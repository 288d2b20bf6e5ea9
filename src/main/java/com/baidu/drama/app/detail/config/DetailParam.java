/*
 * Mutable parameter bundle keyed by an int type, with an optional id, two flags and an untyped
 * extra payload set separately.
 */
package com.baidu.drama.app.detail.config;

public class DetailParam {
    public int type;
    public String id;
    public boolean enabled;
    public boolean visible;
    public Object extra;

    /**
     * Leaves id null and both enabled and visible false, unlike the three-argument form.
     */
    public DetailParam(int type) {
        this.type = type;
    }

    /**
     * Defaults visible to true.
     */
    public DetailParam(int type, String id, boolean enabled) {
        this.type = type;
        this.id = id;
        this.enabled = enabled;
        this.visible = true;
    }

    public DetailParam(int type, String id, boolean enabled, boolean visible) {
        this.type = type;
        this.id = id;
        this.enabled = enabled;
        this.visible = visible;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
