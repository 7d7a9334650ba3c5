/*
 * WMS stand-in (test/run-time only): stocktakes by task, by goods and by location (issue 16).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class StocktakeOps {

	public static void register(Ops ops) {
	}
}
