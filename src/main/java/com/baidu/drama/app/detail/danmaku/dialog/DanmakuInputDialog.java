/*
 * Shows a bottom-anchored input dialog for writing a danmaku, with optional color and character
 * pickers, a length filter, a live character counter and a send button. Callers configure it
 * through the setters before showing it, because onCreate and onCreateView read that state once to
 * build the window. Text edits feed updatePublishButton and updateRestrictText, which also keeps
 * the draft in mText so it can be restored on resume. The color and character panels are toggled
 * by null checks and shut each other, hiding the keyboard while open. Sending goes through
 * SendListener, and every dismissal hides the keyboard and reports the leftover text to
 * DismissListener.
 */
package com.baidu.drama.app.detail.danmaku.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config2.DanmakuConfig;
import com.baidu.drama.app.detail.danmaku.callback.BarrageCallback;
import com.baidu.drama.app.detail.danmaku.dialog.view.SendMsgButtomView;
import com.baidu.drama.app.detail.danmaku.model.Danmaku;
import com.baidu.drama.app.detail.danmaku.model.DanmakuTextList;
import com.baidu.drama.app.detail.danmaku.stats.DanmakuLogger;
import com.baidu.drama.app.dramadetail.model.CharacterList;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.pridatec.emoji.HKCommentEditText;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

/**
 * Serves as the single click handler for the send button, the character avatar button and the
 * selected-character chip. It is also the edit text's back listener, so back pressed while typing
 * closes the dialog.
 */
