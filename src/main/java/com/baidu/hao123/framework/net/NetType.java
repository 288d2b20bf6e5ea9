package com.baidu.hao123.framework.net;

/**
 * Kind of the active network. The code is what the request parameters report.
 */
public enum NetType {
    None(0),
    Wifi(1),
    Mobile2G(2),
    Mobile3G(3),
    Mobile4G(4),
    Mobile5G(5),
    /** A mobile network of unknown generation. */
    Mobile(6);

    private final int code;

    NetType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
