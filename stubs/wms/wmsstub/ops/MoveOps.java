/*
 * WMS stand-in (test/run-time only): moving stock, transfer orders, withdraw move tasks, replenishment (issue 15).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class MoveOps {

	public static void register(Ops ops) {
	}
}