@Instrumented
public class DanmakuInputDialog extends DialogFragment implements View.OnClickListener,
        HKCommentEditText.OnBackListener {

    public static String TAG = "DanmaKuInputDialog";

    /**
     * Holds the dialog only through a weak reference, so a pending message cannot keep the
     * fragment reachable; onDestroy asks it to drop pending callbacks.
     */
    private final DialogHandler handler = new DialogHandler(this);

    /**
     * While true, updatePublishButton shows the publishing label and keeps the button disabled
     * whatever the text is; clearInput resets it to false.
     */
    private boolean publishing = false;

    private BaseActivity activity;

    /**
     * Trimmed draft written by updatePublishButton on each edit and put back into the field in
     * onCreateView and onResume, so a dismissed and reshown dialog keeps its draft until a
     * successful send clears it.
     */
    private String mText;

    /**
     * Current text color, passed to SendListener; starts as the white resource, is replaced on
     * color selection and goes back to white on removal.
     */
    private int mColor = BaseApplication.getInstance().getResources()
            .getColor(com.baidu.mv.drama.R.color.white);
    /**
     * Null when no color is chosen; it is handed to SendListener as is.
     */
    private String selectedColorName;
    private LinearLayout rootLayout;
    private TextView restrictTextView;
    private HKCommentEditText commentEditText;
    private ImageView colorChoiceButton;

    /**
     * danmakuList stays null if the color config fails to parse, and that alone hides the color
     * button.
     */
    private JSONArray danmakuConfigArray;

    private DanmakuTextList danmakuList = null;
    private String danmakuConfigJson;
    /**
     * Zero means unset, and onCreate then falls back to the configured word limit; the value is
     * copied into MaxLengthFilter when the view is built, so later changes do not reach that
     * filter.
     */
    private int maxLength;
    /**
     * -1 means nothing is selected; both indexes are handed to the picker views so they can mark
     * the current choice, and both are reset after a successful send.
     */
    private int colorIndex = -1;
    private int characterIndex = -1;
    /**
     * Each panel field is non-null only while that panel is attached to rootLayout, so the null
     * checks double as open/closed toggles.
     */
    private ColorChoiceView colorChoiceView;
    private CharacterChoiceView characterChoiceView;
    private SimpleDraweeView characterAvatarView;
    private SimpleDraweeView selectedCharacterIcon;
    private TextView selectedCharacterName;
    private Context mContext;

    private CharacterList roleList;
    private String dramaId;
    private String episodeId;
    private String sourceId;
    private String roleId;
    private SendMsgButtomView sendButton;


    private String hintText;

    //touch
    private float touchDownY;
    /**
     * Y positions and the system touch slop used by setupTouchDismiss to turn a vertical drag on
     * the root layout into a dismissal.
     */
    private float touchMoveY;
    private float touchSlop = ViewConfiguration.get(BaseApplication.getInstance())
            .getScaledTouchSlop();

    /**
     * Empty before any choice and null after clearCharacterChoice; onCreateView re-shows the chip
     * only when both icon URL and label are non-empty, and TextUtils.isEmpty covers both the empty
     * and the null case.
     */
    private String characterIconUrl = "";
    private String characterLabel = "";
    private String characterId = "";
    private SendListener sendListener;
    private DismissListener dismissListener;
    private PageInfoProvider appLogger;
    /**
     * Must be set before the view is created, since onCreateView reads it once to decide whether
     * the color and character buttons appear.
     */
    private boolean choiceEnabled = false;
    private int sendCount = 0;

    /**
     * No fragment arguments are read, so all configuration goes through the setters on the
     * returned instance before show.
     */
    public static DanmakuInputDialog newInstance() {
        return new DanmakuInputDialog();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setChoiceEnabled(boolean enabled) {
        this.choiceEnabled = enabled;
    }

    /**
     * setText("") also fires the text watcher, but that work is posted; the direct
     * updatePublishButton call refreshes the button and sets mText to "" right away.
     */
    private void clearInput() {
        publishing = false;
        commentEditText.setText("");
        updatePublishButton();
    }

    /**
     * Returns false before onCreateDialog has built the dialog and after it is gone.
     */
    public boolean isDialogShowing() {
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    /**
     * Applies the picked color to both the character label and the edit text so the preview
     * matches what will be sent.
     */
    private ColorChoiceView.ColorChoiceListener colorListener = new ColorChoiceView.ColorChoiceListener() {
        @Override
        public void onColorSelected(int color, String colorName, int position) {
            mColor = color;
            selectedColorName = colorName;
            colorIndex = position;
            selectedCharacterName.setTextColor(mColor);
            commentEditText.setTextColor(mColor);
        }

        @Override
        public void onColorRemoved(int position) {
            // Resets to the white resource and clears the color name; colorIndex takes whatever
            // position the view reports for the removal.
            mColor = mContext.getResources().getColor(com.baidu.mv.drama.R.color.white);
            selectedColorName = null;
            colorIndex = position;
            selectedCharacterName.setTextColor(mColor);
            commentEditText.setTextColor(mColor);
        }
    };

    /**
     * Receives picks from the character panel and mirrors them in the chip shown beside the input.
     */
    private CharacterChoiceView.CharacterChoiceListener characterListener = new CharacterChoiceView.CharacterChoiceListener() {
        @Override
        public void onCharacterSelected(String label, String iconUrl, String id, int position) {
            characterIndex = position;
            characterIconUrl = iconUrl;
            // The label gets a ": " suffix so the chip reads like a speaker prefix, e.g. "Hero"
            // becomes "Hero: ".
            characterLabel = label.concat(": ");
            characterId = id;
            showCharacterChoice(characterIconUrl, characterLabel);
            // The chip stays unclickable while the panel is still open; removeCharacterChoice
            // makes it clickable again.
            setCharacterChoiceClickable(false);
        }

        @Override
        public void onCharacterRemoved(int position) {
            // Clearing comes first, so the index stored afterwards is the position reported by the
            // view rather than a reset value.
            clearCharacterChoice();
            characterIndex = position;
        }
    };

    /**
     * Works at any time: before the view exists the hint is applied in onCreateView, after that it
     * is set on the field directly.
     */
    public void setHintText(String text) {
        hintText = text;
        if (commentEditText != null) {
            commentEditText.setHint(hintText);
        }
    }

    public DanmakuInputDialog setSendListener(SendListener listener) {
        sendListener = listener;
        return this;
    }

    public DanmakuInputDialog setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * Every field, appLogger included, is assigned only when roleList is non-null; a null list
     * leaves earlier values in place, and without roles the character button stays hidden.
     */
    public DanmakuInputDialog setRoleData(CharacterList roleList, String episodeId,
                                          String sourceId, String dramaId,
                                          PageInfoProvider appLogger) {
        if (roleList != null) {
            this.roleList = roleList;
            this.dramaId = dramaId;
            this.episodeId = episodeId;
            this.sourceId = sourceId;
            this.appLogger = appLogger;
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is kept for image loading and IME lookups; activity is set only when that
        // context is a BaseActivity.
        mContext = getContext();
        if (mContext instanceof BaseActivity) {
            activity = (BaseActivity) mContext;
        }
        // Zero means no caller called setMaxLength, so the configured maximum word count is used
        // instead.
        if (maxLength == 0) {
            setMaxLength(DanmakuConfig.getMaxWordNum());
        }
    }

    /**
     * Needs the view to exist, since it hides the chip views; after it runs, a send passes a null
     * characterId.
     */
    private void clearCharacterChoice() {
        characterIconUrl = null;
        characterLabel = null;
        characterId = null;
        selectedCharacterIcon.setVisibility(View.GONE);
        selectedCharacterName.setVisibility(View.GONE);
    }

    private void showCharacterChoice(String characterIconUrl, String characterLabel) {
        // A zero color is skipped, so the label keeps its current color.
        if (mColor != 0) {
            selectedCharacterName.setTextColor(mColor);
        }
        selectedCharacterIcon.setVisibility(View.VISIBLE);
        selectedCharacterName.setVisibility(View.VISIBLE);
        selectedCharacterName.setText(characterLabel);
        // The icon is loaded at a 21dp square, converted to pixels for the current density.
        DraweeImageLoader.with(mContext)
                .resize(DisplayUtils.dip2px(mContext, 21), DisplayUtils.dip2px(mContext, 21))
                .load(characterIconUrl)
                .into(selectedCharacterIcon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Styles the window as a transparent, padding-free strip of full width, pinned to the
        // bottom so the input sits on top of the keyboard.
        getDialog().setCanceledOnTouchOutside(true);
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.danmaku_input_dialog, container, false);
        // The root must be focusable in touch mode to get key events; back is handled on
        // ACTION_DOWN only, so the matching ACTION_UP falls through.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dismiss();
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        restrictTextView = (TextView) rootLayout.findViewById(R.id.publish_restrict);
        selectedCharacterIcon = (SimpleDraweeView) rootLayout.findViewById(R.id.character_choiced_icon);
        selectedCharacterName = (TextView) rootLayout.findViewById(R.id.character_choiced_name);
        commentEditText = (HKCommentEditText) rootLayout.findViewById(R.id.danmu_send_edittext);
        colorChoiceButton = (ImageView) rootLayout.findViewById(R.id.color_choice);
        // A parse failure is only printed; danmakuList then stays null and the color button is
        // hidden below.
        danmakuConfigJson = DanmakuConfig.getColorList();
        try {
            danmakuConfigArray = new JSONArray(danmakuConfigJson);
            danmakuList = DanmakuTextList.parse(danmakuConfigArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The color button shows only when at least one color item parsed and choiceEnabled was
        // set before this point.
        if (danmakuList != null && danmakuList.getItems().size() >= 1 && choiceEnabled) {
            colorChoiceButton.setVisibility(View.VISIBLE);
            DanmakuLogger.logColorIconShow(appLogger,
                    dramaId, episodeId, sourceId);
            colorChoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DanmakuLogger.logColorIconClick(appLogger,
                            dramaId, episodeId, sourceId);
                    // A second tap closes the open color panel and brings the keyboard back;
                    // otherwise any character panel is closed first so only one panel is open.
                    if (colorChoiceView != null) {
                        removeColorChoice();
                        showKeyboard();
                    } else {
                        if (characterChoiceView != null) {
                            removeCharacterChoice();
                        }
                        colorChoiceButton.setBackgroundResource(R.drawable.btn_color_choose);
                        colorChoiceView = new ColorChoiceView(mContext, colorIndex, colorListener);
                        colorChoiceView.show(danmakuList, appLogger, dramaId, episodeId, sourceId);
                        colorChoiceView.setVisibility(View.VISIBLE);
                        hideKeyboard();
                        // Making the field unfocusable means a tap on it fires its click listener,
                        // which closes the panels and restores focus, instead of silently focusing
                        // it behind the panel.
                        commentEditText.setFocusable(false);
                        rootLayout.addView(colorChoiceView);
                    }
                }
            });
        } else {
            colorChoiceButton.setVisibility(View.GONE);
        }

        characterAvatarView = (SimpleDraweeView) rootLayout.findViewById(R.id.character_choice);

        // The button uses the first character's avatar, and that character's id is what the show
        // and click logs report as roleId.
        if (roleList != null && roleList.getCharacters() != null
                && roleList.getCharacters().size() > 0 && choiceEnabled) {
            characterAvatarView.setVisibility(View.VISIBLE);
            roleId = roleList.getCharacters().get(0).getId();
            DanmakuLogger.logShow(appLogger,
                    "barrage_role_icon",
                    dramaId, episodeId, sourceId,
                    roleId);
            DraweeImageLoader.with(mContext).resize(DisplayUtils.dip2px(mContext, 23),
                    DisplayUtils.dip2px(mContext, 23)).load(roleList.getCharacters().get(0)
                    .getAvatar()).into(characterAvatarView);
            characterAvatarView.setOnClickListener(this);
        }

        // Restores the draft and color from an earlier showing; a leftover character choice is
        // re-shown with a clickable chip.
        commentEditText.setText(mText);
        if (mColor != 0) {
            commentEditText.setTextColor(mColor);
        }
        if (!TextUtils.isEmpty(characterIconUrl) && !TextUtils.isEmpty(characterLabel)) {
            showCharacterChoice(characterIconUrl, characterLabel);
            setCharacterChoiceClickable(true);
        }
        if (TextUtils.isEmpty(hintText)) {
            commentEditText.setHint(DanmakuConfig.getDefaultCharSequence());
        } else {
            commentEditText.setHint(hintText);
        }
        commentEditText.setBackListener(this);
        // Replaces any filters already on the field with one length filter built from the current
        // maxLength.
        commentEditText.setFilters(new InputFilter[]{
                new MaxLengthFilter(maxLength)});
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Posted so the button and counter update after the current edit, including other
                // watchers, has finished.
                commentEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePublishButton();
                        // The counter uses the raw length, spaces included, while the button
                        // checks the trimmed length.
                        updateRestrictText(s);
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key events inside the fast-click window skip the check below and still reach the
                // field, since false is returned.
                if (DisplayUtils.isFastClick()) {
                    return false;
                }
                // Delete pressed on an already empty field removes the character chip; returning
                // false still lets the field handle the key.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && TextUtils.isEmpty(commentEditText.getText())) {
                    characterIndex = -1;
                    clearCharacterChoice();
                }
                return false;
            }
        });
        // Tapping the field closes any open panel and restores focus and keyboard, reversing what
        // opening a panel did.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorChoiceView != null) {
                    removeColorChoice();
                }
                if (characterChoiceView != null) {
                    removeCharacterChoice();
                }
                commentEditText.setFocusable(true);
                commentEditText.setFocusableInTouchMode(true);
                showKeyboard();
            }
        });
        // The field takes focus and the keyboard is requested as soon as the view is built.
        commentEditText.requestFocus();
        sendButton = (SendMsgButtomView) rootLayout.findViewById(R.id.publish_btn);
        sendButton.setOnClickListener(this);

        updatePublishButton();
        setupTouchDismiss();

        showKeyboard();

        return rootLayout;
    }

    /**
     * Acts only when the panel's isReady returns true; otherwise the panel stays attached and the
     * field stays unfocusable. It also resets the color button background, which opening the color
     * panel changes.
     */
    private void removeCharacterChoice() {
        if (characterChoiceView.isReady()) {
            colorChoiceButton.setBackgroundResource(R.drawable.btn_color);
            characterChoiceView.destory();
            rootLayout.removeView(characterChoiceView);
            characterChoiceView.setVisibility(View.GONE);
            characterChoiceView = null;
            setCharacterChoiceClickable(true);
            commentEditText.setFocusable(true);
            commentEditText.setFocusableInTouchMode(true);
            showKeyboard();
        }
    }

    /**
     * Same teardown as removeCharacterChoice for the color panel, also guarded by isReady; it
     * leaves the character chip's clickability alone.
     */
    private void removeColorChoice() {
        if (colorChoiceView.isReady()) {
            colorChoiceButton.setBackgroundResource(R.drawable.btn_color);
            colorChoiceView.destory();
            rootLayout.removeView(colorChoiceView);
            colorChoiceView.setVisibility(View.GONE);
            colorChoiceView = null;
            commentEditText.setFocusable(true);
            commentEditText.setFocusableInTouchMode(true);
            showKeyboard();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so the dialog is built with it, and the
        // title feature is dropped before any content is added.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.InputDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor to the end of the restored draft; empty text needs no selection.
        commentEditText.setText(mText);
        if (!TextUtils.isEmpty(mText)) {
            commentEditText.setSelection(mText.length());
        }
    }

    /**
     * The keyboard is hidden 400 ms after dismissal through a runnable posted on the edit text,
     * while super.onDismiss runs at once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // 延迟关闭
        commentEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (commentEditText != null) {
                    hideKeyboard();
                }
            }
        }, 400);
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismiss();
    }

    /**
     * Hides the IME first, then dismisses with state loss allowed only when the context is a
     * non-finishing Activity, printing any exception. The draft, or "" when empty, goes to
     * DismissListener even if the window itself was not dismissed, and the send button's loading
     * state is always cleared.
     */
    @Override
    public void dismiss() {
        if (commentEditText != null) {
            InputMethodManager imm = (InputMethodManager) commentEditText
                    .getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
            }
            try {
                if (mContext instanceof Activity
                        && !((Activity) mContext).isFinishing()) {
                    super.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dismissListener != null) {
                // This local mText shadows the field and only carries the text to the listener.
                CharSequence mText = TextUtils.isEmpty(commentEditText.getText()) ? "" : commentEditText.getText();
                dismissListener.onDismissWithText(mText.toString());
            }
        }
        if (sendButton != null) {
            sendButton.setLoadingViewState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy the context is null, so a later dismiss fails the instanceof check and
        // skips dismissAllowingStateLoss.
        activity = null;
        mContext = null;
        try {
            handler.removeCallbacks(null);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Does nothing without a SendListener. Text is trimmed first, so "  hi  " is sent as "hi" and
     * a whitespace-only draft shows a toast instead.
     */
    private void sendComment() {
        if (sendListener != null && commentEditText.getText() != null) {
            String text = commentEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendButton.setLoadingViewState(true);
                // Color name may be null and characterId may be empty or null when nothing is
                // chosen; the listener reports back through the callback.
                sendListener.send(text, mColor, selectedColorName, characterId, new BarrageCallback() {
                    @Override
                    public void onSuccess(Danmaku d) {
                        // Clearing before dismiss means DismissListener gets "" rather than the
                        // sent text; both selections are then reset for the next showing.
                        sendButton.setLoadingViewState(false);
                        // 输入框清空
                        clearInput();
                        dismiss();
                        characterIndex = -1;
                        colorIndex = -1;
                        clearCharacterChoice();
                    }

                    @Override
                    public void onError(String e) {
                        // On error only the loading state is cleared, so the text stays for a
                        // retry.
                        sendButton.setLoadingViewState(false);
                    }
                });
            } else {
                ToastUtil.showText("请先输入内容");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Repeated taps inside the fast-click window are ignored for every view this listener
        // handles.
        if (DisplayUtils.isFastClick()) {
            return;
        }

        if (v == sendButton) {
            // A logged-out user sees the dialog dismissed before login starts; sendComment runs
            // after login succeeds and reads whatever text the field still holds.
            if (UserEntity.get().isLogin()) {
                sendComment();
            } else {
                dismiss();
                LoginFlow.startLogin(mContext, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        sendComment();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        // The avatar button and both chip views share one toggle; only the logged type and role id
        // differ between them.
        if (v == characterAvatarView || v == selectedCharacterIcon || v == selectedCharacterName) {
            String roleIdTmp;
            String type;
            // 点击头像
            if (v == characterAvatarView) {
                type = "barrage_role_icon";
                roleIdTmp = roleId;
                // The avatar path makes the field unfocusable even before checking whether the
                // panel is being opened or closed.
                commentEditText.setFocusable(false);

            } else {
                // 点击角色标签
                type = "left_role_icon";
                roleIdTmp = characterId;
            }
            DanmakuLogger.logClick(appLogger,
                    type, dramaId, episodeId, sourceId, roleIdTmp);

            // A second tap closes the panel; otherwise any color panel is closed first, the chip
            // is made unclickable and the character panel is added under the input.
            if (characterChoiceView != null) {
                removeCharacterChoice();
                showKeyboard();
            } else {
                if (colorChoiceView != null) {
                    removeColorChoice();
                }
                setCharacterChoiceClickable(false);
                characterChoiceView = new CharacterChoiceView(mContext, characterIndex, characterListener);
                characterChoiceView.show(roleList, appLogger,
                        dramaId, episodeId, sourceId);
                characterChoiceView.setVisibility(View.VISIBLE);
                hideKeyboard();
                commentEditText.setFocusable(false);
                rootLayout.addView(characterChoiceView);
            }
        }
    }

    @Override
    public void onBack(EditText text) {
        // getDialog() is assumed non-null whenever the field reports back.
        if (getDialog().isShowing()) {
            dismiss();
        }
    }

    /**
     * Keeps only a weak reference to the dialog and defines no message handling of its own.
     */
    private static class DialogHandler extends Handler {

        private final WeakReference<DanmakuInputDialog> dialogRef;

        public DialogHandler(DanmakuInputDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }
    }

    /**
     * The implementer does the actual sending and must answer through the callback, which drives
     * the loading state and, on success, clears and closes the dialog.
     */
    public interface SendListener {
        public void send(String msg, int color, String fontColorName, String characterId,
                         BarrageCallback callback);
    }

    /**
     * onDismissWithText gets the leftover draft on every dismiss; show fires after the dialog has
     * been shown.
     */
    public interface DismissListener {
        public void onDismissWithText(String text);

        public void show();
    }

    /**
     * When the fragment is already added and not being removed, a transaction on it is committed
     * allowing state loss before super.show runs. dismissListener.show() fires only if no exception
     * is thrown first.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from the removal or from super.show are printed and swallowed, so the caller
        // gets no error when showing fails.
        try {
            if (this.isAdded() && !this.isRemoving()) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            super.show(manager, tag);
            if (dismissListener != null) {
                dismissListener.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The root consumes every touch because onTouch returns true. A drag past the slop either way
     * dismisses: with a 24 px slop, down at 100 and a move to 130 gives 30 > 24, so the dialog
     * closes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchDismiss() {
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = event.getY();
                        if (Math.abs(touchMoveY - touchDownY) > touchSlop) {
                            dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Caps the field at maxLength chars and shows a toast with that limit when no room is left.
     */
    private static class MaxLengthFilter implements InputFilter {
        private final int maxLength;

        public MaxLengthFilter(int mLength) {
            maxLength = mLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Room left once the replaced range is taken out: max 20, current length 18 with 2
            // chars selected gives 20 - (18 - 2) = 4.
            final int keep = maxLength - (dest.length() - (dend - dstart));
            // No room at all: the insert is rejected and the limit is shown in a toast.
            if (keep <= 0) {
                ToastUtil.showText(String.format(Application.getInstance().getString(
                        R.string.danmaku_input_max_toast),
                        String.valueOf(maxLength)));
                return "";
            } else if (keep >= (end - start)) {
                return null;
            } else {
                // Only the first keep chars are kept, e.g. pasting "abcdef" with 3 left inserts
                // "abc".
                end = start + keep;
                // If the cut would split a surrogate pair, the high half is dropped too; when that
                // leaves nothing, the insert is rejected.
                if (Character.isHighSurrogate(source.charAt(end - 1))) {
                    --end;
                    if (end == start) {
                        return "";
                    }
                }
                return source.subSequence(start, end);
            }
        }
    }

    /**
     * Does nothing unless the field exists and the fragment is attached. It stores the trimmed
     * draft in mText, then picks one state: publishing, empty, over the limit or sendable.
     */
    private void updatePublishButton() {
        if (commentEditText == null || !isAdded() || isDetached()) {
            return;
        }
        mText = commentEditText.getText().toString().trim();
        if (mText == null) {
            return;
        }
        // The length is taken after trimming, so a draft of only spaces counts as 0 and keeps the
        // button disabled.
        int len = mText.length();
        if (publishing) {
            setPublishButton(R.string.publishing_danmaku_text, false,
                    R.drawable.inputdialog_send_btn_bg_disable);
            return;
        }
        if (commentEditText == null || len < 1) {
            setPublishButton(R.string.publish_danmaku_text, false,
                    R.drawable.inputdialog_send_btn_bg_disable);
            return;
        }
        if (commentEditText == null || len > maxLength) {
            setPublishButton(R.string.publish_danmaku_text, false,
                    R.drawable.inputdialog_send_btn_bg_disable);
            return;
        }
        setPublishButton(R.string.publish_danmaku_text, true, R.drawable.inputdialog_send_btn_bg_enable);
    }

    /**
     * Skipped when the fragment is not attached; clickability, label and background always change
     * together.
     */
    private void setPublishButton(int text, boolean clickable, int bgResId) {
        if (!isAdded() || isDetached()) {
            return;
        }
        sendButton.setClickable(clickable);
        sendButton.setButText(text);
        sendButton.setBackgroundResource(bgResId);
    }

    @SuppressLint("StringFormatMatches")
    private void updateRestrictText(CharSequence text) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // Fills the counter template with the raw length and the limit, e.g. "ab " with a limit of
        // 20 gives 3 and 20, and renders it as HTML.
        restrictTextView
                .setText(Html.fromHtml(getString(R.string.pubsh_share_restrict,
                        text.length(), maxLength)));
    }

    /**
     * Focus is requested first and the IME call is posted so it runs after focus takes effect; it
     * uses mContext, which onDestroy clears.
     */
    private void showKeyboard() {
        commentEditText.requestFocus();
        commentEditText.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEditText, 0);
            }
        });
    }

    /**
     * Uses the edit text's window token, so it acts on the dialog window that holds the field.
     */
    private void hideKeyboard() {
        ((InputMethodManager) commentEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Listener and clickable flag change together, so the chip never stays clickable without a
     * handler or keeps a handler while disabled.
     */
    private void setCharacterChoiceClickable(boolean isClickable) {
        if (isClickable) {
            selectedCharacterIcon.setOnClickListener(this);
            selectedCharacterName.setOnClickListener(this);
            selectedCharacterIcon.setClickable(true);
            selectedCharacterName.setClickable(true);
        } else {
            selectedCharacterIcon.setClickable(false);
            selectedCharacterName.setClickable(false);
            selectedCharacterIcon.setOnClickListener(null);
            selectedCharacterName.setOnClickListener(null);
        }
    }

}
