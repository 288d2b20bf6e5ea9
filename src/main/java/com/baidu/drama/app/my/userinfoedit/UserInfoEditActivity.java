/*
 * Shows the signed-in user's profile fields and lets the user edit the nickname, sex, birthday,
 * signature and avatar. On setup a ProfileFeed presenter loads the profile JSON. onData parses
 * that JSON into a UserProfile and bindUserInfo copies it onto the setting rows. Each row tap
 * opens a picker or input dialog, unless the field is marked non-editable. A confirmed value is
 * sent as one key/value pair through UserinfoEditRequest.updateUserInfo behind a loading dialog;
 * on success the row is updated and a CommonEvent is posted. An avatar goes album or camera, then
 * ClipImageActivity, then PortraitUploadTask, then setPortrait; after a success the Handler
 * reloads the profile once four seconds have passed.
 */
package com.baidu.drama.app.my.userinfoedit;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.Application;
import com.baidu.drama.app.feed.framework.FeedLayoutConfig;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.entity.UserProfile;
import com.baidu.drama.app.my.info.ProfileFeed;
import com.baidu.drama.app.my.info.ProfileFeedFactory;
import com.baidu.drama.app.setting.SettingDialog;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.DatePickDialog;
import com.baidu.drama.infrastructure.widget.SettingItemView;
import com.baidu.drama.infrastructure.widget.dialog.PublishInputDialog;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SetPortraitCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.SetPortraitResult;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

import common.event.CommonEvent;
import common.statusbar.ProfileUpdateListener;
import common.ui.widget.ErrorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reachable through the route host "author" with path "/userEdit". The activity is its own click
 * listener for the rows and receives the presenter's feed callbacks through RefreshTask.Callback2.
 */
