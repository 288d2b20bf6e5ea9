/*
 * Tests the API client singleton against FakeApiServer, sending anonymous ApiRequest objects built
 * from a path and alternating name and value strings. send passes a Result listener and a flags
 * value, then waits until a success or failure is recorded together with whether the callback ran
 * on the main looper. The tests read FakeApiServer's recorded calls for the form and query the
 * server received, and check the error for a missing answer, a non-object answer, an unreachable
 * host, a path without an API name and a strict sign with no signer.
 */
package common.network.mvideo;

import android.os.Looper;
import android.util.Pair;

import com.baidu.drama.testing.FakeApiServer;

import common.network.signer.RequestSigner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The API client: the request the server receives and what its sign covers, the answers, and each
 * way a call fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /** What a call ended with, and on which thread. */
    static class Result implements ResultListener {
        /**
         * Volatile so the test thread sees what the callback thread wrote.
         */
        volatile JSONObject json;
        volatile Exception error;
        volatile boolean onMain;

        @Override
        public void onSuccess(JSONObject response) {
            // onMain is written before json, so once done sees json set, the thread flag is
            // already visible.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            json = response;
        }

        @Override
        public void onFailure(Exception e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        boolean done() {
            return json != null || error != null;
        }
    }

    /**
     * params alternate name and value: request("p", "a", "1", "b", "x y") gives the pairs (a, 1)
     * and (b, x y); an odd last string is dropped by the integer division.
     */
    static ApiRequest request(final String path, final String... params) {
        return new ApiRequest() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                Pair<String, String>[] pairs = new Pair[params.length / 2];
                for (int i = 0; i < pairs.length; i++) {
                    pairs[i] = Pair.create(params[2 * i], params[2 * i + 1]);
                }
                return Arrays.asList(pairs);
            }
        };
    }

    static Result send(ApiRequest request, int flags) {
        Result result = new Result();
        ApiClient.getInstance().send(request, result, flags);
        FakeApiServer.await(result::done);
        return result;
    }

    @Test
    public void aRequestPostsItsFieldsToItsPathWithTheCommonParameters() {
        server.respond("video/list", "{\"errno\":0,\"data\":{\"n\":3}}");
        // With flags 0 the fields arrive as form fields under their own names, and the query
        // carries common parameters such as api_name, here list for video/list, and os=android.
        Result result = send(request("video/list", "a", "1", "b", "x y"), 0);

        assertEquals(3, result.json.optJSONObject("data").optInt("n"));
        assertTrue(result.onMain);
        FakeApiServer.Call call = server.calls("video/list").get(0);
        assertEquals("1", call.form.get("a"));
        assertEquals("x y", call.form.get("b"));
        assertTrue(call.query, call.query.contains("api_name=list"));
        assertTrue(call.query, call.query.contains("os=android"));
    }

    @Test
    public void aLegacyRequestSendsItsFieldsAsOneEncodedValueNamedByItsPath() {
        server.respond("video/list", "{\"errno\":0}");
        // Flag 0x10 sends one field named by the path whose value is all fields URL-encoded, a
        // space becoming %20.
        Result result = send(request("video/list", "a", "1", "b", "x y"), 0x10);

        assertEquals(0, result.json.optInt("errno", -1));
        FakeApiServer.Call call = server.calls("video/list").get(0);
        assertEquals("a=1&b=x%20y", call.form.get("video/list"));
    }

    @Test
    public void anAnswerThatIsNoJsonObjectFails() {
        // No answer was set for video/none, so the call fails with its callback on the main
        // thread; a JSON array answer fails too.
        Result missing = send(request("video/none"), 0);
        assertTrue(missing.error != null && missing.json == null);
        assertTrue(missing.onMain);

        server.respond("video/list", "[1,2]");
        assertTrue(send(request("video/list"), 0).error != null);
    }

    @Test
    public void anUnreachableServerFailsOnTheCallbackThreadWhenAskedInline() throws Exception {
        int closedPort;
        // A port bound and freed at once has nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // pointAppAt moves the app's base URL to that closed port.
        FakeApiServer.pointAppAt("http://127.0.0.1:" + closedPort + "/");
        // With flag 4 the failure arrives as an IOException on a thread other than the main one.
        Result result = send(request("video/list"), 4);
        assertTrue(result.error instanceof java.io.IOException);
        assertTrue(!result.onMain);
    }

    @Test
    public void aPathWithoutAnApiNameFailsWithoutARequest() {
        // A path with no slash has no API name, so the call fails with InvalidApiNameException and
        // the server records no call.
        Result result = send(request("list"), 0);
        assertTrue(String.valueOf(result.error), result.error instanceof InvalidApiNameException);
        assertTrue(server.calls("list").isEmpty());
    }

    @Test
    public void aStrictlySignedRequestFailsWhileTheSignerIsMissing() {
        server.respond("video/list", "{\"errno\":0}");
        // Flag 8 asks for a strict sign; with no signer the call fails with
        // IllegalArgumentException and no request reaches the server.
        Result result = send(request("video/list"), 8);
        assertTrue(String.valueOf(result.error), result.error instanceof IllegalArgumentException);
        assertTrue(server.calls("video/list").isEmpty());
    }

    @Test
    public void theSignInputKeepsEachQueryValueWhole() {
        // Each query pair is split at its first '=' only, a bare name gets an empty value and
        // every pair ends in '&': "a=x=y&b" with list and "p=1" gives a=x=y&b=&list=p=1&.
        assertEquals("a=x=y&b=&list=p=1&", RequestSigner.Companion.buildSignString("a=x=y&b", "list", "p=1"));
        assertEquals("a=x=y&b=&c=1&",
                RequestSigner.Companion.buildSignStringFromPairs("a=x=y&b", Arrays.asList(Pair.create("c", "1"))));
    }
}
