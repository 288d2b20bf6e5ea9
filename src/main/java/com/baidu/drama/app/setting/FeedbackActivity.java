/*
 * A feedback page where the user types a message of up to 200 characters and an optional contact,
 * then submits them to the server's system/feedback path. View fields are injected by id,
 * onInitViews wires the listeners, and onSetupComplete sets up the title bar, hides loading and
 * opens the keyboard. A text watcher keeps the character counter and the submit button's enabled,
 * colour and clickable state in step with the content. submit checks the length and the network,
 * sends text that starts with the debug code to handleDebugCommand, and otherwise appends the
 * contact and calls send. Debug commands show an identifier or the stored cookies in a hidden view
 * that copies them on long press.
 */
package com.baidu.drama.app.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.infrastructure.activity.BaseSwipeLoadingActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.KeyboardUtils;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.cookie.PersistentCookieStore;
import common.log.AccessLogger;
import common.network.CommonParams;
import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;
import common.task.PrefCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONObject;

/**
 * 意见反馈
 */
@Instrumented
public class FeedbackActivity extends BaseSwipeLoadingActivity {
    /**
     * Bound by id through InjectView; onInitViews and onSetupComplete use these fields without
     * null checks.
     */
    @InjectView(R.id.titlebar_title)
    private TextView titleView;
    @InjectView(R.id.feedback_text_count)
    private TextView textCountView;
    @InjectView(R.id.tvcontent)
    private EditText contentEdit;
    @InjectView(R.id.feedback_text_contact)
    private EditText contactEdit;
    @InjectView(R.id.titlebar_textright)
    private TextView submitButton;
    @InjectView(R.id.titlebar_imgleft)
    private ImageView backButton;
    @InjectView(R.id.titlebar_imgright)
    private ImageView rightIconButton;
    @InjectView(R.id.feedback_text_hkself)
    private TextView debugInfoView;

    /**
     * Holds this activity, set in onCreate, for the logging, preference and clipboard calls made
     * from the anonymous listeners.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Access is logged on every resume, so coming back to the page logs it again.
        AccessLogger.logAccess(context, pageKey, pageTag, pageFrom, pagePreTag);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    /**
     * Content starting with this prefix is treated as a debug command instead of feedback; the
     * prefix has no letters, so lowercasing later cannot change whether it matches.
     */
    private static final String DEBUG_CODE = "*#123#";

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // 发送按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                submit();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // 内容编辑框
        XrayTraceInstrument.addTextChangedListener(contentEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enabled tracks non-empty text, so a single character already enables the button.
                if (TextUtils.isEmpty(charSequence)) {
                    submitButton.setEnabled(false);
                    textCountView.setText("0/200");
                } else {
                    submitButton.setEnabled(true);
                    textCountView.setText(charSequence.length() + "/200");
                }
                // The dark colour and clickability need at least 5 characters; for example, 3
                // characters give "3/200" and an enabled but grey, unclickable button.
                if (TextUtils.isEmpty(charSequence) || charSequence.length() < 5) {
                    submitButton.setTextColor(Color.parseColor("#bbbbbb"));
                    submitButton.setClickable(false);
                } else {
                    submitButton.setTextColor(Color.parseColor("#222222"));
                    submitButton.setClickable(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Before any typing, the colour and clickability match the watcher's empty-text branch;
        // the enabled flag is cleared in onSetupComplete.
        submitButton.setTextColor(Color.parseColor("#bbbbbb"));
        submitButton.setClickable(false);
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        titleView.setText(getString(R.string.feedback_send_text));
        rightIconButton.setVisibility(View.GONE);
        submitButton.setEnabled(false);
        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);
        debugInfoView.setVisibility(View.GONE);
        hideLoadingView();
        contentEdit.requestFocus();
        // Focus is requested first so the soft keyboard opens on the content box.
        KeyboardUtils.showSoftInput(this, contentEdit);
    }

    private void submit() {
        String content = contentEdit.getText().toString();
        int len = content.length();
        // Accepted lengths run from 3 to 200 characters of raw content; for example, 201 shows the
        // too-long message and keeps focus in the box. The contact is added later, so the text
        // sent can be longer than 200.
        if (len <= 2) {
            showMessage(R.string.feedback_text_less);
            contentEdit.requestFocus();
            return;
        } else if (len > 200) {
            showMessage(R.string.feedback_text_more);
            contentEdit.requestFocus();
            return;
        }
        // The keyboard is hidden before the network check, so it closes even when submission stops
        // for lack of network.
        KeyboardUtils.hideSoftInput(this);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(R.string.network_invalid);
            return;
        }
        // 隐藏信息
        if (content.startsWith(DEBUG_CODE)) {
            // Debug text is never sent, and it still needs a network connection because that check
            // runs first.
            handleDebugCommand(content);
            return;
        } else {
            // Hides output from an earlier debug command once a normal submission goes ahead.
            debugInfoView.setVisibility(View.GONE);
        }
        // 联系方式
        String contact = contactEdit.getText().toString();
        if (!TextUtils.isEmpty(contact)) {
            // The contact joins the same content parameter after "&"; for example, "app crashes"
            // and "12345" become "app crashes&12345".
            content += "&" + contact;
        }
        // The loading view stays up until one of send's callbacks hides it.
        showLoading();
        send(content);
    }

