package common.network.mvideo;

/**
 * The debug-build form of {@link InvalidApiNameException}: an Error, so the bad path is not
 * swallowed as an ordinary request failure.
 */
public class InvalidApiNameError extends Error {
    public InvalidApiNameError(String path) {
        super("invalid api path: " + path);
    }
}
