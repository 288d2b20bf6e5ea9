// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): a request that is answered even without a named callback.
package com.baidu.searchbox.unitedscheme;

public interface CallbackRequest extends UnitedRequest {
}
