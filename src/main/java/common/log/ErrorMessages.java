/*
 * Turns a numeric error type into a log message, preferring the caller's detail text whenever it
 * is non-empty; codes 1 to 8 map to fixed messages, and 0 or any other code maps to the
 * unknown-type message.
 */
package common.log;

import android.text.TextUtils;

public class ErrorMessages {
    public static String getErrorMessage(int errorType, String detailMessage) {
        // A null or empty detail falls through to the code table, so (2, "") returns the code 2
        // message while (2, "timeout") returns "timeout".
        if (!TextUtils.isEmpty(detailMessage)) {
            return detailMessage;
        }
        String message;
        switch (errorType) {
            case 1:
                message = "JSONException";
                break;
            case 2:
                message = "网络异常";
                break;
            case 3:
                message = "请求失败";
                break;
            case 4:
                message = "去重策略致使数据为空";
                break;
            case 5:
                message = "服务器下发数据列表为空";
                break;
            case 6:
                message = "服务器返回结果为空";
                break;
            case 7:
                message = "服务器返回数据转换字符串为空";
                break;
            case 8:
                message = "服务器返回的异常";
                break;
            case 0:
            default:
                message = "未知类型";
        }
        return message;
    }
}
