package com.baidu.drama.app.developer;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.ApiConfig;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The developer host setting: a host stored without its closing slash still gets the app's API calls. */
@RunWith(RobolectricTestRunner.class)
public class SwitchHostTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void aHostWithoutTrailingSlashGetsTheApiCalls() {
        String host = server.url().substring(0, server.url().length() - 1);
        KVStore.getDefaultEngine(Application.get()).putString("server_host", host);
        ApiConfig.loadHost();

        assertEquals(server.url(), ApiConfig.getHost());
        ConfigLoader.getInstance(Application.get()).fetchRemoteConfig();
        FakeApiServer.await(() -> !server.calls("system/update").isEmpty());
    }
}
