/*
 * SCHEME is fetched from SchemeEnv once, at class initialization, and matched in
 * SchemeUtils.isUnitedScheme.
 */
package com.baidu.searchbox.h.util;

import com.baidu.searchbox.unitedscheme.SchemeEnv;

public final class SchemeConstants {

    public static final String SCHEME = SchemeEnv.getSchemeHead();
}
