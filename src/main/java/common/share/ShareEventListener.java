package common.share;

/**
 *
 * 通用回调
 */
public interface ShareEventListener {
    /**
     * One call per target the user picks in the share panel.
     */
    void onShareWeixin();
    void onShareTimeline();
    void onShareQQ();
    void onShareQZone();
    void onShareWeibo();
    void onShareHi();
    void onCopyLink();
}
