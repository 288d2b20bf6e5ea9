package common.log;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hao123.framework.data.BaseData;
import com.baidu.ubc.Flow;

import java.util.HashMap;

public class LogStayTime extends BaseData  {
	private static final long serialVersionUID = -7241192966157773023L;
	private static final String TAG = "LogStayTime";
	/**
	 * Each key holds one open flow. A second resume with the same key replaces the earlier flow
	 * after ending it.
	 */
	private HashMap<String, Flow> items = new HashMap<String, Flow>();
	private Context mContext;

	private static final String PAGE_STAYTIME = "staytime";
	private static LogStayTime _instance = null;

	public static LogStayTime get(Context context) {
		if (_instance == null) {
			synchronized (LogStayTime.class) {
				if (_instance == null) {
					_instance = new LogStayTime(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}
	
	private LogStayTime(Context context) {
		mContext = context;
	}
	
	/**
	 * Non-empty parts are joined with no separator. Sid "12" with page "ab" and sid "1" with page
	 * "2ab" both give "12ab".
	 */
	private String generatorKey(String sid, String pageName, String subpage){
		StringBuffer buffer = new StringBuffer();
		if (!TextUtils.isEmpty(sid)) buffer.append(sid);
		if (!TextUtils.isEmpty(pageName)) buffer.append(pageName);
		if (!TextUtils.isEmpty(subpage)) buffer.append(subpage);
		return buffer.toString();
	}

	/**
	 * 开始记录页面停留时间
	 */
	public void parceResume(Context context, String sid, String pageName, String subPage, String prepage,String presubPage, String vid){
		// A null context or an empty sid is rejected, since parcePause only ends flows with a
		// sid.
		if (context == null || TextUtils.isEmpty(sid)) return ;
		LogParams params = LogParams.create().withSubpage(subPage).withPrepage(prepage).withPresubpage(presubPage);
		LogEvent event = new LogEvent();
		event.setPage(pageName);
		event.setValue(PAGE_STAYTIME);
		event.setType("notice");
		event.setExt(params.toJson());
		Flow flow = UbcLog.beginFlow("1191", event);
		String key = generatorKey(sid, pageName, subPage);
		Flow old = items.put(key, flow);
		if (old != null) UbcLog.endFlow(old);
	}
	
	/**
	 * 结束记录页面停留时间
	 */
	public void parcePause(Context context, String sid,String pageName, String subPage, String prePage, String preSubPage) {
		// Without a sid nothing is ended; parceResume stores no flow without a sid.
		if (TextUtils.isEmpty(sid)) return ;
		synchronized (items) {
			String key = generatorKey(sid, pageName, subPage);
			if (items.containsKey(key)) {
				sendStayTimeLog(context, pageName, subPage, prePage, preSubPage, sid);
			}
			// The entry is removed after sending, so a repeated pause for the same key logs
			// nothing.
			items.remove(key);
		}
	}
	
	private void sendStayTimeLog(Context context,String pageName,String subPage,String prepage,String preSubPage,String sid)
	{
		String key = generatorKey(sid, pageName, subPage);
		Flow flow = items.get(key);
		UbcLog.endFlow(flow);
	}
	
}
