/*
 * WMS stand-in (test/run-time only): the older inventory-task, location-count and replenishment-picking screens.
 */
package wmsstub.ops;

import wmsstub.Ops;

public class OldScreensOps {

	/**
	 * Registers no operations, so the older screens' calls find no handler here, unlike the real
	 * WMS, which serves them.
	 */
	public static void register(Ops ops) {
	}
}
