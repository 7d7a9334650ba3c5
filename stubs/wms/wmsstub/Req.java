/*
 * WMS stand-in (test/run-time only, not part of the app): one request to the stand-in server.
 * A SOAP call carries its operation name and the arg0 XML document; a JSON call carries its path
 * and the envelope whose "data" member is itself a JSON string.
 */
package wmsstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

	private static final Pattern LEAF = Pattern.compile("<([A-Za-z_][\\w.-]*)\\s*>([^<]*)</\\1\\s*>");
	private static final Pattern EMPTY = Pattern.compile("<([A-Za-z_][\\w.-]*)\\s*/>");

	/** Operation name (SOAP) or the path after /wms/ (JSON). */
	public final String op;
	/** The arg0 text (SOAP) or the whole body (JSON). */
	public final String raw;
	/** JSON calls: the envelope, and its "data" member parsed (object or array), else null. */
	public final JSONObject envelope;
	public final Object data;
	private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();

	public Req(String op, String raw, boolean json) {
		this.op = op;
		this.raw = raw == null ? "" : raw;
		JSONObject env = null;
		Object d = null;
		if (json) {
			Object parsed = this.raw.trim().isEmpty() ? null : JSON.parse(this.raw);
			if (parsed instanceof JSONObject) {
				env = (JSONObject) parsed;
				Object inner = env.get("data");
				d = inner instanceof String && !((String) inner).trim().isEmpty() ? JSON.parse((String) inner) : inner;
			} else {
				d = parsed;
			}
		} else {
			Matcher m = LEAF.matcher(this.raw);
			while (m.find()) {
				add(m.group(1), WmsServer.unescape(m.group(2)));
			}
			m = EMPTY.matcher(this.raw);
			while (m.find()) {
				add(m.group(1), "");
			}
		}
		envelope = env;
		data = d;
	}

	private void add(String tag, String value) {
		List<String> list = fields.get(tag);
		if (list == null) {
			list = new ArrayList<String>();
			fields.put(tag, list);
		}
		list.add("null".equals(value) ? "" : value);
	}

	/** First value of a leaf element anywhere in arg0 ("" when absent; "null" counts as empty). */
	public String get(String tag) {
		List<String> list = fields.get(tag);
		return list == null || list.isEmpty() ? "" : list.get(0).trim();
	}

	/** Every value of a repeated leaf element, in order. */
	public List<String> all(String tag) {
		List<String> list = fields.get(tag);
		return list == null ? new ArrayList<String>() : list;
	}

	public boolean has(String tag) {
		return fields.containsKey(tag);
	}

	/** The inner XML of each element named tag (for requests that nest lists). */
	public List<String> blocks(String tag) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "\\s*>(.*?)</" + Pattern.quote(tag) + "\\s*>",
				Pattern.DOTALL).matcher(raw);
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	/** JSON calls: a member of the parsed data object ("" when absent). */
	public String json(String key) {
		if (data instanceof JSONObject) {
			String v = ((JSONObject) data).getString(key);
			return v == null ? "" : v.trim();
		}
		return "";
	}

	public JSONObject dataObject() {
		return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
	}

	/** The user the call comes from: SOAP uname, or the JSON envelope's username. */
	public String user() {
		return envelope != null ? String.valueOf(envelope.getString("username")) : get("uname");
	}
}
