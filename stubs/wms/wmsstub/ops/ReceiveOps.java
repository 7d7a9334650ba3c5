/*
 * WMS stand-in (test/run-time only): receiving against an inbound order and without one (issue 12).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class ReceiveOps {

	public static void register(Ops ops) {
	}
}
