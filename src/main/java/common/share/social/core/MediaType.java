package common.share.social.core;

/**
 * The places content can be shared to; toString gives the name used in share entities, schemes
 * and statistics, e.g. "weixin_friend".
 */
public enum MediaType {
    WEIXIN_FRIEND("weixin_friend"),
    WEIXIN_TIMELINE("weixin_timeline"),
    QQFRIEND("qqfriend"),
    QZONE("qqdenglu"),
    SINAWEIBO("sinaweibo"),
    BAIDUHI("baiduhi");

    private final String name;

    MediaType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The media type named name; an unknown or null name throws IllegalArgumentException.
     */
    public static MediaType fromString(String name) {
        for (MediaType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown media type: " + name);
    }
}
