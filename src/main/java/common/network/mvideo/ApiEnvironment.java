/*
 * Supplies the host URL and the first path segment that ApiClient puts before request paths.
 */
package common.network.mvideo;

import okhttp3.HttpUrl;

public interface ApiEnvironment {
    HttpUrl getBaseUrl();

    String getPathSegment();
}
