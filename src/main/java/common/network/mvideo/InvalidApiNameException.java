package common.network.mvideo;

/**
 * The path of an API request has no last segment to name the API by, e.g. "list". Thrown in
 * release builds and passed to the listener's onFailure.
 */
public class InvalidApiNameException extends IllegalArgumentException {
    public InvalidApiNameException(String path) {
        super("invalid api path: " + path);
    }
}
