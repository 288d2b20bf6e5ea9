/*
 * Connects the mini-program framework's account host interface to the app's own login flow and the
 * Passport SDK. Synchronous getters read login state, BDUSS, uid, cuid, zid, ptoken and display
 * info straight from SapiAuth, UserEntity, CommonParams and the account session. Asynchronous
 * methods build a Passport DTO and start the SDK call. Inside the SDK callback they copy the
 * result into the framework's own result or callback types, so the caller hears back only when the
 * SDK does. Instances hold no fields; SwanLoginHostHolder hands out a shared one.
 */
package com.baidu.drama.app.swan.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.drama.Application;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.AccountRealNameCallback;
import com.baidu.sapi2.callback.AddressManageCallback;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.InvoiceBuildCallback;
import com.baidu.sapi2.callback.VerifyUserFaceIDCallback;
import com.baidu.sapi2.dto.AddressManageDTO;
import com.baidu.sapi2.dto.FaceIDVerifyDTO;
import com.baidu.sapi2.dto.GetOpenBdussDTO;
import com.baidu.sapi2.dto.InvoiceBuildDTO;
import com.baidu.sapi2.dto.RealNameDTO;
import com.baidu.sapi2.result.AccountRealNameResult;
import com.baidu.sapi2.result.AddressManageResult;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.InvoiceBuildResult;
import com.baidu.sapi2.result.OpenBdussResult;
import com.baidu.sapi2.result.RealNameFaceIDResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.UnRealNameFaceIDResult;
import com.baidu.sofire.ac.FH;
import com.baidu.swan.bdprivate.a.aa;
import com.baidu.swan.bdprivate.a.l;
import com.baidu.swan.bdprivate.a.y;
import com.baidu.swan.bdprivate.a.z;
import com.baidu.swan.bdprivate.extensions.quicklogin.e;

