/*
 * One API call: its path and ordered name-value parameters, which ApiClient signs and posts.
 */
package common.network.mvideo;

import android.util.Pair;

import java.util.List;

public interface ApiRequest {
    String getPath();

    List<Pair<String, String>> getParameters();
}
