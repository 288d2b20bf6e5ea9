/*
 * An ApiRequest with its own base URL; only ApiClient's legacy task reads it.
 */
package common.network.mvideo;

import okhttp3.HttpUrl;

public interface HostedApiRequest extends ApiRequest {
    HttpUrl getBaseUrl();
}
