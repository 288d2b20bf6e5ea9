/*
 * Times a stay period as a UbcLog flow with id "18". start begins the flow with the current
 * session id in its ext, and stop ends it. Only the latest flow is kept, so a second start before
 * stop overwrites the reference and stop ends only the newer flow.
 */
package common.log;

import android.content.Context;

import com.baidu.ubc.Flow;

public class StayTimeLogger  {
	
	public static String VALUE = "staytime";
	private static StayTimeLogger instance = null;
	private Context mContext;
	
	private Flow flow;

	public static StayTimeLogger getInstance(Context context) {
		if (instance == null) {
			synchronized (LogStayTime.class) {
				if (instance == null) {
					instance = new StayTimeLogger(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	private StayTimeLogger(Context context) {
		mContext = context;
	}


	public void start() {
		LogEvent event = new LogEvent();
		event.setExt(LogParams.create().withSid(String.valueOf(UbcLog.getSessionId())).toJson());
		flow = UbcLog.beginFlow("18", event);
	}
	
	public void stop() {
		UbcLog.endFlow(flow);
	}
}
