/*
 * Holds one key-value pair with an item type. The key is fixed at construction, while the value
 * can be replaced through a chainable setter.
 */
package com.baidu.swan.pms.query;

public class PmsKeyValueItem extends PmsBaseItem {

    private String key;
    private String value;

    public PmsKeyValueItem(String key, String value, int type) {
        super(type);
        this.key = key;
        this.value = value;
    }

    public PmsKeyValueItem setValue(String value) {
        this.value = value;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
