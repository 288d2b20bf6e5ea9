/*
 * Builds "access" events for a page and passes them to UbcLog.onEvent under id "1189". Both
 * logAccess methods funnel into sendAccessLog. It fills the event's ext from a caller-supplied
 * LogParams, or else from the subpage, prepage and presubpage values, then copies any extra
 * key-value pairs onto the event.
 */
package common.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.LinkedList;

import org.json.JSONException;

public class AccessLogger  {

	public static void logAccess(Context context, String page, String subPage, String prepage, String presubPage) {
		sendAccessLog(context, page, subPage, prepage, presubPage, null, null);
	}
	
	public static void logAccessWithExtra(Context context, String page, String subPage, String prepage, String presubPage, LogParams params) {
		if (params != null) {
			params.withSubpage(subPage).withPrepage(prepage).withPresubpage(presubPage);
		}
		// The page fields already sit in params, and sendAccessLog uses ext in place of them
		// whenever ext is non-null.
		sendAccessLog(context, page, null, null, null, null, params); 
	}
	
	public static void sendAccessLog(Context context, String page, String subPage, String prepage, String presubPage, LinkedList<Pair<String, Object>> params, LogParams ext) {
		// An empty or null page sends nothing.
		if (TextUtils.isEmpty(page)) return ;

		LogEvent event = new LogEvent();
		try {
			event.setPage(page);
			event.setType("access");
			LogParams pageParams = LogParams.create().withSubpage(subPage).withPrepage(prepage).withPresubpage(presubPage);
			// ext wholly replaces pageParams, so only its own subpage and prepage entries are
			// sent.
			if (ext != null) {
				event.setExt(ext.toJson());
			} else {
				event.setExt(pageParams.toJson());
			}
			if (params != null && params.size() > 0) {
				for (Pair<String, Object> pair : params) {
					// Skips null pairs, empty keys and null values.
					if (pair == null || TextUtils.isEmpty(pair.first) || pair.second == null) continue;
					event.put(pair.first, pair.second);
				}
			}
		} catch (JSONException ignore) {}

		// Reached even after a JSONException, so the event goes out with whatever fields were set
		// before it.
		UbcLog.onEvent("1189", event);
	}
}
