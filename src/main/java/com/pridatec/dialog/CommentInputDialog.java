/*
 * Shows a full-width comment bar at the bottom of the screen, with an optional emoji panel and at
 * most one attached picture. onCreateView builds the views, wires the emoji keyboard and restores
 * a saved draft picture. Each text change refreshes the publish button, which also copies the
 * trimmed text into mText. A publish click checks login, then either hands plain text to
 * PublishListener or checks, compresses and uploads the picture. Whether a picture counts as
 * attached depends on both pendingImage and the preview frame being visible. setSourceInfo must
 * run before the view is created, because the draft is matched against topicId during
 * onCreateView.
 */
package com.pridatec.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.callback.DeleteCallback;
import com.pridatec.callback.LoginCallback;
import com.pridatec.callback.OnUploadCallback;
import com.pridatec.api.CommentApi;
import com.pridatec.api.LoginChecker;
import com.pridatec.emoji.EmojiInputHelper;
import com.pridatec.emoji.EmojiManager;
import com.pridatec.emoji.EmojiPagerAdapter;
import com.pridatec.emoji.EmojiSpanBuilder;
import com.pridatec.emoji.EmotionBagFragment;
import com.pridatec.emoji.EmotionKeyboard;
import com.pridatec.emoji.HKCommentEditText;
import com.pridatec.emoji.CommentTextUtils;
import com.pridatec.imagebrowser.ImageBrowserActivity;
import com.pridatec.imagechooser.ImageChooseActivity;
import com.pridatec.imagechooser.SelectedImages;
import com.pridatec.model.CommentImage;
import com.pridatec.stats.VideoStatsReporter;
import com.pridatec.support.CommentFileUtils;
import com.pridatec.support.CommentPrefs;
import com.pridatec.support.CommentUtils;
import com.pridatec.support.ImageSizeUtils;
import com.pridatec.support.ImageUtils;
import com.pridatec.view.CommentPicTipsView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import common.listener.Observer2;
import common.pool.IoThreadPools;
import common.ui.widget.MyImageView;
import common.utils.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the publish and picture views, the back key reported by the comment edit
 * text, and emoji picks from the shared EmojiInputHelper.
 */
