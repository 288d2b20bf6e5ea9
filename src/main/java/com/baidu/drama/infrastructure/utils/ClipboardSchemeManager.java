package com.baidu.drama.infrastructure.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.scheme.SchemeBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardSchemeManager {

    /**
     * Created eagerly when the class loads; the constructor fetches the clipboard service through
     * Application.getInstance(), so that call must already work at that point.
     */
    private static ClipboardSchemeManager sInstance = new ClipboardSchemeManager();

    public static ClipboardSchemeManager getInstance() {
        return sInstance;
    }

    private boolean enabled = true;
    /**
     * Both patterns must match the whole text, and the greedy prefix makes them capture the text
     * between the last two delimiters, so "a^x^b^y^c" yields "y".
     */
    private Pattern hashPattern = Pattern.compile("[\\s\\S]*#([\\w\\W]*?)#[\\s\\S]*");
    private Pattern caretPattern = Pattern.compile("[\\s\\S]*\\^([\\w\\W]*?)\\^[\\s\\S]*");
    private ClipboardManager clipboardManager;
    // 待打开的scheme
    private PendingClip pending = null;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void disable() {
        // 禁用状态下不能拉起scheme
        enabled = false;
    }

    public void enable() {
        // 启用后可以拉起scheme了
        enabled = true;
    }

    private ClipboardSchemeManager() {
        clipboardManager = (ClipboardManager) Application.getInstance().getSystemService(Context
                .CLIPBOARD_SERVICE);
    }

    /**
     * Returns the code found in the first clip item, or null when there is no clip, no items, a
     * "shareCode" label, empty text, text of two characters or fewer, no delimiter pair, or any
     * exception; a caret match is tried before a hash match.
     */
    private String extractClipText() {
        try {
            if (!clipboardManager.hasPrimaryClip()) {
                return null;
            }
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null || (clipData != null && clipData.getItemCount() <= 0)) {
                return null;
            }
            ClipDescription clipDescription = clipData.getDescription();
            if (clipDescription != null && "shareCode".equals(clipDescription.getLabel())) {
                return null;
            }
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return null;
            }
            CharSequence cs = item.getText();
            if (TextUtils.isEmpty(cs)) {
                return null;
            }
            if (cs.length() <= 2) {
                return null;
            }
            Matcher matcher = caretPattern.matcher(cs);
            if (matcher.matches()) {
                return "^" + matcher.group(1) + "^";
            }
            matcher = hashPattern.matcher(cs);
            if (matcher.matches()) {
                return matcher.group(1);
            }
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private void clearClipboard() {
        // Overwriting the clip with empty text stops the same code from being picked up again on
        // the next check.
        ClipData data = ClipData.newPlainText("", "");
        clipboardManager.setPrimaryClip(data);
    }

    /**
     * Replaces pending only when the new clip is usable; an empty clipboard leaves an earlier
     * pending entry in place.
     */
    public void checkClipboard() {
        String clipInfo = extractClipText();
        PendingClip clip = new PendingClip(clipInfo);
        if (isValid(clip)) {
            pending = clip;
            clearClipboard();
        }
    }

    public void clearPending() {
        pending = null;
    }

    /**
     * @param activity 上下文
     */
    public void handlePending(final Activity activity) {
        // The retry runs once: if the delayed check still finds nothing, no further retry is
        // posted, and if it finds something, the recursive call takes the open branch.
        if (!hasPending()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 再查一遍剪贴板
                    checkClipboard();
                    if (hasPending()) {
                        handlePending(activity);
                    }
                }
            }, 500);
        } else {
            // Pending is kept when open returns false, for example a type 1 clip while disabled,
            // so a later call can try again.
            if (pending.open(activity)) {
                // 打开了scheme，就不能再打开了
                pending = null;
            }
        }
    }

    public boolean hasPending() {
        return isValid(pending);
    }

    public boolean canHandlePending() {
        return hasPending() && (enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    private boolean isValid(PendingClip pendingClip) {
        return null != pendingClip && pendingClip.mType != -1;
    }


    /**
     * Non-static inner class so that openAsScheme can read the outer enabled flag.
     */
    private class PendingClip {
        public int mType;
        public String page;
        public String mTag;
        public String mSource;
        private SchemeBuilder scheme;
        private String mContent;

        public PendingClip(String content) {
            // -1表示不支持，1表示scheme，2表示text
            mContent = content;
            if (TextUtils.isEmpty(mContent)) {
                mType = -1;
            } else if (mContent.startsWith("bddrama://")) {
                mType = 1;
                // For type 1, page, tag and source all come from the parsed scheme itself.
                scheme = new SchemeBuilder(mContent, mContent);
                page = scheme.getTab();
                mTag = scheme.getTag();
                mSource = scheme.getSource();
            } else {
                mType = 2;
                page = "pasteboard";
                mTag = "pasteboard";
                mSource = extractSource(mContent);
            }
        }

        public boolean open(Activity activity) {
            switch (mType) {
                case 1:
                    return openAsScheme(activity);
                case 2:
                    return openAsText(activity);
                default:
                    return false;
            }
        }

        private boolean openAsScheme(Activity activity) {
            if (!enabled) {
                return false;
            }
            Bundle extra = new Bundle();
            // The raw clipboard text reaches the launched page under the "pasteboard" extra.
            extra.putString("pasteboard", mContent);
            scheme.putExtras(extra);
            return scheme.launch(activity);
        }

        private boolean openAsText(Activity activity) {
            openScheme(activity, mContent, true);
            return true;
        }

        private String extractSource(String content) {
            // Source is the last colon-separated part when there are at least three parts: "a:b:c"
            // gives "c", while "a:b" gives "". String.split drops trailing empty parts, so
            // "a:b:c:" also gives "c".
            String[] arr = content.split(":");
            if (arr.length <= 2) {
                return "";
            } else {
                return arr[arr.length - 1];
            }
        }
    }

    public static void openScheme(Context activity, String scheme, boolean isMain) {
    }

    public String getPage() {
        return hasPending() ? pending.page : "";
    }

    public String getTag() {
        return hasPending() ? pending.mTag : "";
    }

    public String getSource() {
        return hasPending() ? pending.mSource : "";
    }
}
