package common.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import common.cookie.CookieUtils;
import common.network.client.GlobalConfig;
import common.network.dns.HttpDnsConfig;
import common.network.signer.Sender;

import java.util.Collections;
import java.util.List;

import okhttp3.CookieJar;

/**
 * The app's NetworkClient, built from the application context: set it with
 * NetworkClient.setInstance before the first request.
 */
public class AppNetworkClient extends NetworkClient {
    private final Context context;
    private final CookieJar cookieJar = new CookieUtils();
    private final Sender sender = new Sender();
    private GlobalConfig config;

    public AppNetworkClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Built on first use, since the CUID is read from storage.
     */
    @Override
    public synchronized GlobalConfig getClientConfig() {
        if (config == null) {
            String packageName = context.getPackageName();
            String processName = CommonParams.getAppPackageName(context);
            // "" in the main process, the part after the colon, e.g. "push", elsewhere.
            int colon = processName.indexOf(':');
            String processSuffix = colon >= 0 ? processName.substring(colon + 1) : "";
            boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            config = new GlobalConfig(context, packageName, versionName(), CommonParams.getCuid(),
                    processSuffix, debug, "");
        }
        return config;
    }

    /**
     * One header, the app's short name and version, e.g. ("drama", "1.2.0"); it ends the
     * User-Agent as "drama/1.2.0".
     */
    @Override
    public List<Pair<String, String>> getCommonHeaders() {
        String packageName = context.getPackageName();
        String shortName = packageName.substring(packageName.lastIndexOf('.') + 1);
        return Collections.singletonList(Pair.create(shortName, versionName()));
    }

    @Override
    public Sender getSender() {
        return sender;
    }

    /**
     * The app has no HTTP DNS account of its own, so every field is empty.
     */
    @Override
    public HttpDnsConfig getHttpDnsConfig() {
        return new HttpDnsConfig("", "", "");
    }

    @Override
    public CookieJar getCookieJar() {
        return cookieJar;
    }

    private String versionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
