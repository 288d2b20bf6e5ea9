/*
 * Sends at most one visit event, id "691", per visit id, marking it cold or warm start and noting
 * whether a cuid was already stored. A single shared LogVisit holds the visit id and a VisitExtra
 * of entry-source fields. setEntrySource fills those fields. send turns them into the event's ext
 * and then resets them to defaults, so each set of extras serves only one send call.
 */
package common.log;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hao123.framework.data.BaseData;

import common.network.CommonParams;
import common.task.PrefCache;

public class LogVisit extends BaseData {

	private static final long serialVersionUID = -7241192966157773023L;

	public static final String PUSH = "push";
	public static final String THIRD_PART = "third_part";
	public static String MSG_FROM_NONE = "none";
	public static String DEFAULT_SOURCE = "active";
	/**
	 * Set to the current time in milliseconds when the singleton is built and whenever
	 * resetVisitId runs; send compares it with mOldVisitId.
	 */
	private static long visitId;
	private static LogVisit _instance = null;
	private VisitExtra subExt = new VisitExtra();
	/**
	 * Static, so the cold start is reported only once per process.
	 */
	private static boolean sIsHotLaunch = false;
	/**
	 * Text form of the visitId last sent. It starts empty, so the first send always logs.
	 */
	private String mOldVisitId = "";
	
	private LogVisit() {
		resetVisitId();
	}
	
	public static long getVisitId() {
		return visitId;
	}
	
	public static void resetVisitId() {
		visitId = System.currentTimeMillis();
	}
	
	public static LogVisit get() {
		if (_instance == null) {
			synchronized (LogVisit.class) {
				if (_instance == null) {
					_instance = new LogVisit();
				}
			}
		}
		return _instance;
	}

	public void send(Context context) {
		// With visitId 5000, the first send stores "5000" and logs. A second send with the same id
		// only clears the extras, until resetVisitId picks a new id.
		if (mOldVisitId.equals( visitId + "" )) {
			subExt.reset();
			return;
		}
		mOldVisitId = visitId + "";
		String cuid = PrefCache.getInstanceWithContext(context).getString("cuid", "");
		// No saved cuid marks this visit "first". The log goes out before the cuid is stored, so
		// later sends find it and pass an empty style.
		if (TextUtils.isEmpty(cuid)) {
			sendVisitLog("first", subExt);
			cuid = CommonParams.getCuid();
			PrefCache.getInstanceWithContext(context).putString("cuid", cuid);
		} else {
			sendVisitLog("", subExt);
		}
		// Extras apply to one send, and the next send starts from the defaults.
		subExt.reset();
	}
	
	/**
	 * Copies field values, so later changes to subExtra do not reach the pending log. mSource has
	 * no setter on VisitExtra and is copied directly here.
	 */
	public void setEntrySource(VisitExtra subExtra) {
		this.subExt.prepage = subExtra.prepage;
		this.subExt.presubpage = subExtra.presubpage;
		this.subExt.pageDesc = subExtra.pageDesc;
		this.subExt.mScheme = subExtra.mScheme;
		this.subExt.pasteboard = subExtra.pasteboard;
		this.subExt.msgFrom = subExtra.msgFrom;
		this.subExt.mSource = subExtra.mSource;
	}
	
	public static class VisitExtra {
		public String prepage = "";
		public String presubpage = "";
		public String pageDesc = "";
		public String mScheme = "";
		public String msgFrom = LogVisit.MSG_FROM_NONE;
		public String pasteboard = "";
		public String mSource = LogVisit.DEFAULT_SOURCE;
		
		public static VisitExtra create() {
			return new VisitExtra();
		}

		public VisitExtra withPrepage(String prepage) {
			this.prepage = prepage;
			return this;
		}

		public VisitExtra withPresubpage(String presubpage) {
			this.presubpage = presubpage;
			return this;
		}

		public VisitExtra withPageDesc(String pageDesc) {
			this.pageDesc = pageDesc;
			return this;
		}

		public VisitExtra withScheme(String scheme) {
			this.mScheme = scheme;
			return this;
		}
		
		public VisitExtra withMsgFrom(String msgFrom) {
			this.msgFrom = msgFrom;
			return this;
		}
		
		public VisitExtra withPasteboard(String pasteboard) {
			this.pasteboard = pasteboard;
			return this;
		}
		
		/**
		 * Restores the same defaults as the field initializers.
		 */
		public void reset() {
			this.prepage = "";
			this.presubpage = "";
			this.pageDesc = "";
			this.mScheme = "";
			this.msgFrom = LogVisit.MSG_FROM_NONE;
			this.pasteboard = "";
			this.mSource = DEFAULT_SOURCE;
		}
		
		public String getPrepage() {
			// An empty or null prepage is reported as "user".
			return TextUtils.isEmpty(prepage) ? "user" : prepage;
		}
	}
	
	/**
	 * The first call in the process returns false and sets the flag; every later call returns
	 * true.
	 */
	private boolean isHotLaunch() {
		if (sIsHotLaunch) return true;
		sIsHotLaunch = true;
		return false;
	}
	
	/**
	 * Each call consumes the cold start, so calling this outside sendVisitLog makes the next visit
	 * log report "warm_start".
	 */
	public String getStypeValue() {
		return isHotLaunch() ? "warm_start" : "cold_start";
	}
	
	private void sendVisitLog(String newUser, VisitExtra ext) {
		LogEvent event = new LogEvent();
		// The "style" field carries the newUser marker, "first" or an empty string.
		LogParams params = LogParams.create().withPrepage(ext.getPrepage()).withPresubpage(ext.presubpage).withPd(ext.pageDesc).withScheme(ext.mScheme).withStyle(newUser).withMsgFrom(ext.msgFrom).withPasteboard(ext.pasteboard);
		event.setType(getStypeValue());
		event.setSource(ext.mSource);
		event.setExt(params.toJson());
		UbcLog.onEvent("691", event);
	}
}
