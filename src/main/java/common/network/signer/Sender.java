package common.network.signer;

/**
 * The bridge to the signing library: cd computes the sign of a request from its sorted
 * "key=value&" string. RequestSigner loads the library before the first call.
 */
public class Sender {
    public native String cd(String toSign);
}
