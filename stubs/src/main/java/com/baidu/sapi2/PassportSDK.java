// Stand-in for the passport (sign-in) SDK's entry to its login and account pages. There is no
// passport server or web page: the login page is a dialog that asks for the account name and
// signs in that account (see SapiAccountManager.signIn), with no password check; SmsLoginView does
// the same with the phone number. The account pages (account center, real name, face check,
// address book, invoice title) are not here and answer at once.
package com.baidu.sapi2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.callback.AccountRealNameCallback;
import com.baidu.sapi2.callback.AddressManageCallback;
import com.baidu.sapi2.callback.InvoiceBuildCallback;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.callback.VerifyUserFaceIDCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.AddressManageDTO;
import com.baidu.sapi2.dto.FaceIDVerifyDTO;
import com.baidu.sapi2.dto.InvoiceBuildDTO;
import com.baidu.sapi2.dto.RealNameDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.sapi2.result.AccountRealNameResult;
import com.baidu.sapi2.result.AddressManageResult;
import com.baidu.sapi2.result.InvoiceBuildResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.share.ShareStorage;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public final class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();
    private volatile SmsViewLoginCallback smsViewLoginCallback;

    private PassportSDK() {
    }

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the login dialog over the activity. Without an activity to show it on, the login
     * fails at once.
     */
    public void startLogin(Context context, final WebAuthListener listener, WebLoginDTO dto) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onFailure(result(SapiResult.RESULT_CODE_UNAVAILABLE, "no activity to show the login page"));
            return;
        }
        final EditText input = new EditText(context);
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(dto != null && dto.extraParams.contains(SapiWebView.EXTRA_SUPPORT_PHONE)
                ? "手机号/用户名" : "用户名");
        final boolean[] done = new boolean[1];
        new AlertDialog.Builder(context)
                .setTitle("登录")
                .setView(input)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            return;
                        }
                        done[0] = true;
                        signIn(name, listener);
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!done[0]) {
                            done[0] = true;
                            listener.onFailure(result(SapiResult.RESULT_CODE_UNAVAILABLE, "login canceled"));
                        }
                    }
                })
                .show();
    }

    /** Signs in the account another app shares. */
    public void invokeV2ShareLogin(Activity activity, WebAuthListener listener, ShareStorage.StorageModel model) {
        if (model == null || TextUtils.isEmpty(model.displayname)) {
            listener.onFailure(result(SapiResult.RESULT_CODE_UNAVAILABLE, "no shared account"));
            return;
        }
        signIn(model.displayname, listener);
    }

    /** Hands the callback to the SMS login view (SmsLoginView) of the page. */
    public void startSmsViewLogin(SmsViewLoginCallback callback, String nativeKit) {
        smsViewLoginCallback = callback;
    }

    /** The callback of the SMS login view, or null when none is waiting. */
    public SmsViewLoginCallback getSmsViewLoginCallback() {
        return smsViewLoginCallback;
    }

    /** Ends the SMS login of the view. */
    public void releaseSmsViewLogin() {
        smsViewLoginCallback = null;
    }

    /** Results of the SDK's own pages; the stand-in starts none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void loadAccountCenter(AccountCenterCallback callback, AccountCenterDTO dto) {
        AccountCenterResult result = new AccountCenterResult();
        if (!signedIn(dto.bduss)) {
            fill(result, SapiResult.RESULT_CODE_NOT_LOGGED_IN, "not signed in");
        } else {
            fill(result, SapiResult.RESULT_CODE_UNAVAILABLE, "the account center is not available");
        }
        callback.onFinish(result);
    }

    public void loadAccountRealName(Context context, AccountRealNameCallback callback, RealNameDTO dto) {
        AccountRealNameResult result = new AccountRealNameResult();
        fill(result, signedIn(dto.bduss) ? SapiResult.RESULT_CODE_UNAVAILABLE : SapiResult.RESULT_CODE_NOT_LOGGED_IN,
                "real-name verification is not available");
        callback.onFinish(result);
    }

    public void verifyUserFaceId(Activity activity, VerifyUserFaceIDCallback callback, FaceIDVerifyDTO dto) {
        SapiResult result = new SapiResult();
        fill(result, SapiResult.RESULT_CODE_UNAVAILABLE, "face verification is not available");
        callback.onFailure(result);
    }

    public void loadAddressManage(Context context, AddressManageDTO dto, AddressManageCallback callback) {
        AddressManageResult result = new AddressManageResult();
        fill(result, SapiResult.RESULT_CODE_UNAVAILABLE, "the address book is not available");
        callback.onFinish(result);
    }

    public void loadInvoiceBuild(Context context, InvoiceBuildDTO dto, InvoiceBuildCallback callback) {
        InvoiceBuildResult result = new InvoiceBuildResult();
        fill(result, SapiResult.RESULT_CODE_UNAVAILABLE, "invoice titles are not available");
        callback.onFinish(result);
    }

    private static void signIn(String name, WebAuthListener listener) {
        SapiAccount account = SapiAccountManager.getInstance().signIn(name);
        listener.beforeSuccess(account);
        listener.onSuccess(result(SapiResult.RESULT_CODE_SUCCESS, "success"));
    }

    private static boolean signedIn(String bduss) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        return account != null && TextUtils.equals(account.bduss, bduss);
    }

    private static WebAuthResult result(int code, String message) {
        WebAuthResult result = new WebAuthResult();
        fill(result, code, message);
        return result;
    }

    private static void fill(SapiResult result, int code, String message) {
        result.setResultCode(code);
        result.setResultMsg(message);
    }
}
