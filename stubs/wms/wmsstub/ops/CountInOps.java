/*
 * WMS stand-in (test/run-time only): quick receive-and-shelve and count-in receiving.
 */
package wmsstub.ops;

import wmsstub.Ops;

public class CountInOps {

	public static void register(Ops ops) {
	}
}
