// Stand-in for the share / sign-in SDK's entry point (the real SDK is served by no registry).
// Nothing leaves the machine: platforms are kept in memory, one per name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Empty in this stub; the real SDK initializes itself here.
	 */
	public static void initSDK(Context context) {
	}

	/** The same platform object for a name each time, so a sign-in lasts until removeAccount. */
	public static Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		p.context = context;
		return p;
	}
}
