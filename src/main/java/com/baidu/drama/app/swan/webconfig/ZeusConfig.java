/*
 * Subclass of a_2 whose ZP always returns true and whose ZQ always returns one fixed JSON config
 * address.
 */
package com.baidu.drama.app.swan.webconfig;

public class ZeusConfig extends com.baidu.swan.facade.requred.webview.a.a_2 {

    @Override
    public boolean ZP() {
        return true;
    }

    @Override
    public String ZQ() {
        return "https://static.example/qm/202006/zeus.json";
    }
}
