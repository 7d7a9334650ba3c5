/*
 * WMS stand-in (test/run-time only): inventory query, stock attribute changes, goods barcode and unit upkeep (issue 17).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class QueryOps {

	public static void register(Ops ops) {
	}
}