import common.network.CommonParams;
import common.task.PrefCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SwanLoginHostImpl implements com.baidu.swan.bdprivate.a.a.a_2 {

    /**
     * Starts the app login UI and reports the outcome as an integer code: 0 after success, -2
     * after cancel. The bundle argument is not read.
     */
    @Override
    public void a(Context context, Bundle bundle, final com.baidu.swan.apps.a.a_2 callback) {
        LoginFlow.startLogin(context, new LoginCallback() {
            @Override
            public void onSuccess() {
                callback.jS(0);
            }

            @Override
            public void onCancel() {
                callback.jS(-2);
            }
        });
    }

    /**
     * Login state comes from UserEntity. The context argument is ignored here, as it is in the
     * other simple getters below.
     */
    @Override
    public boolean bl(Context context) {
        return UserEntity.get().isLogin();
    }

    @Override
    public String bm(Context context) {
        return SapiAuth.getBduss();
    }

    /**
     * Requests an open BDUSS for clientId and the given template list. Success and failure both
     * end in onSuccess, so the caller always gets the same JSON fields and must check resultCode
     * to tell them apart.
     */
    @Override
    public void a(final String clientId, final ArrayList<String> targetTplList, final com.baidu.swan.bdprivate.api.b.a_2 callback) {
        GetOpenBdussDTO getOpenBdussDTO = new GetOpenBdussDTO();
        getOpenBdussDTO.clientId = clientId;
        getOpenBdussDTO.targetTplList = targetTplList;
        SapiAccountManager.getInstance().getAccountService().getOpenBduss(getOpenBdussDTO, new OpenBdussCallbackAdapter() {
            @Override
            public void onSuccess(SapiResult sapiResult) {
                OpenBdussResult result = (OpenBdussResult) sapiResult;
                // With a null callback, the SDK result is dropped.
                if (callback != null) {
                    try {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("resultCode", result.getResultCode());
                        resultObj.put("resultMsg", result.getResultMsg());
                        resultObj.put("bduss", result.bduss);
                        resultObj.put("displayname", result.displayname);
                        resultObj.put("flag", result.flag);
                        resultObj.put("openBduss", result.openBduss);
                        resultObj.put("tplStokenMap", result.tplStokenMap);
                        resultObj.put("uid", result.uid);
                        resultObj.put("unionid", result.unionid);
                        callback.tN(resultObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void handleOpenBdussFailure(OpenBdussResult result) {
                // Failure reuses the success path so the JSON shape is the same;
                // OpenBdussCallbackAdapter has already cast the result.
                onSuccess(result);
            }
        });
    }

    @Override
    public String bn(Context context) {
        return SapiAuth.getUid();
    }

    @Override
    public String getCuid(Context context) {
        return CommonParams.getCuid();
    }

    /**
     * Combines the Sapi display name with the login icon cached under user_login_icon. The icon
     * falls back to an empty string when nothing is cached, and it is stored in elA.
     */
    @Override
    public z bo(Context context) {
        String displayName = SapiAuth.getDisplayName();
        String loginIcon = PrefCache.getInstance().getString("user_login_icon", "");
        z userInfo = new z();
        userInfo.elA = loginIcon;
        userInfo.displayName = displayName;
        return userInfo;
    }

    @Override
    public void registerLoginStatusListener(com.baidu.swan.apps.account.LoginStatusListener customLoginStatusListener) {
        // Outside the main process the listener is not registered, so there it never hears about
        // login changes.
        if (Application.getInstance().isMainProcess()) {
            UserEntity.get().registerLoginStatusListener(customLoginStatusListener);
        }
    }

    /**
     * Fetches template stokens for the given bduss and templates. onStart and onFinish are
     * forwarded unchanged. Success and failure both copy the map, result code, message and failure
     * type into a new l. Success sends it to callback.a and failure sends it to callback.b.
     */
    @Override
    public void a(final l.a_2 callback, String bduss, List<String> tplList) {
        SapiAccountManager.getInstance().getAccountService().getTplStoken(new GetTplStokenCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(GetTplStokenResult sapiResult) {
                if (callback != null) {
                    l result = new l();
                    if (sapiResult != null) {
                        result.elk = sapiResult.tplStokenMap;
                        result.ecB = sapiResult.getResultCode();
                        result.elj = sapiResult.getResultMsg();
                        // failureType is optional; when it is null, eli stays unset.
                        if (sapiResult.failureType != null) {
                            result.eli = sapiResult.failureType.name();
                        }
                        callback.a(result);
                    } else {
                        // A null success result is reported through the failure method b with no
                        // payload, the same as a null failure result.
                        callback.b(null);
                    }
                }
            }

            @Override
            public void onFailure(GetTplStokenResult sapiResult) {
                if (callback != null) {
                    l result = new l();
                    if (sapiResult != null) {
                        result.elk = sapiResult.tplStokenMap;
                        result.ecB = sapiResult.getResultCode();
                        result.elj = sapiResult.getResultMsg();
                        if (sapiResult.failureType != null) {
                            result.eli = sapiResult.failureType.name();
                        }
                        callback.b(result);
                    } else {
                        callback.b(null);
                    }
                }
            }
        }, bduss, tplList);
    }

    @Override
    public String bp(Context context) {
        // The ptoken is read from the current account session by key.
        return SapiAccountManager.getInstance().getSession("ptoken");
    }

    @Override
    public String getZid(Context context) {
        // Uses the same zid computation as SwanAccountProvider, based on the current uid.
        return FH.gzfi(Application.getInstance(), SapiAuth.getUid(),2110,null);
    }

    /**
     * Runs face-ID verification for the given scene and bduss. On success, the key copied into y
     * depends on the result type: callBackKey for a RealNameFaceIDResult, registerResult for an
     * UnRealNameFaceIDResult. Any other result type reaches neither callback method. Failure
     * passes the SDK message to bG.
     */
    @Override
    public void a(Activity activity, String businessSence, final String bduss, final aa callback) {
        FaceIDVerifyDTO faceIDVerifyDTO = new FaceIDVerifyDTO();
        faceIDVerifyDTO.businessSence = businessSence;
        faceIDVerifyDTO.bduss = bduss;
        PassportSDK.getInstance().verifyUserFaceId(activity,new VerifyUserFaceIDCallback() {
            @Override
            public void onSuccess(SapiResult sapiResult) {
                y result = new y();
                if (sapiResult instanceof RealNameFaceIDResult) {
                    result.callbackkey = ((RealNameFaceIDResult) sapiResult).callBackKey;
                    callback.a(result);
                } else if (sapiResult instanceof UnRealNameFaceIDResult) {
                    result.callbackkey = ((UnRealNameFaceIDResult) sapiResult).registerResult;
                    callback.a(result);
                }

            }

            @Override
            public void onFailure(SapiResult sapiResult) {
                callback.bG(sapiResult.getResultMsg());
            }
        }, faceIDVerifyDTO);
    }

    /**
     * Opens the real-name flow for the scene, using the bduss of the current session rather than a
     * parameter; extra is not used.
     */
    @Override
    public void b(Activity activity, String scene, String extra, final aa callback) {
        RealNameDTO realNameDTO = new RealNameDTO();
        realNameDTO.bduss = SapiAccountManager.getInstance().getSession().bduss;
        realNameDTO.scene = scene;
        realNameDTO.needCbKey = true;
        PassportSDK.getInstance().loadAccountRealName(activity, new AccountRealNameCallback() {
            @Override
            public void onFinish(AccountRealNameResult sapiResult) {
                super.onFinish(sapiResult);
                // Only resultCode 0 together with seniorRealNameSuc true reports success through
                // callback.a. For example, a code-0 result without senior real-name success falls
                // through to bG with its message, just like any non-zero code.
                if (sapiResult.getResultCode() == 0) {
                    y result = new y();
                    if (sapiResult.seniorRealNameSuc) {
                        result.callbackkey = sapiResult.callbackkey;
                        result.seniorRealNameSuc = true;
                        callback.a(result);
                        return;
                    } 
                }
                callback.bG(sapiResult.getResultMsg());
            }
        }, realNameDTO);
    }

    @Override
    public void a(Activity activity, String scene, e callback) {
        
    }

    /**
     * Passes an empty type, which is not "0", so handleAddressManage delivers the result to the
     * callback.
     */
    @Override
    public void a(Context context, com.baidu.swan.bdprivate.b.a_2.a_3 callback) {
        handleAddressManage(context, "", callback);
    }

    /**
     * Passes an empty type, which is not "0", so handleInvoiceBuild delivers the result to the
     * callback and echoes the empty type back in bY.
     */
    @Override
    public void a(Context context, com.baidu.swan.bdprivate.d.a_2.a_3 callback) {
        handleInvoiceBuild(context, "", callback);
    }

    /**
     * The type argument only decides delivery, since the DTO type is always "1". When type is not
     * "0" and callback is non-null, result code 0 sends the addrId map entry to kf, and any other
     * code logs and calls bbj. Otherwise the result is only logged.
     */
    private void handleAddressManage(Context context, String type, final com.baidu.swan.bdprivate.b.a_2.a_3 callback) {
        AddressManageDTO addressManageDTO = new AddressManageDTO();
        addressManageDTO.type = "1";
        addressManageDTO.sweepLightLoading = true;
        PassportSDK.getInstance().loadAddressManage(context, addressManageDTO, new AddressManageCallback() {
            @Override
            public void onFinish(AddressManageResult sapiResult) {
                if (!"0".equals(type) && callback != null) {
                    if (sapiResult.getResultCode() == 0) {
                        String addid = sapiResult.map.get("addrId");
                        callback.kf(addid);
                    } else {
                        // 结果失败
                        LogUtils.d("VeloceHostImpl", String.format(Locale.getDefault(), "", sapiResult.getResultCode(), sapiResult.getResultMsg()));
                        callback.bbj();
                    }
                } else {
                    LogUtils.d("VeloceHostImpl", String.format(Locale.getDefault(), "", sapiResult.getResultCode(), sapiResult.getResultMsg()));
                }
            }
        });
    }

    /**
     * Opens the Passport invoice builder. Unlike the address flow, the caller's type goes into the
     * DTO.
     */
    private void handleInvoiceBuild(Context context, String type, final com.baidu.swan.bdprivate.d.a_2.a_3 callback) {
        InvoiceBuildDTO invoiceBuildDTO = new InvoiceBuildDTO();
        invoiceBuildDTO.TYPE = type;
        PassportSDK.getInstance().loadInvoiceBuild(context, invoiceBuildDTO, new InvoiceBuildCallback() {
            @Override
            public void onFinish(InvoiceBuildResult sapiResult) {
                // Uses the same delivery rule as handleAddressManage: type "0" or a null callback
                // means the result is only logged. Success sends invoice_id together with the type
                // to bY. Failure logs the code and message and calls bbj.
                if (!"0".equals(type) && callback != null) {
                    if (sapiResult.getResultCode() == 0) { // 结果成功
                        String invoiceId = sapiResult.map.get("invoice_id");
                        callback.bY(invoiceId, type);
                    } else {
                        // 结果失败
                        LogUtils.d("VeloceHostImpl", String.format(Locale.getDefault(), "\u83b7\u53d6\u53d1\u7968\u9519\u8bef\uff08%d:%s\uff09", sapiResult.getResultCode(),
                                sapiResult.getResultMsg()));
                        callback.bbj();
                    }
                } else {
                    LogUtils.d("VeloceHostImpl", String.format(Locale.getDefault(), "", sapiResult.getResultCode(),
                            sapiResult.getResultMsg()));
                }
            }
        });
    }

    @Override
    public void a(Context context, com.baidu.swan.bdprivate.extensions.loginauthmobile.g.a_2 callback, String scene) {
    }
    
}
