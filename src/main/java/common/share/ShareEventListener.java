package common.share;

/**
 *
 * 通用回调
 */
public interface ShareEventListener {
    /**
     * Lifecycle notifications for the share panel and each share attempt.
     */
    void onPanelDismiss();
    void onPanelShow();
    void onShareStart();
    void onShareSuccess();
    void onShareFail();
    void onShareCancel();
    void onShareItemClick();
}
