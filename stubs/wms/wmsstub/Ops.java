/*
 * WMS stand-in (test/run-time only): the operations it serves, by SOAP operation name and by JSON
 * path. Each module of wmsstub.ops adds its own.
 */
package wmsstub;

import java.util.HashMap;
import java.util.Map;

import wmsstub.ops.CommonOps;
import wmsstub.ops.CountInOps;
import wmsstub.ops.ExamineOps;
import wmsstub.ops.LoginOps;
import wmsstub.ops.MoveOps;
import wmsstub.ops.OldScreensOps;
import wmsstub.ops.PickOps;
import wmsstub.ops.QueryOps;
import wmsstub.ops.ReceiveOps;
import wmsstub.ops.SettingsOps;
import wmsstub.ops.ShelveOps;
import wmsstub.ops.ShipOps;
import wmsstub.ops.StocktakeOps;

public class Ops {

	private final Map<String, Op> soap = new HashMap<String, Op>();
	private final Map<String, Op> json = new HashMap<String, Op>();

	static void registerAll(Ops ops) {
		LoginOps.register(ops);
		CommonOps.register(ops);
		SettingsOps.register(ops);
		ExamineOps.register(ops);
		ShipOps.register(ops);
		PickOps.register(ops);
		ReceiveOps.register(ops);
		CountInOps.register(ops);
		ShelveOps.register(ops);
		MoveOps.register(ops);
		StocktakeOps.register(ops);
		QueryOps.register(ops);
		OldScreensOps.register(ops);
	}

	/** A SOAP operation, by its name as the app sends it. */
	public void soap(String name, Op op) {
		if (soap.put(name, op) != null) {
			throw new IllegalStateException("SOAP operation registered twice: " + name);
		}
	}

	/** A JSON endpoint, by its path after /wms/ (e.g. "pda/getClientInitParam"). */
	public void json(String path, Op op) {
		if (json.put(path, op) != null) {
			throw new IllegalStateException("JSON endpoint registered twice: " + path);
		}
	}

	Op soap(String name) {
		return soap.get(name);
	}

	Op json(String path) {
		return json.get(path);
	}
}