@DeepLinkAlias(host = "author", path = "/userEdit")
public class UserInfoEditActivity extends BaseSwipeActivity implements
    View.OnClickListener, RefreshTask.Callback2, ProfileUpdateListener {

    @InjectView(R.id.back_view)
    private ImageView backView;
    @InjectView(R.id.title_view)
    private TextView mTitle;
    @InjectView(R.id.siv_user_nick)
    private SettingItemView nicknameItem;
    @InjectView(R.id.siv_user_name)
    private SettingItemView nameItem;
    @InjectView(R.id.user_sex)
    private SettingItemView sexItem;
    @InjectView(R.id.user_birth)
    private SettingItemView birthItem;
    @InjectView(R.id.user_sign)
    private SettingItemView signItem;
    /**
     * Reloaded by bindUserInfo after each profile load, with its old image evicted from the Fresco
     * cache first.
     */
    @InjectView(R.id.user_pic)
    private SimpleDraweeView avatarView;
    @InjectView(R.id.bottom_line_view)
    private View bottomLine;
    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;
    @InjectView(R.id.user_error_view)
    private ErrorView errorView;

    /**
     * Built lazily on the first showLoading call and reused for every request afterwards;
     * onDestroy dismisses it if it is still showing.
     */
    private Dialog loadingDialog;
    /**
     * Content of loadingDialog; it loops while the dialog is up and is cancelled in hideLoading.
     */
    private LottieAnimationView loadingAnimation;

    /**
     * Both input dialogs are created on first use and then reused, so their hint, length limit and
     * listener are set only once.
     */
    private PublishInputDialog nicknameDialog;
    private PublishInputDialog signDialog;
    /**
     * Latest text reported by the dialog's onInputChanged. onOk sends it, and the success handler
     * writes it into the row.
     */
    private CharSequence nicknameText;
    private CharSequence signText;
    /**
     * Static, so its value is shared by every instance of this activity; it is passed to the
     * nickname dialog footer together with footerText.
     */
    private static boolean sNicknameEditable = true;
    /**
     * Static strings filled by initDefaultTexts only while empty, so the first instance's resource
     * text is kept for later instances.
     */
    private static String footerText;
    private static String nicknameNoneditableText;
    /**
     * 1 for male and 0 for female. Each sex picker button assigns it before calling updateSex,
     * which reads this field.
     */
    private int sex;
    /**
     * Date string from the date picker; it is sent as "birthday" and shown on the row after the
     * server accepts it.
     */
    private String birthday;
    /**
     * Created by initPresenter; loadUserData later replaces its callback to confirm an avatar
     * upload.
     */
    protected ProfileFeed presenter;
    /**
     * Null until the first successful onData, and null again if parsing fails. While it is null
     * every editability check passes and the dialogs open freely.
     */
    private UserProfile userInfo;
    private Context mContext;
    /**
     * Optional "user_edit_info" intent extra, passed to ProfileFeedFactory when the presenter is
     * built; it stays null when the extra is absent.
     */
    private String editInfoKey;
    /**
     * Reset in initPresenter and set once a post-upload reload returns data. When true,
     * bindUserInfo refreshes only the avatar.
     */
    private boolean portraitChanged;

    // 1：记录开始时间；2：距开始满 4 秒后刷新资料
    private Handler mHandler = new Handler() {

        // Set by message 1; message 2 measures the four seconds from this time.
        private long startTime;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 must arrive before message 2, otherwise startTime is 0 and the first
                // message 2 reloads at once.
                case 1:
                    startTime = System.currentTimeMillis();
                    break;

                // Reloads only when at least 4000 ms have passed since startTime, otherwise
                // re-posts itself for the remainder. Example: message 2 handled 1500 ms after
                // start gives offset 1500 - 4000 = -2500, so it is re-sent with a 2500 ms delay
                // and then loads.
                case 2:
                    long offset = System.currentTimeMillis() - startTime
                        - 4000L;
                    if (offset >= 0) {
                        loadUserData();
                    } else {
                        sendEmptyMessageDelayed(2, -offset);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the presenter callback with one that treats any non-null JSON as proof the new
     * portrait is live. It then hides the loading dialog left up by the upload, toasts success,
     * and reports "avatar"="1" to the server. A null JSON is handled the same way as a failed
     * load.
     */
    private void loadUserData() {
        if (presenter != null) {
            presenter.setCallback(new ProfileFeed.ProfileFeedCallback() {
                @Override
                public void onDataLoaded(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        // Set before the server report, so any later binding skips the text rows
                        // and only refreshes the avatar.
                        portraitChanged = true;
                        hideLoading();
                        ToastUtil.showResource(R.string.sapi_user_profile_upload_success);
                        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                        params.add(Pair.create("avatar", "1"));
                        UserinfoEditRequest.updateUserInfo(Application.getInstance(),
                            params, new UserinfoEditRequest.UserinfoEditCallback() {
                                @Override
                                public void onSuccess(String str) {
                                    // Listeners are notified only after the "avatar" flag is
                                    // accepted; a failure is ignored silently.
                                    notifyProfileChanged();
                                }

                                @Override
                                public void onFailure(String str) {
                                }
                            });
                    } else {
                        onLoadFailed();
                    }
                }

                @Override
                public void onLoadFailed() {
                    hideLoading();
                    ToastUtil.showResource(R.string.sapi_user_profile_upload_failed);
                }
            });
            // Starts the reload whose result reaches the callback set above; nothing happens if
            // the presenter was never created.
            presenter.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the string lookups in the pickers and in
        // bindUserInfo.
        mContext = getApplicationContext();
        pageName = "profile_edit";
        setContentView(R.layout.activity_user_info);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        backView.setOnClickListener(this);
        signItem.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        birthItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);

        // Retrying from the error view reruns the whole setup, which builds a fresh presenter and
        // starts a new load.
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View view) {
                onSetupComplete();
            }
        });
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Pads the root container for the status bar.
        setPaddingStatusBar(rootContainer);
    }

    /**
     * The edit key must be read before initPresenter, because the factory uses it to choose the
     * feed. initDefaultTexts must also run before the nickname dialog is first built, since that
     * dialog reads footerText.
     */
    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("user_edit_info")) {
            editInfoKey = intent.getStringExtra("user_edit_info");
        }
        initDefaultTexts();
        initPresenter();
        mTitle.setText(R.string.edit_user_info);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.getPaint().setFakeBoldText(true);
        bottomLine.setVisibility(View.INVISIBLE);
        signItem.setRightTextSingleLine(true);
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.app_common_bg_normal;
    }

    @Override
    public boolean isLightBackground() {
        return false;
    }

    public void initPresenter() {
        portraitChanged = false;
        // A new presenter is built on every setup, including retries; the cast assumes the factory
        // returns a ProfileFeed.
        presenter = (ProfileFeed) ProfileFeedFactory.createProfileFeed(editInfoKey, true);
        // Routes load results into this activity's RefreshTask callbacks, mainly onData.
        presenter.setCallback(this);
        presenter.startInitialLoad();
    }

    /**
     * Drops any pending message 2 so a delayed reload cannot run after destruction. The loading
     * dialog is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(2);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Confirms a signature edit. Without a network it only shows a toast. A null signature, or one
     * that is empty after trimming, is rejected; for example "   " trims to "" and shows the
     * no_autograph toast. Otherwise the untrimmed text is sent as "describe".
     */
    private PublishInputDialog.InputListener signCallback =
        new PublishInputDialog.InputListener() {
            @Override
            public void onInputChanged(CharSequence text) {
                signText = text;
            }

            @Override
            public void onOk() {
                boolean connection = NetworkUtils.isNetworkAvailable(Application.getInstance());
                if (connection) {
                    if (signText != null && !TextUtils.isEmpty(signText.toString().trim())) {
                        showLoading();
                        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                        params.add(Pair.create("describe", String.valueOf(signText)));
                        UserinfoEditRequest.updateUserInfo(Application.getInstance(),
                            params, new UserinfoEditRequest.UserinfoEditCallback() {
                                @Override
                                public void onSuccess(String str) {
                                    hideLoading();
                                    ToastUtil.showResource(R.string.edit_autograph);
                                    // The row shows signText as it is when the response arrives,
                                    // not as it was captured when the request was sent.
                                    signItem.setRightHint(""
                                        + String.valueOf(signText));
                                    notifyProfileChanged();
                                }

                                @Override
                                public void onFailure(String str) {
                                    hideLoading();
                                    ToastUtil.showText(str);
                                }
                            });
                    } else {
                        ToastUtil.showResource(R.string.no_autograph);
                    }
                } else {
                    ToastUtil.showResource(R.string.updating_timeout);
                }
            }

            @Override
            public void onCancel() {
            }
        };

    /**
     * Confirms a nickname edit. Unlike the signature, only null or empty input is rejected: the
     * text is not trimmed, so "  " is sent as a nickname.
     */
    private PublishInputDialog.InputListener nicknameCallback =
        new PublishInputDialog.InputListener() {
            @Override
            public void onInputChanged(CharSequence text) {
                nicknameText = text;
            }

            @Override
            public void onOk() {
                boolean connection = NetworkUtils.isNetworkAvailable(Application.getInstance());
                if (connection) {
                    if (!TextUtils.isEmpty(nicknameText)) {
                        showLoading();
                        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                        params.add(Pair.create("nickname", String.valueOf(nicknameText)));
                        UserinfoEditRequest.updateUserInfo(Application.getInstance(),
                            params, new UserinfoEditRequest.UserinfoEditCallback() {
                                @Override
                                public void onSuccess(String str) {
                                    hideLoading();
                                    ToastUtil.showResource(R.string.edit_nickname);
                                    nicknameItem.setRightHint(""
                                        + String.valueOf(nicknameText));
                                    // Marks the nickname non-editable in the local copy, so the
                                    // next tap shows the server's info message instead of the
                                    // dialog until the profile is reloaded.
                                    if (userInfo != null && userInfo.getNicknameEdit() != null) {
                                        userInfo.getNicknameEdit().setEditable(false);
                                    }
                                    notifyProfileChanged();
                                }

                                @Override
                                public void onFailure(String str) {
                                    hideLoading();
                                    ToastUtil.showText(str);
                                }
                            });
                    } else {
                        ToastUtil.showResource(R.string.no_autograph);
                    }
                } else {
                    ToastUtil.showResource(R.string.updating_timeout);
                }
            }

            @Override
            public void onCancel() {
            }
        };

    /**
     * Taps that isFastClick reports as too quick are dropped, so a double tap cannot open two
     * pickers or send two requests.
     */
    @Override
    public void onClick(View v) {
        if (DisplayUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.user_pic:
                showAvatarPicker();
                break;
            case R.id.siv_user_nick:
                showNicknameDialog();
                break;
            case R.id.user_sex:
                showSexPicker();
                break;
            case R.id.user_birth:
                showBirthPicker();
                break;
            case R.id.user_sign:
                showSignDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Offers three buttons: album, camera and cancel. The chosen ImageFileUtils call starts the
     * flow that returns through onActivityResult.
     */
    private void showAvatarPicker() {
        final SettingDialog.SettingDialogBuilder builder = new SettingDialog.SettingDialogBuilder(
            this);
        builder.setPositiveButton(R.string.pick_from_photo,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageFileUtils.getInstance().pickFromAlbum(UserInfoEditActivity.this);
                    dialog.dismiss();
                }
            });
        builder.setNeutralButton(mContext.getString(R.string.pick_from_camera),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageFileUtils.getInstance().pickFromCamera(UserInfoEditActivity.this);
                    dialog.dismiss();
                }
            });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPresetState(false);
        builder.build().show();
    }

    /**
     * A field the server marked non-editable shows its info text and opens nothing. Otherwise male
     * sends 1 and female sends 0 through updateSex.
     */
    private void showSexPicker() {
        if (userInfo != null && userInfo.getSexEdit() != null
            && !userInfo.getSexEdit().isEditable()) {
            ToastUtil.showText(userInfo.getSexEdit().getInfo());
            return;
        }
        SettingDialog.SettingDialogBuilder builder = new SettingDialog.SettingDialogBuilder(this);
        builder.setPositiveButton(R.string.user_sex_male,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The field is set before updateSex, because updateSex and its success handler
                    // read sex rather than taking it as a parameter.
                    sex = 1;
                    updateSex();
                }
            });
        builder.setNeutralButton(mContext.getString(R.string.user_sex_female),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sex = 0;
                    updateSex();
                }
            });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Sends the current sex value; the row changes only after the server succeeds, so a failure
     * leaves the old hint and toasts the server's message.
     */
    private void updateSex() {
        boolean connection = NetworkUtils.isNetworkAvailable(Application.getInstance());
        if (connection) {
            showLoading();
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(Pair.create("sex", String.valueOf(sex)));
            UserinfoEditRequest.updateUserInfo(Application.getInstance(),
                params, new UserinfoEditRequest.UserinfoEditCallback() {
                @Override
                public void onSuccess(String str) {
                    hideLoading();
                    ToastUtil.showResource(R.string.edit_sex);
                    showSexHint(sex);
                    notifyProfileChanged();
                }

                @Override
                public void onFailure(String str) {
                    hideLoading();
                    ToastUtil.showText(str);
                }
            });
        } else {
            ToastUtil.showResource(R.string.updating_timeout);
        }
    }

    /**
     * Every value other than 1 shows the female label. For example 0 shows female, and so does an
     * unexpected 2.
     */
    private void showSexHint(int sex) {
        if (1 == sex) {
            sexItem.setRightHint(mContext.getString(R.string.user_sex_male));

        } else {
            sexItem.setRightHint(mContext.getString(R.string.user_sex_female));
        }
    }

    /**
     * Blocked like the other fields when the server says not editable. The selected dateString is
     * stored before the network check, so it is kept even when no request is sent.
     */
    private void showBirthPicker() {
        if (userInfo != null && userInfo.getBirthdayEdit() != null
            && !userInfo.getBirthdayEdit().isEditable()) {
            ToastUtil.showText(userInfo.getBirthdayEdit().getInfo());
            return;
        }
        DatePickDialog dialog = new DatePickDialog(this);
        dialog.setOnDateSelectListener(new DatePickDialog.DateSelectListener() {
            @Override
            public void onDateSelected(String dateString, String dateValue) {
                birthday = dateString;
                boolean connection = NetworkUtils.isNetworkAvailable(Application.getInstance());
                if (connection) {
                    showLoading();
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(Pair.create("birthday", String.valueOf(birthday)));
                    UserinfoEditRequest.updateUserInfo(Application.getInstance(),
                        params, new UserinfoEditRequest.UserinfoEditCallback() {
                            @Override
                            public void onSuccess(String str) {
                                hideLoading();
                                ToastUtil.showResource(R.string.edit_birth);
                                birthItem.setRightHint(birthday);
                                notifyProfileChanged();
                            }

                            @Override
                            public void onFailure(String str) {
                                hideLoading();
                                ToastUtil.showText(str);
                            }
                        });
                } else {
                    ToastUtil.showResource(R.string.updating_timeout);
                }
            }
        });
        dialog.show();
    }

    /**
     * Blocked when the field is not editable. A second show is also prevented when the cached
     * dialog is already added, or when the fragment manager still holds a dialog with this tag,
     * for example one restored after activity recreation while the field here is null.
     */
    private void showNicknameDialog() {
        if (userInfo != null && userInfo.getNicknameEdit() != null
            && !userInfo.getNicknameEdit().isEditable()) {
            ToastUtil.showText(userInfo.getNicknameEdit().getInfo());
            return;
        }
        if ((nicknameDialog != null && nicknameDialog.isAdded())
            || getSupportFragmentManager().findFragmentByTag(
            "eiditnickname") != null) {
            return;
        }
        if (nicknameDialog == null) {
            nicknameDialog = PublishInputDialog.newInstance();
            nicknameDialog.setHintText(getText(R.string.user_edit_nickname_hint_text));
            // Nickname input is limited to 20 characters; the signature dialog allows 30.
            nicknameDialog.setMaxLength(20);
            nicknameDialog.setShowButtons(true);
            nicknameDialog.setFooter(sNicknameEditable, footerText);
            nicknameDialog.setListener(nicknameCallback);
        }
        nicknameDialog.show(getSupportFragmentManager(), "eiditnickname");
        // The keyboard toggle waits 200 ms so the dialog is attached before the keyboard is
        // toggled.
        nicknameItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 200);
    }

    /**
     * Same guard-and-reuse pattern as the nickname dialog, keyed by a separate fragment tag and
     * without a footer.
     */
    private void showSignDialog() {
        if (userInfo != null && userInfo.getDescribeEdit() != null
            && !userInfo.getDescribeEdit().isEditable()) {
            ToastUtil.showText(userInfo.getDescribeEdit().getInfo());
            return;
        }
        if ((signDialog != null && signDialog.isAdded())
            || getSupportFragmentManager()
            .findFragmentByTag("eiditusersign") != null) {
            return;
        }
        if (signDialog == null) {
            signDialog = PublishInputDialog.newInstance();
            signDialog.setHintText(getText(R.string.user_edit_sign_hint_text));
            signDialog.setMaxLength(30);
            signDialog.setShowButtons(true);
            signDialog.setListener(signCallback);
        }
        signDialog.show(getSupportFragmentManager(), "eiditusersign");
        signItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 200);
    }

    /**
     * toggleSoftInput flips the current keyboard state, so it opens the keyboard only if it was
     * hidden at that moment.
     */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
            InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The dialog is built once: a 104 dp square Lottie view, centered and looping. It cannot be
     * cancelled by back or outside touch, so it stays until hideLoading runs. Every call restarts
     * playback.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.AlertDialogStyle);
            loadingAnimation = new LottieAnimationView(this);
            loadingAnimation.setImageAssetsFolder("/");
            loadingAnimation.setAnimation("commit_userinfo_loading.json");
            int dialogSize = DisplayUtils.dip2px(this, 104f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogSize,
                dialogSize);
            layoutParams.gravity = Gravity.CENTER;
            loadingDialog.setContentView(loadingAnimation, layoutParams);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingAnimation.loop(true);
        }
        loadingDialog.show();
        loadingAnimation.playAnimation();
    }

    /**
     * Does nothing unless the dialog is showing, so success and failure paths may call it without
     * checking.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (loadingAnimation != null && loadingAnimation.isAnimating()) {
                loadingAnimation.cancelAnimation();
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Routes the avatar flow by request code. 1004 means a camera shot, read from the fixed temp
     * file on external storage. 1005 means an album pick, using the returned URI. Both go to
     * clipping. 1006 returns the clipped image and, on RESULT_OK, starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) { // 拍摄相片
            // A cancelled camera shot closes the whole edit screen, not just the picker.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            File image = new File(Environment.getExternalStorageDirectory(),
                "mini_camera_temp_image.jpg");
            Uri path = Uri.fromFile(image);
            startImageClip(path);
        } else if (requestCode == 1005) { // 自相册选取相片
            if (resultCode != RESULT_OK && requestCode != 200) {
                finish();
                return;
            }
            if (data != null && data.getData() != null) {
                startImageClip(data.getData());
            }
        } else if (requestCode == 1006) { // 裁剪后的相片
            // The camera temp file is deleted whether or not clipping succeeded, so a later shot
            // starts from a fresh file.
            File image = new File(Environment.getExternalStorageDirectory(),
                "mini_camera_temp_image.jpg");
            if (image.exists()) {
                image.delete();
            }
            if (resultCode == RESULT_OK) {
                handleGalleryResult(data);
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK
            && data != null) {
            handleCameraResult(data);
        }
    }

    /**
     * When READ_EXTERNAL_STORAGE is granted, the picker matching the request code is reopened:
     * 1003 opens the album and 1002 opens the camera. Denied permissions do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1003: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && grantResult == PackageManager.PERMISSION_GRANTED) {
                        ImageFileUtils.getInstance().pickFromAlbum(this);
                    }

                }
                break;
            }
            case 1002: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && grantResult == PackageManager.PERMISSION_GRANTED) {
                        ImageFileUtils.getInstance().pickFromCamera(this);
                    }

                }
                break;
            }
        }
    }

    /**
     * A null URI is ignored. A URI that ImageFileUtils cannot resolve to a file path closes the
     * screen. Otherwise the original URI goes to ClipImageActivity, whose result returns as 1006.
     */
    private void startImageClip(Uri path) {
        if (path == null) {
            return;
        }
        String targetPath = ImageFileUtils.getInstance().getPath(this, path);
        if (TextUtils.isEmpty(targetPath)) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.setData(path);
        startActivityForResult(intent, 1006);
    }

    private void handleCameraResult(Intent data) {
    }

    /**
     * Decodes the clipped image from the file path behind the returned URI. A missing URI, or a
     * bitmap that is null or recycled, ends the flow silently. The task then compresses and
     * uploads it off the main thread.
     */
    private void handleGalleryResult(Intent data) {
        Uri path = data.getData();
        if (path == null) {
            return;
        }
        Bitmap bitmap = XrayBitmapInstrument.decodeFile(ImageFileUtils.getPath(
            getApplicationContext(), path));
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        PortraitUploadTask portraitUploadTask = new PortraitUploadTask();
        portraitUploadTask.execute(bitmap);
    }

    /**
     * Posted after each successful field update and each portrait upload; the type number is the
     * only payload.
     */
    private void notifyProfileChanged() {
        EventBus.getDefault().post(new CommonEvent().setType(10006));
    }

    @Override
    public void onResult(int refreshType, boolean more, JSONObject jsonObject) {
    }

    @Override
    public void onEntity(FeedLayoutConfig entity) {
    }

    /**
     * Only non-null JSON is handled. A parse failure leaves userInfo null, so bindUserInfo does
     * nothing and every edit restriction lifts.
     */
    @Override
    public void onData(int templateId, JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            userInfo = parseUserInfo(jsonObject);
            bindUserInfo();
            LogUtils.d("UserInfoEditActivity", "data: " + jsonObject.toString());
        }
    }

    @Override
    public void onCodeError(int refreshType, String msg, int errorCode) {
    }

    /**
     * Returns null rather than a partly filled profile when parseProfile throws.
     */
    private UserProfile parseUserInfo(JSONObject jsonObject) {
        UserProfile userProfile = new UserProfile();
        try {
            userProfile.parseProfile(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return userProfile;
    }

    /**
     * The avatar is always refreshed first, and its URL is evicted from the Fresco cache so an
     * unchanged URL still fetches the new picture after an upload. Once portraitChanged is set,
     * the text rows are left as they are. Each field copies its title to the left text and its
     * value to the right hint, with a placeholder when the value is empty.
     */
    private void bindUserInfo() {
        if (userInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(Uri.parse(userInfo.getAvatar()));
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setUri(userInfo.getAvatar())
                .build();
            avatarView.setController(controller);
        }
        if (portraitChanged) {
            return;
        }
        if (userInfo.getNicknameEdit() != null) {
            if (!TextUtils.isEmpty(userInfo.getNicknameEdit().getTitle())) {
                nicknameItem.setLeftText(userInfo.getNicknameEdit().getTitle());
            }
            if (!TextUtils.isEmpty(userInfo.getNicknameEdit().getValue())) {
                nicknameItem.setRightHint(userInfo.getNicknameEdit().getValue());
            } else {
                nicknameItem.setRightHint(mContext.getString(R.string.user_edit_nickname_hint_text));
            }
        }
        // The pass-name row has no placeholder and no click handler; an empty value leaves its
        // hint untouched.
        if (userInfo.getPassnameEdit() != null) {
            if (!TextUtils.isEmpty(userInfo.getPassnameEdit().getTitle())) {
                nameItem.setLeftText(userInfo.getPassnameEdit().getTitle());
            }
            if (!TextUtils.isEmpty(userInfo.getPassnameEdit().getValue())) {
                nameItem.setRightHint(userInfo.getPassnameEdit().getValue());
            }
        }
        if (userInfo.getSexEdit() != null) {
            if (!TextUtils.isEmpty(userInfo.getSexEdit().getTitle())) {
                sexItem.setLeftText(userInfo.getSexEdit().getTitle());
            }
            // The sex value is parsed as an integer, so "1" shows male and any other number shows
            // female.
            try {
                if (!TextUtils.isEmpty(userInfo.getSexEdit().getValue())) {
                    showSexHint(Integer.valueOf(userInfo.getSexEdit().getValue()));
                } else {
                    sexItem.setRightHint(mContext.getString(R.string.pick_please));
                }
            } catch (ClassCastException e) {
            }
        }
        if (userInfo.getBirthdayEdit() != null) {
            if (!TextUtils.isEmpty(userInfo.getBirthdayEdit().getTitle())) {
                birthItem.setLeftText(userInfo.getBirthdayEdit().getTitle());
            }
            if (!TextUtils.isEmpty(userInfo.getBirthdayEdit().getValue())) {
                birthItem.setRightHint(userInfo.getBirthdayEdit().getValue());
            } else {
                birthItem.setRightHint(mContext.getString(R.string.pick_please));
            }
        }
        if (userInfo.getDescribeEdit() != null) {
            if (!TextUtils.isEmpty(userInfo.getDescribeEdit().getTitle())) {
                signItem.setLeftText(userInfo.getDescribeEdit().getTitle());
            }
            if (!TextUtils.isEmpty(userInfo.getDescribeEdit().getValue())) {
                signItem.setRightHint(userInfo.getDescribeEdit().getValue());
            } else {
                signItem.setRightHint(mContext.getString(R.string.pick_please));
            }
        }
    }

    /**
     * Each static string is loaded from resources only while empty, so it is read once per
     * process.
     */
    private void initDefaultTexts() {
        if (TextUtils.isEmpty(footerText)) {
            footerText = getString(R.string.publish_dialog_footer_test);
        }
        if (TextUtils.isEmpty(nicknameNoneditableText)) {
            nicknameNoneditableText = getString(R.string.nickname_noneditable_text);
        }
    }

    @Override
    public void onError(int refreshType, String errorMsg) {
    }

    @Override
    public void onMessage(int refreshType, String message) {
    }

    @Override
    public void onEmpty(int refreshType) {
    }

    /**
     * Three steps: onPreExecute shows the loading dialog on the UI thread, doInBackground scales
     * and encodes the bitmap, and onPostExecute checks the session and uploads the bytes. The
     * loading dialog stays up until a failure path or the post-upload reload hides it.
     */
    class PortraitUploadTask extends AsyncTask<Bitmap, Void, byte[]> {

        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected byte[] doInBackground(Bitmap... params) {
            // A missing bitmap returns null, which onPostExecute treats as "hide loading and
            // stop".
            if (params != null && params[0] != null) {
                bitmap = params[0];
            } else {
                return null;
            }
            Bitmap compressed = ImageFileUtils.getInstance().scaleBitmap(bitmap);
            byte[] compressedBytes = ImageFileUtils.getInstance().bitmapToBytes(compressed);
            return compressedBytes;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            if (result == null) {
                hideLoading();
                return;
            }
            // Without a signed-in session, a login toast replaces the upload.
            SapiAccount sapiAccount = SapiAuth.getSession();
            if (sapiAccount == null) {
                ToastUtil.showText(getString(R.string.to_login));
                hideLoading();
                return;
            }
            // The encoded bytes are sent with the session's bduss. Each callback casts the generic
            // SapiResult to SetPortraitResult before handling it.
            SapiAccountManager.getInstance().getAccountService().setPortrait(new SetPortraitCallback() {
                @Override
                public void onSuccess(final SapiResult result) {
                    handleSuccess((SetPortraitResult) result);
                }

                @Override
                public void onBdussExpired(final SapiResult result) {
                    handleBdussExpired((SetPortraitResult) result);
                }

                @Override
                public void onFailure(final SapiResult result) {
                    handleFailure((SetPortraitResult) result);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                public void handleBdussExpired(SetPortraitResult result) {
                    hideLoading();
                    ToastUtil.showTextWithDuration(result.getResultMsg(), Toast.LENGTH_SHORT);
                }

                // Message 1 records the start and message 2 follows at once, so its offset is
                // about -4000 and the profile reloads roughly 4 s after success. Other listeners
                // are notified immediately, and the user entity refreshes after the same 4000 ms
                // if still logged in.
                public void handleSuccess(SetPortraitResult success) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(1);
                        mHandler.sendEmptyMessage(2);
                    }
                    notifyProfileChanged();
                    avatarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (UserEntity.get().isLogin()) {
                                UserEntity.get().refreshInfo();
                            }
                        }
                    }, 4000);
                }

                // The loading dialog is hidden and the service's result message is shown, the same
                // as for an expired session.
                public void handleFailure(SetPortraitResult success) {
                    hideLoading();
                    ToastUtil.showTextWithDuration(success.getResultMsg(), Toast.LENGTH_SHORT);
                }
            }, sapiAccount.bduss, result, null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
