// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): the side that sent a scheme, and that takes the callback answering it.
package com.baidu.searchbox.unitedscheme;

public interface UnitedRequest {

    /** The URL of the page or component the scheme came from. */
    String getRequestUrl();

    /** Answers the scheme: calls the sender's callback by name with the response text. */
    void invokeCallback(String callback, String response);
}
