/*
 * Collects log fields in one JSONObject through chained setters, each writing a fixed key and
 * returning the same instance. Every setter goes through putField. toJson hands out the live
 * object, which the access and visit loggers set as an event's ext, so later setter calls still
 * change that object.
 */
package common.log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogParams  {
	public LogParams() {}
	
	/**
	 * Each key holds one value, and a key written twice keeps only the last.
	 */
	private JSONObject params = new JSONObject();
	
	public static LogParams create() {
		return new LogParams();
	}
	
	public LogParams withSid(String sid) {
		putField("sid", sid);
		return this;
	}

	public LogParams withVid(String vid) {
		putField("vid", vid);
		return this;
	}
	
	public LogParams withPd(String pd) {
		putField("pd", pd);
		return this;
	}
	
	public LogParams withDramaId(String dramaId) {
		putField("drama_id", dramaId);
		return this;
	}
	
	public LogParams withBookId(String bookId) {
		putField("book_id", bookId);
		return this;
	}
	
	public LogParams withEpisodeId(String episodeId) {
		putField("episode_id", episodeId);
		return this;
	}
	
	public LogParams withStyle(String style) {
		putField("style", style);
		return this;
	}
	
	public LogParams withScheme(String scheme) {
		putField("scheme", scheme);
		return this;
	}

	public LogParams withMsgFrom(String from) {
		putField("msg_from", from);
		return this;
	}
	
	public LogParams withPasteboard(String paste) {
		putField("pasteboard", paste);
		return this;
	}
	
	public LogParams withPrepage(String prepage) {
		putField("prepage", prepage);
		return this;
	}
	
	public LogParams withSubpage(String subpage) {
		putField("subpage", subpage);
		return this;
	}
	
	public LogParams withPresubpage(String presubpage) {
		putField("presubpage", presubpage);
		return this;
	}
	
	public LogParams withLoc(String loc) {
		putField("loc", loc);
		return this;
	}
	
	public LogParams withPos(String pos) {
		putField("pos", pos);
		return this;
	}

	public LogParams withColumn(String column) {
		putField("column", column);
		return this;
	}

	public LogParams withEntry(String entry) {
		putField("entry", entry);
		return this;
	}
	
	public LogParams withItemType(String itemType) {
		putField("item_type", itemType);
		return this;
	}
	
	public LogParams withItemId(String itemId) {
		putField("item_id", itemId);
		return this;
	}
	
	public LogParams withUrl(String url) {
		putField("url", url);
		return this;
	}
	
	public LogParams withName(String name) {
		putField("name", name);
		return this;
	}
	
	public LogParams withBannerId(String bannerId) {
		putField("banner_id", bannerId);
		return this;
	}
	
	public LogParams withActionId(String actionId) {
		putField("action_id", actionId);
		return this;
	}
	
	public LogParams withUid(String uid) {
		putField("uid", uid);
		return this;
	}

	public LogParams withPushStatus(String status) {
		putField("push_status", status);
		return this;
	}

	public LogParams withSource(String source) {
		putField("source", source);
		return this;
	}
	
	public LogParams withJumpType(String jumptype) {
		putField("jump_type", jumptype);
		return this;
	}

	/**
	 * A Boolean is stored as a JSON boolean, unlike the numeric setters below that store text.
	 */
	public LogParams withFromCache(Boolean fromCache) {
		putField("fromcache", fromCache);
		return this;
	}
	
	/**
	 * Numbers are stored as decimal strings: withExtra(3) stores "3", not 3, and withCode,
	 * withWhat and withProgress do the same.
	 */
	public LogParams withExtra(int extra) {
		putField("extra", String.valueOf(extra));
		return this;
	}
	
	public LogParams withCode(int errorcode) {
		putField("code", String.valueOf(errorcode));
		return this;
	}
	
	public LogParams withWhat(int what) {
		putField("what", String.valueOf(what));
		return this;
	}
	
	public LogParams withMessage(String message) {
		putField("message", message);
		return this;
	}
	
	public LogParams withProgress(long progress) {
		putField("progress", String.valueOf(progress));
		return this;
	}
	
	public LogParams withCtk(String ctk) {
		putField("ctk", ctk);
		return this;
	}

	public LogParams withPvid(String pvid) {
		putField("pvid", pvid);
		return this;
	}
	
	/**
	 * Writes "log_ext", a different key from the "logext" written by withLogext, so both can be
	 * present at once.
	 */
	public LogParams withLogExt(String logExt) {
		putField("log_ext", logExt);
		return this;
	}
	
	public LogParams withMvId(String mvId) {
		// Prefixes the id: mvId "12" stores "id":"mv_12", and a null mvId yields "mv_null".
		putField("id", "mv_" + mvId);
		return this;
	}
	
	public LogParams withGrExt(JSONObject ext) {
		try {
			// Nests ext one level down as {"ext":{"gr_ext":ext}}. A second call replaces the whole
			// "ext" entry rather than merging.
			JSONObject tempExt = new JSONObject();
			tempExt.put("gr_ext", ext);
			this.putField("ext", tempExt);
		} catch (JSONException e) {
			// On failure the "ext" entry is left as it was, and the builder is still returned.
			e.printStackTrace();
		}
		return this;
	}
	
	public LogParams withLogext(String logext) {
		putField("logext", logext);
		return this;
	}
	
	/**
	 * query字段
	 */
	public LogParams withQuery(String query) {
		putField("query", query);
		return this;
	}
	
	
	public LogParams withRoleId(String roleId) {
		putField("role_id", roleId);
		return this;
	}
	
	/**
	 * 弹幕id
	 */
	public LogParams withBarrageId(String barrageId) {
		putField("barrage_id", barrageId);
		return this;
	}
	
	/**
	 * 颜色名称
	 */
	public LogParams withColorName(String colorName) {
		putField("color_name",colorName);
		return this;
	}
	
	/**
	 * 颜色ID
	 */
	public LogParams withColorId(String colorId) {
		putField("color_id",colorId);
		return this;
	}
	
	public LogParams withIsRole(String is_role) {
		putField("is_role",is_role);
		return this;
	}
	
	public LogParams withIsColor(String is_color) {
		putField("is_color",is_color);
		return this;
	}
	
	/**
	 * JSONObject removes the key when v is null, so withX(null) clears an earlier value instead of
	 * storing null. A JSONException, such as one for a null key, is dropped, and the builder is
	 * returned either way.
	 */
	public LogParams putField(String k, Object v) {
		try {
			params.put(k, v);
		} catch (JSONException e) {
		}
		return this;
	}
	
	/**
	 * True only for keys currently present, so a key cleared by a null value reports false.
	 */
	public boolean contains(String key) {
		return this.params.has(key);
	}
	
	public JSONObject toJson() {
		// Returns the internal object itself, not a copy.
		return params;
	}
}
