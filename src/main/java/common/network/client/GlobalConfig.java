package common.network.client;

import android.content.Context;

/**
 * What the network layer needs to know about the app, supplied by the NetworkClient instance.
 */
public class GlobalConfig {
    private final Context context;
    private final String appName;
    private final String versionName;
    private final String cuid;
    private final String processName;
    private final boolean debug;
    private final String cronetIp;

    /**
     * processName is "" in the main process and the process suffix elsewhere; cronetIp is the
     * address the accelerated engine is pointed at on a bad network, "" for none.
     */
    public GlobalConfig(Context context, String appName, String versionName, String cuid,
                        String processName, boolean debug, String cronetIp) {
        this.context = context;
        this.appName = appName;
        this.versionName = versionName;
        this.cuid = cuid;
        this.processName = processName;
        this.debug = debug;
        this.cronetIp = cronetIp;
    }

    public Context getContext() {
        return context;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getCuid() {
        return cuid;
    }

    public String getProcessName() {
        return processName;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getCronetIp() {
        return cronetIp;
    }
}
