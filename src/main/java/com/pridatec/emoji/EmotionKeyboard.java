/*
 * Switches a comment input between the system keyboard and an emoji panel view, and keeps the
 * hosting dialog placed above whichever one is showing. create followed by the bind methods wires
 * up the edit box, panel view, switch icon and listener. The touch and click handlers use all of
 * them, so the panel and switch must be bound before the user taps. Keyboard height is measured
 * from the visible window frame and saved to preferences as a fallback. An isReady flag, reset 400
 * ms after each switch, drops taps that arrive mid-transition.
 */
package com.pridatec.emoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;
import com.pridatec.dialog.CommentInputDialog;

public class EmotionKeyboard {

    private static final String TAG = EmotionKeyboard.class.getName();

    /**
     * Constant false, so the Log.d calls below never run.
     */
    private static final Boolean debugEnabled = false;

    private InputMethodManager inputMethodManager;
    private EditText editText;
    private View emotionView;
    private SharedPreferences preferences;
    private DialogFragment dialogFragment;

    private Activity mActivity;

    private CommentInputDialog.PanelListener panelListener;

    private ImageView switchIcon;

    /**
     * 当前应用软键盘工作模式
     * 1: 以dialog形式在activity会显示，所以要调整dialog窗口的Y坐标
     * 2：以activity的形式展示软件盘
     */
    private static int currentMode;

    private static int MODE_DIALOG = 1;

    private static int MODE_ACTIVITY = 2;

    /**
     * 标识当前软键盘和表情面板的切换状态，通过该标识的重置来控制防抖动
     */
    private boolean isReady = true;

    /**
     * scheduleReset posts this on emotionView. The touch path removes any pending copy before
     * rescheduling, so only one reset is queued from there.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isReady = true;
        }
    };


    private EmotionKeyboard() {

    }

    /**
     * 创建实例，默认以dialog模式工作
     */
    public static EmotionKeyboard create(Activity activity, DialogFragment dialog) {
        EmotionKeyboard emotionKeyboard = new EmotionKeyboard();
        emotionKeyboard.mActivity = activity;
        emotionKeyboard.dialogFragment = dialog;
        emotionKeyboard.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionKeyboard.preferences = activity.getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);
        // currentMode is static, so this applies to every instance; only create assigns it in this
        // class.
        currentMode = MODE_DIALOG;

