/*
 * WMS stand-in (test/run-time only): settings, log out, update check and printer settings (issue 8).
 */
package wmsstub.ops;

import wmsstub.Ops;

public class SettingsOps {

	public static void register(Ops ops) {
	}
}
