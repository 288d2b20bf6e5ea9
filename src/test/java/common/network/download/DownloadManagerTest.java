/*
 * Tests the download manager singleton against FakeApiServer. Each download call passes a request
 * of URL and file name with an Outcome listener, then waits until the listener has a file or an
 * error. The tests check that a finished file is handed out again without a new request, that
 * failures reach onFail, that a new URL under an old name replaces the whole file, and that
 * clearCache deletes finished files.
 */
package common.network.download;

import com.baidu.drama.testing.FakeApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Downloading a file: fetched once into the download folder, failures told, the cache cleared. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /** What one download told its listener. */
    static class Outcome implements DownloadListener3 {
        /**
         * Volatile so that writes from the callbacks are seen by the test thread, which polls
         * these fields through done.
         */
        volatile File file;
        volatile Exception error;
        /**
         * Stays -1 until onFileProgress is called, then holds the last curLen given.
         */
        volatile int filesDone = -1;

        @Override
        public void onFileProgress(File downloadedFile, int curLen, int totalLen) {
            filesDone = curLen;
        }

        @Override
        public void onProgress(int curLen, int totalLen) {
        }

        @Override
        public void onSuccess(File downloadedFile) {
            file = downloadedFile;
        }

        @Override
        public void onFail(Exception e) {
            error = e;
        }

        /**
         * A download counts as over once either onSuccess or onFail has set its field.
         */
        boolean done() {
            return file != null || error != null;
        }
    }

    private static Outcome download(String url, String name) {
        Outcome outcome = new Outcome();
        // Starts the download and waits until the listener has a file or an error.
        DownloadManager.getInstance().download(new DownloadRequest(url, name), outcome);
        FakeApiServer.await(outcome::done);
        return outcome;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aFileIsDownloadedOnceAndThenHandedOutFromTheFolder() throws Exception {
        server.respond("files/splash.json", "{\"splash\":\"red\"}");
        String url = server.url() + "api/files/splash.json";

        Outcome first = download(url, "splash-a.json");
        assertEquals("{\"splash\":\"red\"}", read(first.file));
        assertEquals("splash-a.json", first.file.getName());
        // Counts the server's calls so far, so the second download can be shown to add none.
        int requests = server.calls("files/splash.json").size();

        Outcome again = download(url, "splash-a.json");
        assertEquals(first.file, again.file);
        // The repeat gets the same file and a file progress of 1, and no new request reaches the
        // server.
        assertEquals(1, again.filesDone);
        assertEquals(requests, server.calls("files/splash.json").size());
    }

    @Test
    public void aFailedDownloadIsToldAndARetryFetchesTheFile() throws Exception {
        int closedPort;
        // Binds a free loopback port and closes it again at once, leaving a port with nothing
        // listening so the connection fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Outcome failed = download("http://127.0.0.1:" + closedPort + "/api/files/b.json", "splash-b.json");
        assertNotNull(failed.error);

        server.respond("files/b.json", "{\"b\":1}");
        // The same file name from a reachable URL then downloads normally; the earlier failure
        // does not block it.
        Outcome retried = download(server.url() + "api/files/b.json", "splash-b.json");
        assertEquals("{\"b\":1}", read(retried.file));
    }

    @Test
    public void aFileTheServerDoesNotHaveIsToldAsAFailure() {
        // No answer was set for none.json; the download ends in onFail and no file is handed out.
        Outcome missing = download(server.url() + "api/files/none.json", "splash-none.json");
        assertNotNull(missing.error);
        assertNull(missing.file);
    }

    @Test
    public void aNewAddressForTheSameNameReplacesTheWholeFile() throws Exception {
        server.respond("files/long.json", "{\"splash\":\"a long value\"}");
        server.respond("files/short.json", "{\"s\":1}");
        // The longer content is downloaded first, so leftover bytes would show if the shorter file
        // only overwrote its start.
        download(server.url() + "api/files/long.json", "splash-d.json");

        Outcome changed = download(server.url() + "api/files/short.json", "splash-d.json");
        assertEquals("{\"s\":1}", read(changed.file));
    }

    @Test
    public void clearingTheCacheDeletesFinishedFilesSoTheNextRequestFetchesAgain() throws Exception {
        server.respond("files/c.json", "{\"c\":1}");
        String url = server.url() + "api/files/c.json";
        File file = download(url, "splash-c.json").file;

        // clearCache deletes the finished file on disk, and the next download of the same URL
        // reaches the server again.
        DownloadManager.getInstance().clearCache();
        assertFalse(file.exists());

        int requests = server.calls("files/c.json").size();
        assertEquals("{\"c\":1}", read(download(url, "splash-c.json").file));
        assertTrue(server.calls("files/c.json").size() > requests);
    }
}
