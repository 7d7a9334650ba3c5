/*
 * WMS stand-in (test/run-time only): examining outbound goods per order, per wave, sample inspection (issue 9).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class ExamineOps {

	public static void register(Ops ops) {
	}
}
