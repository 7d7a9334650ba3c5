/*
 * WMS stand-in (test/run-time only): the in-memory store. Tables of rows, seeded from the data
 * files in stubs/wms/data (every *.json there, in name order; rows of a table named in several
 * files are joined). Operations read and change it, so what one job does shows in the next query.
 */
package wmsstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	private long sequence = 1000;

	public static Store load(File dir) throws IOException {
		Store store = new Store();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null) {
			throw new IOException("stand-in data folder not found: " + dir.getAbsolutePath());
		}
		Arrays.sort(files);
		for (File f : files) {
			JSONObject doc = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
					Feature.OrderedField);
			for (String name : doc.keySet()) {
				JSONArray rows = doc.getJSONArray(name);
				for (int i = 0; i < rows.size(); i++) {
					store.table(name).add(rows.getJSONObject(i));
				}
			}
		}
		return store;
	}

	/** The rows of a table (created empty on first use). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Rows whose fields equal the given key/value pairs (values compared as text). */
	public List<JSONObject> where(String table, String... keyValues) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (matches(row, keyValues)) {
				out.add(row);
			}
		}
		return out;
	}

	public List<JSONObject> where(String table, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (test.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first matching row, or null. */
	public JSONObject find(String table, String... keyValues) {
		List<JSONObject> rows = where(table, keyValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	public boolean delete(String table, JSONObject row) {
		return table(table).remove(row);
	}

	/** A new unique id for rows the stand-in creates. */
	public synchronized String nextId(String prefix) {
		return prefix + (++sequence);
	}

	private static boolean matches(JSONObject row, String... keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			String v = row.getString(keyValues[i]);
			if (v == null || !v.equals(keyValues[i + 1])) {
				return false;
			}
		}
		return true;
	}

	/** A row's field as text ("" when absent). */
	public static String s(JSONObject row, String key) {
		String v = row == null ? null : row.getString(key);
		return v == null ? "" : v;
	}

	/** A row's field as a number (0 when absent or not a number). */
	public static double n(JSONObject row, String key) {
		try {
			return Double.parseDouble(s(row, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A number written as the WMS writes quantities: no ".0" for whole numbers. */
	public static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
