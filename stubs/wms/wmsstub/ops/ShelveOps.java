/*
 * WMS stand-in (test/run-time only): putting received goods away and shelving tasks (issue 14).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class ShelveOps {

	public static void register(Ops ops) {
	}
}