    /**
     * Sends the feedback to the server. Its answer ends the loading and shows the server's message;
     * a success closes the page, an error or a failed request leaves it open.
     */
    private void send(final String content) {
        // The request carries a single content parameter to the system/feedback path.
        ApiRequest request = new ApiRequest() {
            @Override
            public String getPath() {
                return "system/feedback";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(Pair.create("content", content));
                return params;
            }
        };
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoadingView();
                // The server's errmsg is shown for every reply, and only errno 0 closes the page;
                // optInt reads a missing errno as 0, so such a reply also closes it.
                ToastUtil.showText(response.optString("errmsg"));
                if (response.optInt("errno") == 0) {
                    finish();
                }
            }

            @Override
            public void onFailure(Exception error) {
                hideLoadingView();
                showMessage(R.string.http_error_3);
            }
        });
    }

    private void handleDebugCommand(String commdData) {
        // Earlier output is hidden first, so an unknown command leaves the view hidden.
        debugInfoView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(commdData) || !commdData.startsWith(DEBUG_CODE)) {
            return;
        }
        // Lowercasing makes command names case-insensitive; for example, "*#123#GetCUID" matches
        // getcuid.
        String data = commdData.toLowerCase();
        // The cuid and cookie commands need an exact match, while getpushid only needs the prefix,
        // so text after it is allowed.
        if (data.equals("*#123#getcuid")) {
            debugInfoView.setVisibility(View.VISIBLE);
            String value = "CUID:\n" + CommonParams.getCuid();
            debugInfoView.setText(value);
            // A long press copies the raw identifier without the "CUID:" heading; returning false
            // leaves the long click unconsumed.
            debugInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    copyToClipboard(context, CommonParams.getCuid());
                    ToastUtil.showText("已复制到剪切板！");
                    return false;
                }
            });
        } else if (data.equals("*#123#getcookie")) {
            debugInfoView.setVisibility(View.VISIBLE);
            String value = "";
            // Cookies are joined one per line as "name : value"; with no cookies the view shows
            // only the heading, and a long press copies nothing because the value is empty.
            for (Cookie cookie : PersistentCookieStore.getInstance(this).getCookies()) {
                if (!TextUtils.isEmpty(value)) {
                    value += "\n";
                }
                value += (cookie.name() + " : " + cookie.value());
            }
            debugInfoView.setText("Cookie:\n" + value);
            final String cookies = value;
            debugInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    copyToClipboard(context, cookies);
                    ToastUtil.showText("已复制到剪切板！");
                    return false;
                }
            });
        } else if (data.startsWith("*#123#getpushid")) {
            // Reads the push_channelid preference; when it is empty the view stays hidden and no
            // long-press listener is set.
            final String pushid = PrefCache.getInstanceWithContext(context).getString("push_channelid", "");
            if (TextUtils.isEmpty(pushid)) {
                return;
            }
            debugInfoView.setVisibility(View.VISIBLE);
            debugInfoView.setText("PushId:\n" + pushid);
            debugInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    copyToClipboard(context, pushid);
                    ToastUtil.showText("已复制到剪切板！");
                    return false;
                }
            });
        }
    }

    /**
     * 复制到剪切板
     */
    public static void copyToClipboard(Context context, String value) {
        // Empty or null values are ignored, so the clipboard keeps its earlier content.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the text is used.
        ClipData cd = ClipData.newPlainText("", value);
        cm.setPrimaryClip(cd);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
