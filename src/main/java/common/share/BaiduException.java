package common.share;

/**
 * Why a share or an authorization failed: a server error code with its message, a local message,
 * or the exception that broke the request.
 */
public class BaiduException extends RuntimeException {

    public BaiduException(String message) {
        super(message);
    }

    /**
     * The server's error_code leads the message, e.g. "[110] invalid token".
     */
    public BaiduException(int errorCode, String message) {
        super("[" + errorCode + "] " + message);
    }

    public BaiduException(Throwable cause) {
        super(cause);
    }
}
