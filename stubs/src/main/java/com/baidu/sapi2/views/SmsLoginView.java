// Stand-in for the passport (sign-in) SDK's SMS login view. There is no SMS or passport server:
// the view asks for the phone number and, on its login button, signs in the account of that
// number (see SapiAccountManager.signIn) with no code check, then tells the callback that the
// page gave PassportSDK.startSmsViewLogin.
package com.baidu.sapi2.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class SmsLoginView extends LinearLayout {
    private final EditText phoneInput;

    public SmsLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        phoneInput = new EditText(context);
        phoneInput.setSingleLine();
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint("请输入手机号");
        addView(phoneInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button loginButton = new Button(context);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        addView(loginButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void login() {
        String phone = phoneInput.getText().toString().trim();
        if (!Patterns.PHONE.matcher(phone).matches()) {
            phoneInput.setError("请输入正确的手机号");
            return;
        }
        SmsViewLoginCallback callback = PassportSDK.getInstance().getSmsViewLoginCallback();
        SapiAccountManager.getInstance().signIn(phone);
        if (callback != null) {
            WebAuthResult result = new WebAuthResult();
            result.setResultCode(SapiResult.RESULT_CODE_SUCCESS);
            result.setResultMsg("success");
            callback.onSuccess(result);
        }
    }

    /** Ends the view's login: its callback is no longer called. */
    public void close() {
        PassportSDK.getInstance().releaseSmsViewLogin();
    }
}
