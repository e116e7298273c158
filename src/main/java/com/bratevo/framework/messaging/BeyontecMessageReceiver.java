package com.bratevo.framework.messaging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the listeners of this JVM by name. A later registration under a name replaces the
 * earlier one.
 */
public class BeyontecMessageReceiver {

	private static final Map<String, BeyontecMessageListener> listeners = new ConcurrentHashMap<>();

	private BeyontecMessageReceiver() {}

	public static void registerListener(String name, BeyontecMessageListener listener) {
		listeners.put(name, listener);
	}

	static BeyontecMessageListener getListener(String name) {
		return listeners.get(name);
	}
}
