// Stand-in for the passport (sign-in) SDK's result of a call: a code (0 is success) and a message.
package com.baidu.sapi2.result;

public class SapiResult {
    public static final int RESULT_CODE_SUCCESS = 0;
    /** The call needs a signed-in account and there is none (or another one). */
    public static final int RESULT_CODE_NOT_LOGGED_IN = -10001;
    /** The service is not in this stand-in. */
    public static final int RESULT_CODE_UNAVAILABLE = -202;

    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
