// Stand-in for the mini-app engine's favourite guide API (com.baidu.swan, not served). There is no
// engine to show the guide in, so a valid call is answered as not supported.
package com.baidu.swan.apps.api.module.favorite;

import com.baidu.swan.apps.api.base.SwanApiContext;
import com.baidu.swan.apps.api.result.ApiResponse;
import com.baidu.swan.apps.module.bookshelf.BookshelfApi;

public class ShowFavoriteGuideApi {
    private final SwanApiContext context;

    public ShowFavoriteGuideApi(SwanApiContext context) {
        this.context = context;
    }

    public ApiResponse showFavoriteGuide(String params) {
        return BookshelfApi.unsupported(params);
    }
}