        return emotionKeyboard;
    }

    /**
     * 绑定当前的文本编辑器
     */
    public EmotionKeyboard bindEditText(EditText editText) {
        this.editText = editText;
        this.editText.requestFocus();
        // Returning false leaves the touch to the EditText, so cursor placement and focus still
        // happen.
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping the text while the keyboard is hidden brings the keyboard back. A
                    // tap while the keyboard is already up changes nothing here.
                    if (!isSoftInputShown()) {
                        emotionView.removeCallbacks(resetRunnable);

                        isReady = false;
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        adjustDialogPosition();
                        showSoftKeyboard(true);

                        switchIcon.setImageResource(R.drawable.comment_icon_expression);

                        scheduleReset();
                    }
                }

                return false;
            }
        });
        return this;
    }

    /**
     * 绑定内容区域
     */
    public EmotionKeyboard bindEmotionView(View emotionView) {
        this.emotionView = emotionView;
        return this;
    }

    /**
     * 绑定表情按钮，如果存在该表情按钮，则需要对键盘的显示动态可切换来进行处理
     */
    public EmotionKeyboard bindSwitchButton(View switchView) {
        this.switchIcon = (ImageView) switchView;
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // Clicks are ignored while a switch from the last 400 ms is still settling.
                if (isReady) {
                    isReady = false;
                    // There are three cases. If the keyboard is up, the panel is shown and
                    // panelListener is notified. If neither is up, the panel is shown. If the
                    // panel is up, the keyboard returns.
                    if (isSoftInputShown()) {
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        adjustDialogPosition();
                        showEmotionPanel();
                        Drawable charDrawable = mActivity.getResources().getDrawable(R.drawable.comment_icon_soft);
                        switchIcon.setImageDrawable(charDrawable);
                        scheduleReset();
                        if (panelListener != null) {
                            panelListener.onPanelAction();
                        }
                    } else if (!emotionView.isShown()) {
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        adjustDialogPosition();
                        showEmotionPanel();
                        Drawable charDrawable = mActivity.getResources().getDrawable(R.drawable.comment_icon_soft);
                        switchIcon.setImageDrawable(charDrawable);
                        scheduleReset();
                    } else {
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        adjustDialogPosition();
                        showSoftKeyboard(true);
                        Drawable emotionicon = mActivity.getResources().getDrawable(R.drawable.comment_icon_expression);
                        switchIcon.setImageDrawable(emotionicon);
                        scheduleReset();
                    }

                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    /**
     * 绑定软键盘切换到表情面板时的回调
     */
    public EmotionKeyboard bindListener(CommentInputDialog.PanelListener panelListener) {
        this.panelListener = panelListener;
        return this;
    }

    /**
     * 对图片表情按钮的切换处理
     */
    public EmotionKeyboard toggleEmotion(boolean showEmotion) {
        // The activity window is told to keep its own keyboard hidden before either branch runs.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //设置是否显示为表情，如果不是，则显示键盘
        if (showEmotion) {
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            hideSoftInput();
            showEmotionPanel();

            Drawable drawableSoft = mActivity.getResources().getDrawable(R.drawable.comment_icon_soft);
            switchIcon.setImageDrawable(drawableSoft);
        } else {
            // Unlike the other branch, this one leaves the switch icon unchanged.
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.emotionView.setVisibility(View.GONE);
            requestSoftInput();
        }
        return this;
    }

    private void showSoftKeyboard(boolean showSoftKeyboard) {
        // Does nothing when a keyboard height is already measured. Every caller in this class
        // passes true.
        if (!isSoftInputShown()) { //如果未显示，则显示软件盘
            // Dialog mode hides the panel at once, then moves the dialog back to the bottom 350 ms
            // later, undoing the TOP gravity set by adjustDialogPosition.
            if (currentMode == MODE_DIALOG) {
                emotionView.setVisibility(View.GONE);
                if (showSoftKeyboard) {
                    requestSoftInput();
                }
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetDialogGravity();
                    }
                }, 350);
            }

            // Activity mode keeps the panel visible until 350 ms after the keyboard is requested.
            if (currentMode == MODE_ACTIVITY) {
                if (showSoftKeyboard) {
                    requestSoftInput();
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emotionView.setVisibility(View.GONE);
                            resetDialogGravity();
                        }
                    }, 350);
                }
            }
        }
    }

    /**
     * BOTTOM gravity with y 0 sits the dialog on the bottom edge of its window area.
     */
    private void resetDialogGravity() {
        if (dialogFragment != null && dialogFragment.getDialog() != null) {
            Window dialogWindow = dialogFragment.getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.y = 0; // 新位置Y坐标
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * 显示表情面板
     */
    private void showEmotionPanel() {
        // A measured height of 0 or less, or taller than the root view, is replaced by the saved
        // one. The panel then takes the larger of that and 252 dp. At density 3.0 the floor is 756
        // px, so a saved 787 wins, but a measured 700 becomes 756.
        int softInputHeight = computeSoftInputHeight();
        //存在计算不准误差
        if (softInputHeight > mActivity.getWindow().getDecorView().getRootView().getHeight() || softInputHeight <= 0) {
            softInputHeight = getSavedSoftInputHeight();
            if (debugEnabled) {
                Log.d(TAG, "softInput height is invalid, So get from sp: " + softInputHeight);
            }
        }
        int dialogHeight = UnitUtils.dip2px(mActivity, 252f);
        emotionView.getLayoutParams().height = Math.max(softInputHeight, dialogHeight);
        emotionView.setVisibility(View.VISIBLE);

        // The keyboard is hidden only after the panel has been made visible, 10 ms later.
        emotionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
            }
        }, 10);
    }

    /**
     * 编辑框获取焦点，并显示软件盘
     */
    private void requestSoftInput() {
        editText.requestFocus();
        // showSoftInput is posted so it runs after the focus request has been handled.
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
    }


    public void showKeyboard() {
        // Does nothing before bindEmotionView, or while the panel is on screen.
        if (emotionView != null && !emotionView.isShown()) {
            requestSoftInput();
        }
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 获取保存的软件盘高度
     */
    private int getSavedSoftInputHeight() {
        // 787 px is returned until a positive height has been measured and saved.
        return preferences.getInt("soft_input_height", 787);
    }

    /**
     * 计算软键盘高度
     */
    private int computeSoftInputHeight() {
        Rect r = new Rect();
        // The frame comes from the activity window in activity mode and from the dialog window in
        // dialog mode.
        if (currentMode == MODE_ACTIVITY) {
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        }
        if (currentMode == MODE_DIALOG) {
            dialogFragment.getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        }

        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight(); //获取屏幕的高度
        // Example: a 2340 px root with the visible frame ending at 1400 gives 940, before the
        // navigation bar is subtracted.
        int softInputHeight = screenHeight - r.bottom; //计算根布局高度和需要的底边高度的差值

        // 扣除虚拟导航栏的高度
        if (Build.VERSION.SDK_INT >= 20) {
            // When the gap equals the bar height, as in 2340 - 2214 - 126, the result is 0 and the
            // keyboard counts as hidden.
            int realHeight = getNavigationBarHeight();
            softInputHeight = softInputHeight - realHeight;
            if (debugEnabled) {
                Log.d(TAG, "virtual navigation bar height: " + realHeight + ", softInputHeight: " + softInputHeight);
            }
        }

        // Only positive heights are saved, so any call, including each isSoftInputShown check, can
        // overwrite the stored fallback.
        if (softInputHeight > 0) {
            preferences.edit().putInt("soft_input_height", softInputHeight).apply();
        }

        return softInputHeight;
    }

    private boolean isSoftInputShown() {
        return computeSoftInputHeight() > 0;
    }

    /**
     * 获取虚拟按键的高度
     */
    private int getNavigationBarHeight() {
        int result = 0;

        boolean hasMenuKey = ViewConfiguration.get(BaseApplication.getInstance()).hasPermanentMenuKey(); //是否存在实体菜单键
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // Only devices lacking both a permanent menu key and a back key get the system navigation
        // bar height; all others get 0.
        if (!hasMenuKey && !hasBackKey) {
            Resources resources = BaseApplication.getInstance().getResources();

            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            //获取NavigationBar的高度
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 调整显示对话框的Y坐标
     */
    private void adjustDialogPosition() {
        Dialog dialog = dialogFragment.getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With TOP gravity, lp.y counts down from the top. It is set to the root height minus
            // the dialog height and status bar height, and also minus the keyboard height when the
            // panel is hidden. With a 2340 root, 300 dialog and 80 status bar, that gives 1960
            // with the panel showing and 1020 with a 940 px keyboard.
            lp.gravity = Gravity.TOP;
            int distanceBottom = mActivity.getWindow().getDecorView().getRootView().getHeight();
            int height = dialogWindow.getDecorView().getHeight();

            Rect rectgle = new Rect();
            dialogWindow.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            int statusBarHeight = rectgle.top;

            //表情面板已显示
            if (emotionView.isShown()) {
                int diff = distanceBottom - height - statusBarHeight;
                lp.y = diff;
            } else {
                int difs = distanceBottom - height - computeSoftInputHeight() - statusBarHeight;
                lp.y = difs;
            }

            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * 在指定的时间后重置状态标识
     */
    private void scheduleReset() {
        emotionView.postDelayed(resetRunnable, 400);
    }

    /**
     * 提供设置setWindowSoftInputMode的方式
     */
    private void setWindowSoftInputMode(int inputMode) {
        // Only the pan and resize modes are applied, and only to the dialog window in dialog mode.
        // Activity mode and any other value change nothing.
        if (inputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                || inputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            // activity模式下不调整dialog窗口
            if (currentMode == MODE_ACTIVITY) {
                return;
            }
            Window dialogWindow = dialogFragment.getDialog().getWindow();
            dialogWindow.setSoftInputMode(inputMode);
        }
    }

}
