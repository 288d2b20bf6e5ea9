/*
 * Feeds quality observations to the network quality monitor and, after each, checks the shared
 * request dispatcher, its executor and the network_state parameter of a real API call.
 * networkStateOfACall sends one request, waits for its callback and reads the value from the query
 * the server recorded. The @After method sets the level back to normal after every test.
 */
package common.network.profiler;

import com.baidu.drama.testing.FakeApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import common.network.channel.DispatcherHolder;
import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The network engine's quality judgements: a bad network shrinks the request channels and is
 * told to the API server; a good one restores both. (The engine stand-in judges nothing, so the
 * test gives the judgements as the engine would.)
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkQualityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void goodNetwork() {
        // NetworkLevelTracker holds one level for the whole process; resetting it keeps a bad
        // level from reaching later tests.
        NetworkLevelTracker.setLevel(NetworkLevel.NORMAL);
    }

    private String networkStateOfACall() {
        // A one-element array so the anonymous listener can set the flag that await polls.
        final boolean[] done = {false};
        // Counts earlier calls so the call made here is found by its index.
        int before = server.calls("video/list").size();
        ApiClient.getInstance().send(new ApiRequest() {
            @Override
            public String getPath() {
                return "video/list";
            }

            @Override
            public java.util.List<android.util.Pair<String, String>> getParameters() {
                return Collections.emptyList();
            }
        }, new ResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception error) {
                done[0] = true;
            }
        });
        FakeApiServer.await(() -> done[0]);
        String query = server.calls("video/list").get(before).query;
        // Keeps only the digits after network_state=; a query without that parameter comes back
        // whole.
        return query.replaceAll(".*network_state=(\\d+).*", "$1");
    }

    @Test
    public void aBadNetworkShrinksTheChannelsUntilItRecovers() {
        server.respond("video/list", "{\"errno\":0}");
        ThreadPoolExecutor shared = (ThreadPoolExecutor) DispatcherHolder.INSTANCE.getExecutor();

        // Observation 3 limits the dispatcher and the shared pool to 6 and is sent as
        // network_state=3.
        NetworkQualityMonitor.INSTANCE.onNetworkQualityObservation(3);
        assertEquals(6, DispatcherHolder.INSTANCE.getDispatcher().getMaxRequests());
        assertEquals(6, shared.getMaximumPoolSize());
        assertEquals("3", networkStateOfACall());

        // Observation 0 raises both to 16, core pool size included, and is sent as
        // network_state=0.
        NetworkQualityMonitor.INSTANCE.onNetworkQualityObservation(0);
        assertEquals(16, DispatcherHolder.INSTANCE.getDispatcher().getMaxRequests());
        assertEquals(16, shared.getMaximumPoolSize());
        assertTrue(shared.getCorePoolSize() == 16);
        assertEquals("0", networkStateOfACall());
    }
}
