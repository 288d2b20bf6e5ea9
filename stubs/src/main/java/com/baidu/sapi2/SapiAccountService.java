// Stand-in for the passport (sign-in) SDK's account requests. Each answers at once, from the
// session of SapiAccountManager: a request for another session token than the signed-in one is
// refused. An uploaded avatar is kept in the app's files and is the profile's portrait after.
package com.baidu.sapi2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.sapi2.callback.GetOpenBdussCallback;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.SetPortraitCallback;
import com.baidu.sapi2.callback.Web2NativeLoginCallback;
import com.baidu.sapi2.dto.GetOpenBdussDTO;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.OpenBdussResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.SetPortraitResult;
import com.baidu.sapi2.result.Web2NativeLoginResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request is answered before the method returns, on the caller's thread, with onStart, then
 * one result callback, then onFinish. The values come from the signed-in SapiAccount held by
 * SapiAccountManager, where the SDK would get them from the passport server.
 */
public class SapiAccountService {
    private final SapiAccountManager manager;

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public void getUserInfo(GetUserInfoCallback callback, String bduss) {
        callback.onStart();
        GetUserInfoResult result = new GetUserInfoResult();
        SapiAccount account = accountOf(bduss);
        if (account == null) {
            fail(result, SapiResult.RESULT_CODE_NOT_LOGGED_IN, "not signed in");
            callback.onBdussExpired(result);
        } else {
            File portrait = portraitFile(account);
            result.portrait = portrait != null && portrait.exists() ? Uri.fromFile(portrait).toString() : "";
            result.secureMobile = maskPhone(account.displayname);
            result.secureEmail = "";
            callback.onSuccess(result);
        }
        callback.onFinish();
    }

    /** The web sign-in is the app's own session here. */
    public void web2NativeLogin(Web2NativeLoginCallback callback) {
        callback.onStart();
        Web2NativeLoginResult result = new Web2NativeLoginResult();
        if (manager.isLogin()) {
            callback.onSuccess(result);
        } else {
            fail(result, SapiResult.RESULT_CODE_NOT_LOGGED_IN, "not signed in");
            callback.onBdussEmpty(result);
        }
        callback.onFinish();
    }

    /**
     * contentType is ignored. The image bytes are written unchanged to the portrait file, and
     * getUserInfo then gives that file as a file URI.
     */
    public void setPortrait(SetPortraitCallback callback, String bduss, byte[] image, String contentType) {
        callback.onStart();
        SetPortraitResult result = new SetPortraitResult();
        SapiAccount account = accountOf(bduss);
        File file = account == null ? null : portraitFile(account);
        if (account == null) {
            fail(result, SapiResult.RESULT_CODE_NOT_LOGGED_IN, "not signed in");
            callback.onBdussExpired(result);
        } else if (file == null || image == null) {
            fail(result, SapiResult.RESULT_CODE_UNAVAILABLE, "no image");
            callback.onFailure(result);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
                callback.onSuccess(result);
            } catch (IOException e) {
                fail(result, SapiResult.RESULT_CODE_UNAVAILABLE, e.getMessage());
                callback.onFailure(result);
            }
        }
        callback.onFinish();
    }

    public void getOpenBduss(GetOpenBdussDTO dto, GetOpenBdussCallback callback) {
        callback.onStart();
        OpenBdussResult result = new OpenBdussResult();
        SapiAccount account = manager.getSession();
        if (account == null) {
            fail(result, SapiResult.RESULT_CODE_NOT_LOGGED_IN, "not signed in");
            callback.onFailure(result);
        } else {
            result.bduss = account.bduss;
            result.displayname = account.displayname;
            result.uid = account.uid;
            result.openBduss = derive(account.bduss, "open", dto.clientId);
            result.unionid = derive(account.uid, "union", dto.clientId);
            result.flag = "0";
            putStokens(result.tplStokenMap, account, dto.targetTplList);
            callback.onSuccess(result);
        }
        callback.onFinish();
    }

    public void getTplStoken(GetTplStokenCallback callback, String bduss, List<String> tplList) {
        callback.onStart();
        GetTplStokenResult result = new GetTplStokenResult();
        SapiAccount account = accountOf(bduss);
        if (account == null) {
            fail(result, SapiResult.RESULT_CODE_NOT_LOGGED_IN, "not signed in");
            result.failureType = GetTplStokenResult.FailureType.BDUSS_EXPIRED;
            callback.onFailure(result);
        } else {
            putStokens(result.tplStokenMap, account, tplList);
            callback.onSuccess(result);
        }
        callback.onFinish();
    }

    /** The signed-in account if bduss is its session token, else null. */
    private SapiAccount accountOf(String bduss) {
        SapiAccount account = manager.getSession();
        return account != null && TextUtils.equals(account.bduss, bduss) ? account : null;
    }

    private File portraitFile(SapiAccount account) {
        Context context = manager.context();
        return context == null ? null : new File(context.getFilesDir(), "sapi_portrait_" + account.uid);
    }

    private static void putStokens(Map<String, String> map, SapiAccount account, List<String> tplList) {
        if (tplList != null) {
            for (String tpl : tplList) {
                map.put(tpl, derive(account.stoken, "tpl", tpl));
            }
        }
    }

    /** A token made from a session token for one purpose and client. */
    private static String derive(String token, String purpose, String client) {
        // The token is made here, not issued by a server. It is the name-based (MD5) UUID of the
        // seed, written as 32 hex digits, so the same token, purpose and client always give the
        // same value.
        String seed = token + "/" + purpose + "/" + client;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** 13812345678 gives 138****5678; a name that is no phone number has none, "". */
    private static String maskPhone(String name) {
        if (name != null && name.matches("\\d{7,}")) {
            return name.substring(0, 3) + "****" + name.substring(name.length() - 4);
        }
        return "";
    }

    private static void fail(SapiResult result, int code, String message) {
        result.setResultCode(code);
        result.setResultMsg(message);
    }
}
