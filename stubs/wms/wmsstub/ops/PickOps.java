/*
 * WMS stand-in (test/run-time only): picking and sowing outbound orders, store-processing picking, the print agent (issue 11).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class PickOps {

	public static void register(Ops ops) {
	}
}
