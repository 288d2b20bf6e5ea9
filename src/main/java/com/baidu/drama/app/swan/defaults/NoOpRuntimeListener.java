/*
 * Implementation of the e listener interface that does nothing. Each of its twelve boolean
 * callbacks ignores the context, the package or installer object, the reporter and the swan app,
 * and returns false. Its three callbacks that take a c launch info have empty bodies. It keeps no
 * fields, so one instance can be shared, which is what NoOpRuntimeListenerHolder does.
 */
package com.baidu.drama.app.swan.defaults;

import android.content.Context;

import com.baidu.swan.apps.c.c.c;
import com.baidu.swan.apps.u.b.e;
import com.baidu.swan.apps.x.a.f;
import com.baidu.swan.apps.x.a.g;

public class NoOpRuntimeListener implements e {

    /**
     * The six overloads of a differ only in the type of their second argument. Java picks the one
     * that matches the static type the caller passes, and every overload returns the same false.
     */
    @Override
    public boolean a(Context context, com.baidu.swan.apps.x.a.a_2 updateExtensionPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean a(Context context, com.baidu.swan.apps.x.a.b downloadExtensionPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean a(Context context, com.baidu.swan.apps.x.a.c downloadSwanCore, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean a(Context context, com.baidu.swan.apps.x.a.e updateSwanCore, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean a(Context context, f downloadAppInstaller, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean a(Context context, g executeAppInstaller, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    /**
     * Methods b through g all take the same c type. Like the overloads above, they return false
     * without touching any argument.
     */
    @Override
    public boolean b(Context context, com.baidu.swan.apps.x.a.c installMasterPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean c(Context context, com.baidu.swan.apps.x.a.c installMasterPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean d(Context context, com.baidu.swan.apps.x.a.c installMasterPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean e(Context context, com.baidu.swan.apps.x.a.c installMasterPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean f(Context context, com.baidu.swan.apps.x.a.c installAppPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    @Override
    public boolean g(Context context, com.baidu.swan.apps.x.a.c updateAppPackage, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp) {
        return false;
    }

    /**
     * The launch-info callbacks return nothing and have no side effects, so callers get no signal
     * from them.
     */
    @Override
    public void a(c launchInfo) {

    }

    @Override
    public void b(c launchInfo) {

    }

    @Override
    public void c(c launchInfo) {

    }
}