@Instrumented
public class CommentInputDialog extends DialogFragment
        implements View.OnClickListener, HKCommentEditText.OnBackListener, EmojiInputHelper.OnEmojiSelectListener {
    public static String TAG = CommentInputDialog.class.getSimpleName();
    private BaseActivity activity;
    private Context mContext;
    private LinearLayout rootLayout;
    private HKCommentEditText inputEditText;
    private Button publishButton;
    /**
     * Observer registered with CommentManager in show and unregistered and cleared in dismiss, so
     * each shown dialog adds at most one.
     */
    private Observer2 dismissCallback;

    private EmotionKeyboard emojiPanel;
    private MyImageView faceButton;
    private LinearLayout emotionLayout;
    private ViewPager emotionPager;
    private EmojiInputHelper emojiManager;
    /**
     * When true, refreshPublishButton shows the publishing label with the button disabled;
     * clearInput resets it to false.
     */
    private boolean publishing = false;

    private boolean keyboardShown = false;
    /**
     * Read only once, when onCreateView passes it to toggleEmotion, so it must be set before the
     * dialog is shown.
     */
    private boolean emojiEnabled = false;

    private List<Fragment> pageFragments = new ArrayList<>();
    private EmotionBagFragment emojiFragment;
    /**
     * Text that survives view recreation: setDefaultText and refreshPublishButton write it, and
     * onCreateView and onResume copy it back into the edit text.
     */
    private String mText;
    /**
     * When empty, onCreateView falls back to the input label stored in CommentPrefs.
     */
    private String hintText;
    /**
     * Read from the application context when the instance is constructed, so it is available
     * before the fragment is attached.
     */
    private float touchSlop = (float) ViewConfiguration.get(BaseApplication.getInstance()).getScaledTouchSlop();
    /**
     * Y position of the last ACTION_DOWN on the root layout, compared with touchMoveY to detect a
     * drag.
     */
    private float touchDownY;
    private float touchMoveY;
    private boolean paused = false;

    private String topicId;
    private PublishListener publishListener;
    private InputCallback inputCallback;
    private PanelListener panelListener;
    private FrameLayout picPreviewFrame;
    private SimpleDraweeView picPreviewView;
    private ImageView picPreviewClose;

    private MyImageView selectPicButton;
    private CommentPicTipsView picTipsView;
    private LottieAnimationView loadingAnimationView;

    /**
     * The single picture being composed; null means none. It only counts as attached while the
     * preview frame is also visible.
     */
    private CommentImage pendingImage;

    private String mTag;
    private View emotionTypeLayout;
    private View emotionTypePlaceholder;
    private String pageSource;
    private String pageSourceId;
    private String tagSource;
    private long resumeTime;


    private int reserved = 0;
    /**
     * Posts the delayed showKeyboard call from refreshPicPreview; onDestroy removes its pending
     * callbacks.
     */
    private final DialogHandler handler = new DialogHandler(this);

    public static CommentInputDialog newInstance() {
        return new CommentInputDialog();
    }

    /**
     * Can be called before or after the views exist; before that, the stored value is applied in
     * onCreateView.
     */
    public void setHintText(String hint) {
        hintText = hint;
        if (inputEditText != null) {
            inputEditText.setHint(hint);
        }
    }

    /**
     * Needs the view to exist, because it writes to inputEditText without a null check.
     */
    public void clearInput() {
        publishing = false;
        inputEditText.setText("");
        refreshPublishButton();

        if (pendingImage != null) {
            // The compressed path equals the original when submitWithPic fell back to the source
            // file, so only a separate cached copy is deleted and the user's own picture is left
            // alone.
            if (!TextUtils.equals(pendingImage.getCompressedPath(), pendingImage.getPath())) {
                CommentFileUtils.deleteFile(pendingImage.getCompressedPath());
            }
            clearPicPreview();

            pendingImage = null;
        }
    }

    public void setEmojiEnabled(boolean enabled) {
        emojiEnabled = enabled;
    }

    /**
     * Setters return this so a caller can chain them after newInstance.
     */
    public CommentInputDialog setPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
        return this;
    }

    public CommentInputDialog setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
        return this;
    }

    public CommentInputDialog setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
        return this;
    }

    /**
     * The text is kept in mText, so a value set before the view exists is applied in onCreateView
     * and again on every onResume.
     */
    public CommentInputDialog setDefaultText(String text) {
        CommentApi.CommentDraft draft = CommentApi.getDraft();

        // A saved draft takes precedence over the given text
        if (draft != null) {
            text = draft.mText;
        }

        if (inputEditText != null) {
            inputEditText.setText(text);
        }
        mText = text;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set only when the host is a BaseActivity; otherwise it stays null and
        // hideFaceIfMultiWindow does nothing.
        mContext = getActivity();

        if (mContext instanceof BaseActivity) {
            activity = (BaseActivity) mContext;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        // A transparent background, zero decor padding, bottom gravity and match-parent width
        // together make the dialog sit as a full-width bar on the bottom edge.
        window.setBackgroundDrawable(
                getResources().getDrawable(R.color.transparent));
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        rootLayout = (LinearLayout) inflater.inflate(R.layout.view_input_dialog, container, false);

        // The root must be focusable to receive key events. Back is handled on key down through
        // this class's dismiss, so the text callback and draft saving still run.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    CommentInputDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        inputEditText = rootLayout.findViewById(R.id.detail_add_comment_edittext);
        inputEditText.setText(mText);
        if (TextUtils.isEmpty(hintText)) {
            inputEditText.setHint(CommentPrefs.getCommentInputLabel());
        } else {
            inputEditText.setHint(hintText);
        }
        inputEditText.setBackListener(this);
        // Caps the text at 200 chars; MaxLengthFilter shortens pasted text instead of rejecting
        // all of it.
        InputFilter[] editFilters = {new MaxLengthFilter(200)};
        inputEditText.setFilters(editFilters);

        XrayTraceInstrument.addTextChangedListener(inputEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                // Posting runs the refresh after the current text-change dispatch has returned,
                // rather than inside the watcher callback.
                inputEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPublishButton();
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputEditText.requestFocus();

        publishButton = rootLayout.findViewById(R.id.publish_btn);
        publishButton.setOnClickListener(this);

        bindPicViews(rootLayout);
        // Both bind methods must run before the EmotionKeyboard chain and refreshPicPreview, which
        // use the views they look up.
        bindEmotionViews(rootLayout);

        // EmotionKeyboard switches between the soft keyboard and emotionLayout through faceButton.
        // The inner listener reads panelListener when it fires, so a listener set later is still
        // reached.
        emojiPanel = EmotionKeyboard.create(getActivity(), this)
                .bindEmotionView(emotionLayout)
                .bindEditText(inputEditText)
                .bindSwitchButton(faceButton)
                .bindListener(new PanelListener() {
                    @Override
                    public void onPanelAction() {
                        if (panelListener != null) {
                            panelListener.onPanelAction();
                        }
                    }
                })
                .toggleEmotion(emojiEnabled);

        setupEmotionPager();

        // EmojiInputHelper is a shared instance obtained through the application context; setting
        // the listener and edit text here points it at this dialog until onDismiss.
        emojiManager = EmojiInputHelper.getInstance(mContext.getApplicationContext());
        emojiManager.setListener(this);
        emojiManager.setEditText(inputEditText);

        refreshPublishButton();
        hideFaceIfMultiWindow();
        setupTouchDismiss();

        checkPicTips();
        // When a picture is shown, refreshPicPreview refreshes the publish button again, because
        // the button state above was computed while no picture was attached.
        refreshPicPreview();

        return rootLayout;
    }

    /**
     * setStyle has to run before super.onCreateDialog so the InputDialog theme is used, and the
     * no-title feature has to be requested before any content is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int style = STYLE_NORMAL;
        int theme = R.style.InputDialog;
        setStyle(style, theme);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // mText holds the trimmed text from refreshPublishButton, so this restores that value and
        // puts the cursor at its end.
        inputEditText.setText(mText);
        if (!TextUtils.isEmpty(mText)) {
            inputEditText.setSelection(mText.length());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden after 400 ms through the edit text's queue; the runnable rechecks
        // inputEditText before using it.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputEditText != null) {
                    InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                }
            }
        }, 400);
        if (mContext != null) {
            // The helper is fetched again instead of using the field, then told the dialog is gone
            // so it can drop its binding.
            emojiManager = EmojiInputHelper.getInstance(mContext.getApplicationContext());
            emojiManager.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Calls dismiss so the text callback and CommentManager cleanup also run when the view is
        // torn down without a user dismiss. Because inputEditText stays set, inputCallback can
        // receive the text again after an earlier dismiss.
        super.onDestroyView();
        dismiss();
    }

    /**
     * Reports the current text to inputCallback, then hides the keyboard and removes the fragment.
     * CommentManager release and observer removal run even when the view was never created.
     */
    @Override
    public void dismiss() {
        if (inputEditText != null) {
            if (inputCallback != null) {
                CharSequence text = "";

                if (hasPicAttached()) {
                    // Keep the attached picture and text as a draft for this topic
                    CommentApi.saveDraft(new CommentApi.CommentDraft(pendingImage, topicId, inputEditText.getText().toString()));

                    // The picture marker is added in front unless the text already starts with it.
                    // For example, "hello" becomes the marker, a space and "hello", and empty text
                    // becomes the marker followed by a space.
                    if (TextUtils.isEmpty(inputEditText.getText()) || !inputEditText.getText().toString().startsWith("[图片]")) {
                        text = "[图片] " + inputEditText.getText();
                    } else {
                        text = inputEditText.getText();
                    }
                } else {
                    text = TextUtils.isEmpty(inputEditText.getText()) ? "" : inputEditText.getText();
                }

                inputCallback.onCommentSubmitted(text.toString());
            }

            InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
            }

            try {
                // Dismissing is skipped while the host is finishing. The state-loss variant avoids
                // an exception when this runs after the host has saved its state.
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    super.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CommentManager.getInstance().release();

        if (dismissCallback != null) {
            CommentManager.getInstance().removeObserver(dismissCallback);
            dismissCallback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Context references are dropped here, so a dismiss that runs after this point skips the
        // fragment removal because mContext is no longer an Activity.
        activity = null;
        mContext = null;
        try {
            // Removing queued callbacks keeps the delayed showKeyboard from firing after destroy.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing without a PublishListener. With a picture, the trimmed text may be empty, so a
     * comment can be a picture alone. Text-only content must be non-empty after trimming, is
     * passed with a null image, and its emoji tags are added to the recent list.
     */
    private void publish() {
        if (publishListener != null) {
            if (hasPicAttached()) {
                submitWithPic(inputEditText.getText().toString().trim());
            } else {
                String content = inputEditText.getText().toString().trim();

                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showText("请先输入内容");
                    return;
                }

                publishListener.onPublish(null, content);

                EmojiManager.addRecentEmojis(CommentTextUtils.extractEmojiTags(content));
            }
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        if (v == null) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }
        // Each early return calls exitViewOnClick so it stays paired with the enterViewOnClick
        // above.
        if (CommentUtils.isRapidClick()) {
            XrayTraceInstrument.exitViewOnClick();
            return;
        }

        if (v == publishButton) {
            if (LoginChecker.isLogin()) {
                publish();
            } else {
                // The dialog is dismissed before login starts, and on success publish runs on this
                // same instance, reading the text and picture state it still holds.
                dismiss();
                CommentManager.getInstance().login(mContext, CommentManager.LOGIN_TAG_COMMENT, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        CommentInputDialog.this.publish();
                    }

                    @Override
                    public void onLoginCancel() {
                    }
                });
            }
        } else if (v == picPreviewClose) {
            clearPicPreview();
        } else if (v == selectPicButton) {
            openPicChooser();
            // A click stat is reported only for the picture button, not for the tips view, which
            // opens the same chooser.
            VideoStatsReporter.reportClick(mContext, "graph_comment_icon", pageSource, pageSourceId, topicId, tagSource, mTag);
        } else if (v == picTipsView) {
            openPicChooser();
        } else if (v == picPreviewView) {
            if (pendingImage == null || TextUtils.isEmpty(pendingImage.getPath())) {
                XrayTraceInstrument.exitViewOnClick();
                return;
            }
            // Opens the local file in the full-screen browser; deleting it there clears the
            // preview here.
            ImageBrowserActivity.launch(mContext, "file://" + pendingImage.getPath(), "image_type_local", topicId, new DeleteCallback() {
                @Override
                public void onDelete() {
                    clearPicPreview();
                }
            });
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onBack(EditText et) {
        // The edit text reports back presses through this; dismissing only while the dialog shows
        // avoids acting on a hidden dialog.
        if (getDialog().isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onEmojiSelected(String key, int textSize) {
        insertText(key, textSize);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing an already added instance first lets the same object be shown again; any
            // exception here is only printed, so a failed show leaves no observer registered.
            if (isAdded() && !isRemoving()) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            super.show(manager, tag);

            if (inputCallback != null) {
                inputCallback.show();
            }

            dismissCallback = new Observer2() {
            };
            CommentManager.getInstance().addObserver(dismissCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupEmotionPager() {
        loadEmotionPages();
    }

    /**
     * The single emoji page fragment is created once per instance, so recreating the view does not
     * add a duplicate page. A new adapter on the child fragment manager is still set each time.
     */
    private void loadEmotionPages() {
        if (emojiFragment == null) {
            emojiFragment = new EmotionBagFragment();
            pageFragments.add(emojiFragment);
        }

        FragmentManager fm = getChildFragmentManager();
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(fm, pageFragments);
        emotionPager.setAdapter(pagerAdapter);
    }

    private void bindEmotionViews(View parent) {
        emotionPager = parent.findViewById(R.id.vp_emotionview);
        emotionLayout = parent.findViewById(R.id.emotion_layout);
        faceButton = parent.findViewById(R.id.iv_face);
        Drawable faceIcon = mContext.getResources()
                .getDrawable(R.drawable.comment_icon_expression);
        faceButton.setImageDrawable(faceIcon);

        emotionTypeLayout = parent.findViewById(R.id.emotion_type_layout);
        emotionTypePlaceholder = parent.findViewById(R.id.emotion_type_placeholer);

        int emotion_layout_bg_color = mContext.getApplicationContext().getResources()
                .getColor(R.color.comment_emotion_type_layout_bg);
        emotionTypeLayout.setBackgroundColor(emotion_layout_bg_color);

        int emotion_type_placeholder_bg_color = mContext.getApplicationContext().getResources()
                .getColor(R.color.comment_emotion_type_placeholder_bg);
        emotionTypePlaceholder.setBackgroundColor(emotion_type_placeholder_bg_color);
    }

    private void bindPicViews(View parent) {
        picPreviewFrame = parent.findViewById(R.id.comment_iv_preview_frame);
        picPreviewView = parent.findViewById(R.id.comment_iv_preview);
        picPreviewClose = parent.findViewById(R.id.comment_iv_preview_close);

        selectPicButton = parent.findViewById(R.id.comment_iv_select_pic);
        picTipsView = parent.findViewById(R.id.pic_tips_view);
        loadingAnimationView = parent.findViewById(R.id.loading_animation_view);

        picPreviewClose.setOnClickListener(this);
        selectPicButton.setOnClickListener(this);
        picTipsView.setOnClickListener(this);
        picPreviewView.setOnClickListener(this);

        // Both start hidden, so hasPicAttached is false until refreshPicPreview makes the frame
        // visible.
        picPreviewFrame.setVisibility(View.GONE);
        picTipsView.setVisibility(View.GONE);
    }

    private void setupTouchDismiss() {
        // Returning true consumes every touch that reaches the root so ACTION_DOWN is recorded.
        // For example, with a slop of 24 px, a drag from y=100 to y=130 moves 30 px and dismisses.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = event.getY();

                        // Dismiss once the finger moves vertically past the touch slop
                        if (Math.abs(touchMoveY - touchDownY) > touchSlop) {
                            CommentInputDialog.this.dismiss();
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Without a picture, the button is enabled only for 1 to 200 chars after trimming. For
     * example, "  a " trims to "a", length 1, and is enabled, while "   " trims to length 0 and is
     * disabled. With a picture, the button is always enabled, even for empty text.
     */
    private void refreshPublishButton() {
        if (!hasPicAttached()) {
            if (inputEditText != null) {
                // This also overwrites mText with the trimmed text, which onResume writes back, so
                // surrounding spaces are lost after a pause. The picture branch below updates
                // mText the same way.
                mText = inputEditText.getText().toString().trim();

                if (mText != null) {
                    int len = mText.length();

                    if (publishing) {
                        updatePublishButton(R.string.publishing_text, false, R.drawable.inputdialog_send_btn_bg_disable);
                    } else {
                        if (inputEditText != null && len >= 1) {
                            if (inputEditText != null && len <= 200) {
                                updatePublishButton(R.string.publish_text, true, R.drawable.inputdialog_send_btn_bg_enable);
                            } else {
                                updatePublishButton(R.string.publish_text, false, R.drawable.inputdialog_send_btn_bg_disable);
                            }
                        } else {
                            updatePublishButton(R.string.publish_text, false, R.drawable.inputdialog_send_btn_bg_disable);
                        }
                    }
                }
            }
        } else {
            if (inputEditText != null) {
                mText = inputEditText.getText().toString().trim();
            }
            updatePublishButton(R.string.publish_text, true, R.drawable.inputdialog_send_btn_bg_enable);
        }
    }

    private void updatePublishButton(int string, boolean enabled, int background) {
        // Skips the update when the fragment is no longer attached, such as a refresh posted from
        // the text watcher after dismissal.
        if (!isAdded() || isDetached()) return;

        // Only clickability changes, so a disabled-looking button simply ignores clicks; bold text
        // mirrors the enabled state.
        publishButton.setClickable(enabled);
        publishButton.setText(string);
        publishButton.setBackgroundResource(background);

        if (enabled) {
            publishButton.getPaint().setFakeBoldText(true);
        } else {
            publishButton.getPaint().setFakeBoldText(false);
        }
    }

    private void hideFaceIfMultiWindow() {
        // isInMultiWindowMode exists from API 24 on; below that the emoji button always stays
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity != null && activity.isInMultiWindowMode()) {
                if (faceButton != null) {
                    faceButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inserts at the cursor and rebuilds the whole text as a spannable so each emoji key is drawn
     * as its image. The cursor ends just after the inserted key.
     */
    private void insertText(String key, int textSize) {
        // The limit counts the raw key chars. For example, 195 chars plus a 7-char key gives 202,
        // which is over 200, so the key is refused with a toast.
        if (inputEditText.getText().length() + key.length() > 200) {
            ToastUtil.showResource(R.string.comment_input_max_toast);
            return;
        }

        if (!TextUtils.isEmpty(key)) {
            int start = inputEditText.getSelectionStart();
            StringBuilder sb = new StringBuilder(inputEditText.getText().toString());
            sb.insert(start, key);

            SpannableString spannableString = EmojiSpanBuilder.getInstance().buildSpannable(getContext(), sb.toString(), inputEditText);

            inputEditText.setText(spannableString);
            inputEditText.setSelection(start + key.length());
        }
    }

    private void checkPicTips() {
        // Each dialog creation increments the open counter in CommentPrefs until a picture has
        // been used once.
        if (!CommentPrefs.hasUsedPicture() && picTipsView != null) {
            CommentPrefs.incrementOpenCount();

            int tipsCount = CommentPrefs.getImageGuideTipsCount();
            if (CommentPrefs.getOpenCount() >= tipsCount) {
            }
        }
    }

    private void openPicChooser() {
        // Only one picture is allowed per comment, so the chooser is refused while one is
        // attached.
        if (hasPicAttached()) {
            ToastUtil.showCenteredText("仅可选择一张图片");
            return;
        }

        if (picTipsView != null && picTipsView.getVisibility() == View.VISIBLE) {
            picTipsView.hide();
        }

        if (mContext == null) return;
        // If permission is missing, the request is sent and the chooser is launched later from
        // onRequestPermissionsResult.
        if ((!checkStoragePermission())) return;

        launchImageChooser();
    }

    /**
     * Request code 101 is matched in onActivityResult, and the chooser is limited to one picture.
     * The first launch marks pictures as used, which stops the open counting in checkPicTips.
     */
    private void launchImageChooser() {
        Intent intent = new Intent(mContext, ImageChooseActivity.class);
        intent.putExtra("extra_max_selected", 1);
        startActivityForResult(intent, 101);

        if (CommentPrefs.hasUsedPicture()) {
            return;
        }

        CommentPrefs.setHasUsedPicture();
    }

    private boolean checkStoragePermission() {
        // Runtime permissions apply from API 23 on; earlier versions get them at install, so this
        // returns true. When write access is missing, read and write are both requested under code
        // 102 and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 102:
                // permissions and grantResults are parallel arrays. Only the read result decides
                // whether the chooser opens.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            launchImageChooser();
                        } else {
                            // The first denial shows a toast and records the flag, and later
                            // denials show a dialog offering to open the app's settings.
                            if (CommentPrefs.hasSdcardAuthority()) {
                                // Shown only when the stored flag is already set, meaning the
                                // plain toast was used on an earlier denial.
                                new AlertDialogBuilder(mContext)
                                        .build()
                                        .setTitle(mContext.getString(R.string.title_cant_open_gallery))
                                        .setMessage(mContext.getString(R.string.msg_cant_save_video))
                                        .setNegativeButton(mContext.getString(R.string.dialog_cancel))
                                        .setPositiveButton(mContext.getString(R.string.btn_open), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                XrayTraceInstrument.enterViewOnClick(this, v);
                                                CommentFileUtils.openGallery(mContext);
                                                XrayTraceInstrument.exitViewOnClick();
                                            }
                                        }).show();
                            } else {
                                ToastUtil.showCenteredText(CommentPrefs.getImageAuthorityMsg());

                                CommentPrefs.grantSdcardAuthority();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                // Only the first selected path is used.
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled or empty selection leaves pendingImage and the preview
                    // unchanged.
                    if (SelectedImages.getPaths() == null || SelectedImages.getPaths().size() <= 0) {
                        return;
                    }

                    // The path is read from the static SelectedImages holder filled by the
                    // chooser; clearPicPreview empties that holder.
                    pendingImage = new CommentImage();
                    pendingImage.setPath(SelectedImages.getPaths().get(0));

                    refreshPicPreview();
                }
        }
    }

    /**
     * A draft that does not match this topic is discarded. Compression of the picture starts in
     * the background while the preview is shown, and the keyboard is reopened 300 ms later through
     * the handler.
     */
    private void refreshPicPreview() {
        CommentApi.CommentDraft draft = CommentApi.getDraft();

        // Restore the draft picture only when it belongs to the current topic
        if (draft != null && !TextUtils.isEmpty(draft.topicId)
                && !TextUtils.isEmpty(this.topicId) && TextUtils.equals(this.topicId, draft.topicId)) {
            pendingImage = draft.pendingImage;
        } else {
            CommentApi.clearDraft();
        }

        // Returns before the view exists or when there is no picture; in that case the publish
        // button is not refreshed here.
        if (picPreviewFrame == null || picPreviewView == null || pendingImage == null) return;

        if (TextUtils.isEmpty(pendingImage.getPath())) {
            picPreviewFrame.setVisibility(View.GONE);

            return;
        }

        compressPicAsync(pendingImage.getPath());

        picPreviewFrame.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (emojiPanel != null) {
                    emojiPanel.showKeyboard();
                }
            }
        }, 300);

        Uri mUri;

        // Loads the compressed copy when one already exists, otherwise the original file.
        if (!TextUtils.isEmpty(pendingImage.getCompressedPath())) {
            mUri = Uri.parse("file://" + pendingImage.getCompressedPath());
        } else {
            mUri = Uri.parse("file://" + pendingImage.getPath());
        }

        int pictureWidth = DisplayUtils.getDisplayWidth(mContext);
        int pictureHeight = DisplayUtils.getDisplayHeight(mContext);

        // Resizing to the screen size keeps a large photo from being decoded at full resolution
        // for the small preview.
        ResizeOptions resizeOptions = new ResizeOptions(pictureWidth, pictureHeight);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(mUri)
                .setResizeOptions(resizeOptions)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setOldController(picPreviewView.getController())
                .setImageRequest(request)
                .build();

        picPreviewView.setController(controller);

        refreshPublishButton();
    }

    /**
     * pendingImage is always cleared, but the frame, button, SelectedImages and draft are only
     * reset once the views exist.
     */
    private void clearPicPreview() {
        if (pendingImage != null) {
            pendingImage = null;
        }

        if (picPreviewFrame == null) return;

        picPreviewFrame.setVisibility(View.GONE);
        refreshPublishButton();
        SelectedImages.clearAll();
        CommentApi.clearDraft();
    }

    /**
     * A picture set with an empty path leaves the frame hidden, so it does not count as attached.
     */
    private boolean hasPicAttached() {
        return (picPreviewFrame != null && pendingImage != null)
                && picPreviewFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * The cache path is set once compressing has finished. On failure it is reset to "", which
     * callers treat as not compressed.
     */
    private void compressPicAsync(final String path) {
        // The image is captured in a local variable, so the result lands on the object that was
        // compressed even if pendingImage is replaced or cleared meanwhile. The copy goes to the
        // cache directory under the source file name.
        if (TextUtils.isEmpty(path) || pendingImage == null) return;

        final CommentImage image = pendingImage;
        IoThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = CommentFileUtils.getFileName(path);
                    String target = CommentFileUtils.joinPath(CommentFileUtils.getCacheDir(), fileName);

                    if (ImageUtils.compressAndSave(path, target) == null) {
                        image.setCompressedPath("");
                        showCompressFailToast();
                    } else {
                        image.setCompressedPath(target);
                    }
                } catch (Exception e) {
                    image.setCompressedPath("");
                    showCompressFailToast();
                }
            }
        });
    }

    /**
     * Compression runs on an IO pool thread, so the toast is posted to the main looper.
     */
    private static void showCompressFailToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showText("图片压缩失败");
            }
        });
    }

    /**
     * If no compressed copy exists, compression is restarted, but it runs asynchronously, so the
     * next check almost always falls back to the original path. That path is then measured, the
     * network and file existence are checked, and the loading animation replaces the publish
     * button before the upload.
     */
    private void submitWithPic(String content) {
        if (pendingImage == null || TextUtils.isEmpty(pendingImage.getPath())) return;

        if (TextUtils.isEmpty(pendingImage.getCompressedPath())) {
            compressPicAsync(pendingImage.getPath());
        }

        // Fall back to the original file while no compressed copy is available
        if (TextUtils.isEmpty(pendingImage.getCompressedPath())) {
            pendingImage.setCompressedPath(pendingImage.getPath());
        }

        int[] size = ImageSizeUtils.getImageSize(pendingImage.getCompressedPath());
        // The array holds width then height; a null or short result leaves the stored size
        // unchanged.
        if (size != null && size.length > 1) {
            pendingImage.setWidth(size[0]);
            pendingImage.setHeight(size[1]);
        }

        if (mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.showResourceWithDuration(R.string.network_invalid, Toast.LENGTH_SHORT);
            return;
        }

        if (pendingImage == null || TextUtils.isEmpty(pendingImage.getCompressedPath())) {
            ToastUtil.showText("图片压缩失败");
            return;
        }

        if (!new File(pendingImage.getCompressedPath()).exists()) {
            ToastUtil.showTextWithDuration("图片不存在", Toast.LENGTH_SHORT);
            return;
        }

        try {
            // Failures while switching to the loading view are ignored, so the upload still
            // starts.
            loadingAnimationView.setVisibility(View.VISIBLE);
            loadingAnimationView.playAnimation();
            publishButton.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

        uploadPic(content);
    }

    /**
     * Uploads whatever compressedPath holds at this point, which may be the original file after
     * the fallback in submitWithPic.
     */
    private void uploadPic(final String content) {
        CommentManager.getInstance().upload(pendingImage.getCompressedPath(), new OnUploadCallback() {
            @Override
            public void onSuccess(String url) {
            }

            @Override
            public void onFail(boolean networkFail, String info) {
            }
        });
    }

    /**
     * topicId is used to match the draft, to open the image browser and for stats, so this must
     * run before the view is created.
     */
    public void setSourceInfo(String tagSource, String mTag, String pageSource, String pageSourceId, String topicId) {
        this.tagSource = tagSource;
        this.mTag = mTag;
        this.pageSource = pageSource;
        this.pageSourceId = pageSourceId;
        this.topicId = topicId;
    }

    /**
     * show is called right after the dialog is shown; onCommentSubmitted gets the current text,
     * with the picture marker when one is attached, on each dismiss.
     */
    public interface InputCallback {
        void show();

        void onCommentSubmitted(String content);
    }

    public interface PanelListener {
        void onPanelAction();
    }

    /**
     * image is null for text-only comments.
     */
    public interface PublishListener {
        void onPublish(CommentImage image, String content);
    }

    /**
     * Works like a plain length cap, but shows a toast when the text is full and never splits a
     * surrogate pair. For example, with 198 chars present and 5 pasted, keep is 2, so the first 2
     * chars are accepted. If the second one is a high surrogate, only 1 is kept.
     */
    private static class MaxLengthFilter implements InputFilter {
        private final int maxLength;

        public MaxLengthFilter(int max) {
            this.maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int len = dest.length();
            // Room left once the replaced range dstart to dend is removed. For example, replacing
            // 3 of 200 chars leaves room for 3.
            int keep = maxLength - (len - (dend - dstart));

            if (keep <= 0) {
                ToastUtil.showResource(R.string.comment_input_max_toast);
                return "";
            }

            // Returning null tells the framework to accept the source unchanged.
            if (keep >= end - start) {
                return null;
            }

            // Do not cut a surrogate pair in half
            keep += start;
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                if (--keep == start) {
                    return "";
                }
            }

            return source.subSequence(start, keep);
        }
    }

    /**
     * Holds the dialog only weakly, so runnables still queued on it do not keep a destroyed dialog
     * in memory.
     */
    private static class DialogHandler extends Handler {
        private final WeakReference<CommentInputDialog> dialogRef;

        public DialogHandler(CommentInputDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }
    }
}
