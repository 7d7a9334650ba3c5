/*
 * WMS stand-in (test/run-time only): counting packages, shipping out or binding to a vehicle, binding item codes (issue 10).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class ShipOps {

	public static void register(Ops ops) {
	}
}
