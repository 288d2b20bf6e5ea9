package com.baidu.drama.app.scheme.handler.impl;

import com.baidu.drama.route.DeepLinkRoute;

/**
 * A plain http address opens in the web view page like an https one.
 */
@DeepLinkRoute(scheme = "http")
public class LinkSchemeHandler extends OpenSchemeHandler {
}
