/*
 * A lazily created singleton that holds the application context and a listener for network
 * requests; CommonParams reads the static appContext for its cuid lookups.
 */
package common.network;

import android.content.Context;

/**
 * 网络请求环境
 */
public class NetworkEnv {
    private static volatile NetworkEnv instance;
    public static Context appContext;
    private Listener listener = null;

    private NetworkEnv() {
    }

    public static NetworkEnv getInstance() {
        // Double-checked locking; the volatile field lets other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (NetworkEnv.class) {
                if (instance == null) {
                    instance = new NetworkEnv();
                }
            }
        }
        return instance;
    }

    /**
     * 设置应用级Context
     *
     * @param context context
     */
    public void setContext(Context context) {
        // Writes the static field, so the context is shared by every caller rather than held per
        // instance.
        appContext = context;
    }

    /**
     * 设置监听Listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
    }
}
