package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK (an outside share service, not rebuilt): one Platform per name, holding the
 * developer settings given to it.
 */
public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform();
			platforms.put(name, platform);
		}
		return platform;
	}

	public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
		Platform platform = getPlatform(name);
		platform.devInfo.clear();
		platform.devInfo.putAll(devInfo);
	}
}
