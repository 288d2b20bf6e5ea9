/*
 * Implementation of the d interface that does nothing. Its void callbacks have empty bodies, ZB
 * returns null, the authorize lookup returns a zero-length array, and listeners passed in are
 * never called.
 */
package com.baidu.drama.app.swan.sink;

import com.baidu.swan.apps.u.b.d;

public class NoOpAppListener implements d {

    @Override
    public void ZC() {

    }

    @Override
    public void ZD() {

    }

    @Override
    public void ZE() {

    }

    @Override
    public void ZF() {

    }

    @Override
    public void dB(boolean success) {

    }

    @Override
    public void a(d.a_2 onNextExecuteListener) {

    }

    @Override
    public com.baidu.swan.apps.scheme.actions.f.b ZB() {
        return null;
    }

    @Override
    public double[] a(com.baidu.swan.apps.scheme.actions.f.b authorizeSettingItem, String authorizeName) {
        return new double[0];
    }

    @Override
    public void a(String appId, boolean isLogin, boolean isRegister, d.a_2 listener) {

    }
}
