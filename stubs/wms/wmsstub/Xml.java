/*
 * WMS stand-in (test/run-time only): builds the inner reply document of a SOAP operation,
 * compact (no whitespace between tags), rc and rm first, values escaped.
 */
package wmsstub;

import java.util.Map;

public class Xml {

	private final StringBuilder sb = new StringBuilder();
	private final String root;

	private Xml(String root) {
		this.root = root;
		sb.append('<').append(root).append('>');
	}

	/** A reply with the given return code and message. */
	public static Xml rt(String rc, String rm) {
		return new Xml("rt").el("rc", rc).el("rm", rm);
	}

	public static Xml ok() {
		return rt("0000", "ok");
	}

	/** A failed reply: code and message only. */
	public static String fail(String rc, String rm) {
		return rt(rc, rm).toString();
	}

	public Xml el(String tag, Object value) {
		sb.append('<').append(tag).append('>').append(esc(value == null ? "" : String.valueOf(value)))
				.append("</").append(tag).append('>');
		return this;
	}

	/** One element per key of the row, in the row's order. */
	public Xml fields(Map<String, ?> row, String... keys) {
		if (keys.length == 0) {
			for (Map.Entry<String, ?> e : row.entrySet()) {
				el(e.getKey(), e.getValue());
			}
		} else {
			for (String k : keys) {
				el(k, row.get(k));
			}
		}
		return this;
	}

	public Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	public Xml close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** Already-built XML, inserted as is. */
	public Xml raw(String xml) {
		sb.append(xml);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString() + "</" + root + ">";
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
