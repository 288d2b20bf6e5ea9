package common.log;

import org.json.JSONObject;

/**
 * One item of a display report: which content was shown and where. Like {@link LogParams} it is a
 * fluent builder over one JSONObject, and a repeated key overwrites the earlier value.
 */
public class LogItem {

	private final LogParams params = LogParams.create();

	public LogItem withId(String id) {
		params.putField("id", id);
		return this;
	}

	public LogItem withDramaId(String dramaId) {
		params.withDramaId(dramaId);
		return this;
	}

	public LogItem withEpisodeId(String episodeId) {
		params.withEpisodeId(episodeId);
		return this;
	}

	public LogItem withPos(int pos) {
		params.putField("pos", String.valueOf(pos));
		return this;
	}

	public LogItem withType(String type) {
		params.putField("type", type);
		return this;
	}

	/**
	 * The recommendation fields go under "ext", as {"ext": {"gr_ext": {...}}}.
	 */
	public LogItem withLogParams(LogParams logParams) {
		if (logParams != null) {
			params.withGrExt(logParams.toJson());
		}
		return this;
	}

	/**
	 * A null value removes the key.
	 */
	public LogItem put(String key, Object value) {
		params.putField(key, value);
		return this;
	}

	public JSONObject toJson() {
		return params.toJson();
	}
}
