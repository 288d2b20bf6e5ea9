/*
 * Checks the cookie jar of the API client's singleton by asking, through loadForRequest, which
 * cookies it would attach to a given URL. sent turns each into a name=value string so the tests
 * match by text. The tests cover the BDUSS login cookie set through CookieUtils, cookies saved
 * from a server response with their host, domain and expiry rules, and a name clash between the
 * two.
 */
package common.cookie;

import com.baidu.drama.app.api.ApiConfig;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.network.mvideo.ApiClient;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cookies the API client sends: the app's own identity cookies and those servers set. */
@RunWith(RobolectricTestRunner.class)
public class CookieJarTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * Lists name=value for each cookie the jar would attach to url; no request is made.
     */
    private static List<String> sent(CookieJar jar, HttpUrl url) {
        List<String> cookies = new ArrayList<>();
        for (Cookie cookie : jar.loadForRequest(url)) {
            cookies.add(cookie.name() + "=" + cookie.value());
        }
        return cookies;
    }

    @Test
    public void theLoginTicketGoesWithEveryApiRequestUntilLogout() {
        CookieJar jar = ApiClient.getInstance().getCookieJar();
        HttpUrl api = new ApiConfig().getBaseUrl();

        // The value is given with spaces around it and comes back trimmed, both in the BDUSS
        // cookie and from getCookieValue.
        CookieUtils.setCookieValue(" ticket ");
        assertTrue(sent(jar, api).contains("BDUSS=ticket"));
        assertEquals("ticket", CookieUtils.getCookieValue());

        // An empty value drops BDUSS from the cookies sent; the message shows what was sent if it
        // is still there.
        CookieUtils.setCookieValue("");
        assertFalse(sent(jar, api).toString(), sent(jar, api).toString().contains("BDUSS"));
    }

    @Test
    public void aServersCookieGoesBackToItsHostOnlyTillItExpires() {
        CookieJar jar = ApiClient.getInstance().getCookieJar();
        HttpUrl site = HttpUrl.parse("https://api.site.example/a");
        jar.saveFromResponse(site, Arrays.asList(
                Cookie.parse(site, "sid=1; Max-Age=3600; Path=/"),
                Cookie.parse(site, "theme=dark; Domain=site.example; Path=/")));

        assertTrue(sent(jar, HttpUrl.parse("https://api.site.example/b")).containsAll(Arrays.asList("sid=1", "theme=dark")));
        List<String> sibling = sent(jar, HttpUrl.parse("https://www.site.example/"));
        assertTrue(sibling.contains("theme=dark"));
        assertFalse(sibling.contains("sid=1"));
        assertFalse(sent(jar, HttpUrl.parse("https://other.example/")).contains("theme=dark"));

        // Saving the same cookie again with Max-Age=0 expires it, so it is no longer sent.
        jar.saveFromResponse(site, Arrays.asList(Cookie.parse(site, "sid=1; Max-Age=0; Path=/")));
        assertFalse(sent(jar, HttpUrl.parse("https://api.site.example/b")).contains("sid=1"));
    }

    @Test
    public void theAppsOwnCookieReplacesAServerCookieOfTheSameName() {
        CookieJar jar = ApiClient.getInstance().getCookieJar();
        HttpUrl site = HttpUrl.parse("https://api.site.example/");
        // A server sets BAIDUZID, then the app saves its own value under the same name; only the
        // app's value is sent.
        jar.saveFromResponse(site, Arrays.asList(Cookie.parse(site, "BAIDUZID=server; Path=/")));
        CookieUtils.saveCookie("app");
        List<String> cookies = sent(jar, site);
        assertTrue(cookies.contains("BAIDUZID=app"));
        assertFalse(cookies.contains("BAIDUZID=server"));
    }
}
