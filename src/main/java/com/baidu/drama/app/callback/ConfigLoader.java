/*
 * Loads configuration from a cached file and from the system/update endpoint, and hands it to
 * ConfigManager. loadCommonConfig applies the cached JSON on a background task. fetchRemoteConfig
 * requests fresh data; on success it applies that data, rewrites the cache file and records in
 * KVStore that a cache exists, and on failure it asks reloadable entries to reload. The have_cache
 * and first_install KVStore flags persist across launches, while fetched lives only in this
 * singleton.
 */
package com.baidu.drama.app.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.minivideo.kvstore.KVStore;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;
import common.task.Task;
import common.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
	private static ConfigLoader instance;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set after a successful fetch, so that removeCache does not delete the freshly written file.
	 */
	private boolean fetched = false;
	private Context mContext;

	private ConfigLoader(Context context) {
		mContext = context;
	}

	/**
	 * The context is kept only from the first call; contexts passed by later callers are ignored.
	 */
	public static ConfigLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ConfigLoader.class) {
				if (instance == null) {
					instance = new ConfigLoader(context);
				}
			}
		}
		return instance;
	}

	public void loadCommonConfig() {
		TaskExecutor.getInstance().execute(new Task() {
			@Override
			public void run() {
				String cache = FileUtils.readFile("config_cache.txt");
				try {
					JSONObject result = new JSONObject(cache);
					ConfigManager.getInstance().updateConfigs(result);
				} catch (Throwable e) {
					// Any failure while reading, parsing or applying the cache clears the flag, so
					// the next successful fetch applies its data to non-reloadable entries
					// directly.
					saveHaveCache(false);
				}
			}
		}, "updateCommonConfig");
	}

	public void fetchRemoteConfig() {
		ApiRequest req = new ApiRequest() {
			@Override
			public List<Pair<String, String>> getParameters() {
				List<Pair<String, String>> parameters = new ArrayList<>();
				parameters.add(Pair.create("first_install", String.valueOf(getFirstInstallFlag())));
				// A stored flag of 1, which is also the default when unset, is sent once and then
				// stored as 0, so later requests report 0.
				if (getFirstInstallFlag() == 1) {
					clearFirstInstall(true);
				}
				return parameters;
			}

			@Override
			public String getPath() {
				return "system/update";
			}
		};

		ApiClient.getInstance().send(req, createFetchCallback());
	}

	public void removeCache() {
		// This is skipped after a successful fetch in this process, and the have_cache flag is not
		// changed here; if a later loadCommonConfig throws while reading or parsing, its catch
		// clears the flag.
		if (!fetched) {
			new File(FileUtils.getFilesDir(), "config_cache.txt").delete();
		}
	}

	private ResultListener createFetchCallback() {
		return new ResultListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getInt("errno") != 0) {
						return;
					}
					JSONObject data = result.getJSONObject("data");
					// When the cache flag is set, non-reloadable entries keep the values
					// loadCommonConfig applied; the data written below reaches them on a later
					// loadCommonConfig.
					if (!hasCache()) {
						ConfigManager.getInstance().updateConfigs(data);
					}
					ConfigManager.getInstance().updateReloadables(data);
					FileUtils.deleteFile(mContext, "config_cache.txt");
					FileUtils.writeFile(data.toString(), "config_cache.txt");
                    saveHaveCache(true);
                    fetched = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception error) {
				ConfigManager.getInstance().reloadAll();
			}
		};
	}

    private void saveHaveCache(boolean cache) {
        KVStore.getDefaultEngine(Application.getAppContext()).putBoolean("have_cache", cache);
    }

    private boolean hasCache() {
        return KVStore.getDefaultEngine(Application.getAppContext()).getBoolean("have_cache", false);
    }

	private void clearFirstInstall(boolean clear) {
		if (clear) {
			KVStore.getDefaultEngine(Application.getAppContext()).putInt("first_install", 0);
		}
	}

	private int getFirstInstallFlag() {
		return KVStore.getDefaultEngine(Application.getAppContext()).getInt("first_install", 1);
	}
}
