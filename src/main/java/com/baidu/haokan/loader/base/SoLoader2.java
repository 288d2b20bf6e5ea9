/*
 * Coordinates LibChecker modules whose native files live under SoConfig's root directory. load
 * checks the installed res directory and loads local libraries. When remote modules are missing,
 * it starts a SoLoadTask that downloads the files and calls back into verifyModules. loadBlocking
 * only checks what is already installed and never downloads. Add modules and set the callback
 * before load, because the task captures the callback when it starts.
 */
package com.baidu.haokan.loader.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.haokan.loader.DefaultConfig;
import com.baidu.haokan.loader.LibChecker;
import com.baidu.haokan.loader.LoadCallback;
import com.baidu.haokan.loader.SoConfig;
import com.baidu.haokan.loader.SoInfo;
import com.baidu.haokan.source.Fetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoLoader2 {
    protected final Context mContext;
    /**
     * Checked in insertion order. An empty list makes installModules pass and needsDownload return
     * false.
     */
    private List<LibChecker> modules;
    private LoadCallback callback;
    private SoLoadTask loadTask;
    private SoConfig config;
    private Fetcher sourceOverride;

    public SoLoader2(Context context) {
        this(context, null);
    }

    public SoLoader2(Context context, SoConfig config) {
        if (config == null) {
            config = new DefaultConfig(context);
        }

        this.mContext = context;
        this.modules = new ArrayList<>();
        this.config = config;
    }

    public SoConfig getConfig() {
        return config;
    }

    public void addModule(LibChecker module) {
        modules.add(module);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * so 下载并校验 异步校验处理结果(下载)
     */
    public void load(SoInfo info) {

        // The callback may fire synchronously on the caller's thread here, or later on the UI
        // thread when a download is needed.
        Log.d("SoLoader", "so url: " + info.url);

        if (TextUtils.isEmpty(info.url)) {
            Log.e("SoLoader", "so url is null or empty");

            notifyCallback(false);

            return;
        }

        //路径
        File resDir = getResDir(config, info);
        // If every module's check already passes, nothing is loaded or downloaded.
        boolean installedByCustom = installModules(mContext, resDir);

        if (installedByCustom) {
            notifyCallback(true);

            return;
        } else {
            //加载so库(对应module库已经存在)
            loadModules(resDir);
        }

        // With no remote modules there is nothing to fetch, so the result is true even though a
        // module check failed above.
        boolean needDownload = needsDownload();
        if (!needDownload) {

            notifyCallback(true);

            return;
        }

        // Remote files already on disk are verified in place rather than downloaded again.
        if (isInstalled(resDir)) {
            boolean verify = verifyModules(resDir);

            notifyCallback(verify);
        } else {
            startDownload(info);
        }

    }

    public boolean loadFromUrl(String url) {
        return loadBlocking(new SoInfo(url));
    }

    /**
     * 校验结果不通知
     */
    public boolean loadBlocking(SoInfo info) {

        Log.d("SoLoader", "so url: " + info.url);

        if (TextUtils.isEmpty(info.url)) {
            Log.e("SoLoader", "so url is null or empty");

            return false;
        }

        File resDir = getResDir(config, info);

        // Nothing is downloaded here: only the installed checks and the installCustom hook decide
        // the result.
        boolean installedByCustom = installModules(mContext, resDir);

        if (!installedByCustom) {
            installedByCustom = installCustom(mContext, resDir);
        }

        if (installedByCustom) {

            return true;
        }

        return installedByCustom;
    }

    /**
     * 验证module
     */
    public boolean verifyModules(File resDir) {
        // Each remote module's file is first loaded by absolute path, stopping at the first
        // failure. After that, every module's check must pass.
        for (LibChecker module : modules) {
            if (module.isRemote()) {
                boolean loadSoFile = SoLoadHelper.loadSoFile(new File(resDir, module.getSoName()));

                if (!loadSoFile) {

                    return false;
                }
            }
        }

        return installModules(mContext, resDir);
    }

    /**
     * A missing res directory, or any missing remote .so file, means not installed. Local modules
     * are not looked for on disk.
     */
    protected boolean isInstalled(File resDir) {
        if (!resDir.exists()) {

            return false;
        }

        for (LibChecker module : modules) {

            if (module.isRemote()) {
                File file = new File(resDir, module.getSoName());

                if (!file.exists()) {

                    return false;
                }
            }

        }

        return true;
    }

    private void notifyCallback(boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void startDownload(SoInfo info) {
        // Keeps one task per loader: the previous task is cancelled, so its result is dropped.
        cancelDownload();

        loadTask = new SoLoadTask(this, info, callback);
        loadTask.start();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    protected boolean installModules(Context context, File soDir) {
        // Starts true, so an empty module list counts as installed. Returns at the first failing
        // check.
        boolean installedByCustom = true;

        for (LibChecker module : modules) {
            installedByCustom = module.check(context, soDir);

            if (!installedByCustom) {
                return installedByCustom;
            }
        }

        return installedByCustom;
    }

    private void loadModules(File soDir) {
        for (LibChecker module : modules) {
            // Remote modules are skipped here because verifyModules loads them from resDir by
            // path.
            if (!(module.isRemote())) {
                SoLoadHelper.loadSo(mContext, module, soDir);
            }
        }
    }

    private boolean needsDownload() {
        for (LibChecker module : modules) {
            if (module.isRemote()) {
                return true;
            }
        }

        return false;
    }

    public Fetcher getSourceOverride() {
        return sourceOverride;
    }

    public void setSourceOverride(Fetcher sourceOverride) {
        this.sourceOverride = sourceOverride;
    }

    public static File getSoDir(SoConfig config, SoInfo info) {
        // For example, root dir R and dirName d give R/d, which holds res.zip and the unpacked res
        // directory.
        return new File(config.getRootDir(), info.dirName);
    }

    public static File getResDir(SoConfig config, SoInfo info) {
        File soDir = getSoDir(config, info);
        return new File(soDir, "res");
    }

    /**
     * Subclass hook consulted by loadBlocking. The default installs nothing.
     */
    protected boolean installCustom(Context context, File resDir) {
        return false;
    }
}
