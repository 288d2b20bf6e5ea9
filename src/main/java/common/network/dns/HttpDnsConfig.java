package common.network.dns;

/**
 * The account of the HTTP DNS service that the accelerated engine resolves hosts with.
 */
public class HttpDnsConfig {
    private final String accountId;
    private final String secret;
    private final String tag;

    public HttpDnsConfig(String accountId, String secret, String tag) {
        this.accountId = accountId;
        this.secret = secret;
        this.tag = tag;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSecret() {
        return secret;
    }

    public String getTag() {
        return tag;
    }
}
