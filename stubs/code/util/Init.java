// Stand-in for code.util.Init, the start-up hook of an injected ad and analytics SDK (not the app's own).
package code.util;

public class Init {
	/** Started the SDK's analytics; the stand-in starts nothing. */
	public static void umenginit() {
	}
}
