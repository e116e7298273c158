package com.bratevo.framework.util;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Values kept per thread for the request being served. ServiceFilter clears them when it finishes.
 */
@Component("threadContext")
public class ThreadContext {

	private static final ThreadLocal<Map<String, Object>> values = ThreadLocal.withInitial(HashMap::new);

	public static void set(String key, Object value) {
		values.get().put(key, value);
	}

	public static Object get(String key) {
		return values.get().get(key);
	}

	public static void clearAll() {
		values.remove();
	}
}
