/*
 * Reads and writes string preferences, keeping a weakly referenced copy of each value in one
 * static map. A write goes to the map when isUseMemory is set, then to the preferences file. A
 * read tries the map first and falls back to the file, refilling the map only for keys the file
 * holds. putString and getString use the "base_shared" file in multi-process mode.
 */
package common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import common.network.NetworkEnv;
import common.utils.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PrefCache {

	private static PrefCache instance = null;
	/**
	 * Keys join file name, mode and key, so "base_shared", 4 and "cuid" give "base_shared4cuid". A
	 * value collected by the GC is read again from the file.
	 */
	private static HashMap<String, WeakReference<String>> cache = new HashMap<String, WeakReference<String>>();
	
	private static final String DEFAULT_SPNAME = "base_shared";
	private static final int DEFAULT_MODE = Context.MODE_MULTI_PROCESS;
	
	/**
	 * The context is ignored; all preference access goes through NetworkEnv.appContext.
	 */
	private PrefCache(Context context){
		
	}
	
	private PrefCache(){
		
	}
	
	public static PrefCache getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new PrefCache();
		}
	}
	
	public static PrefCache getInstanceWithContext(Context context) {
		if (instance == null) {
			initInstanceWithContext(context);
		}
		return instance;
	}
	
	private static synchronized void initInstanceWithContext(Context context) {
		if (instance == null) {
			instance = new PrefCache(context);
		}
	}
	
	public void putString(String key,String value){
		putValue(DEFAULT_SPNAME, DEFAULT_MODE, key, value, true);
	}
	
	public String getString(String key,String defValue){
		return getValue(DEFAULT_SPNAME, DEFAULT_MODE, key, defValue, true);
	}
	
	/**
	 * 存值
	 */
	public void putValue(String spName,int mode,String key,String value,boolean isUseMemory){
		// Null and empty values are cached as "", so while that reference lives a read returns ""
		// rather than defValue.
		if(isUseMemory){
			//放入到内存中
			if(TextUtils.isEmpty(value)){
				cache.put(spName+mode+key , new WeakReference<String>(""));
			}else{
				cache.put(spName+mode+key , new WeakReference<String>(value));
			}
		}
		SharedPreferences sp = NetworkEnv.appContext.getSharedPreferences(spName,mode);
		writeString(sp, key, value);
	}
	
	/**
	 *将value写入到资源文件
	 */
	private void writeString(SharedPreferences sp,String key,String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		PrefUtils.commitEditor(editor);
	}

	/**
	 * 获取值
	 */
	public String getValue(String spName,int mode,String key,String defValue,boolean isUseMemory){
		// The map is consulted even when isUseMemory is false.
		WeakReference<String> cacheValue = cache.get(spName+mode+key);
		if(cache.containsKey(spName+mode+key)){
			if(cacheValue.get() != null){
				return cacheValue.get();
			}
		}
		SharedPreferences sp = NetworkEnv.appContext.getSharedPreferences(spName,mode);
		String value = sp.getString(key,defValue);
		// A missing key returns defValue without caching it, so a default never shadows a later
		// write.
		if(isUseMemory && sp.contains(key)){
			//存入到内存中
			if(TextUtils.isEmpty(value)){
				cache.put(spName+mode+key , new WeakReference<String>(""));
			}else{
				cache.put(spName + mode + key , new WeakReference<String>(value));
			}
		}
		return value;
	}
}
