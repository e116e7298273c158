/*
 * Key-value cache that keeps entries in named maps of a Hazelcast instance when a "client" bean
 * exists, and otherwise in a process-local map of HashMaps. init chooses the backend once, leaving
 * one of client and devCache set. Every static operation then reaches its named map through
 * getClientMap. The @DependsOn makes FoundationUtils hold the application context before the
 * lookup.
 */
package com.bratevo.framework.util;

import com.hazelcast.core.HazelcastInstance;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("foundationUtils")
public class LocalCacheUtils
{
	private static HazelcastInstance client;
	private static Map<String, Map<Object, Object>> devCache;

	private static String CLASS_NAME = LocalCacheUtils.class.getCanonicalName();

	@PostConstruct
	public void init()
	{
		AppLogger.writeLog(CLASS_NAME, "Entered method init", AppLogger.DEBUG);
		try
		{
			client = (HazelcastInstance) FoundationUtils.getObject("client");
			AppLogger.writeLog(CLASS_NAME, "Hazelcast Cache is present", AppLogger.DEBUG);
		}
		catch (final Exception ex)
		{
			// no Hazelcast bean available, fall back to an in-memory map
			AppLogger.writeLog(CLASS_NAME, "Created a hashmap", AppLogger.DEBUG);
			devCache = new HashMap<>();
		}
	}

	@PreDestroy
	public void destroy()
	{
		if (client != null)
		{
			client.shutdown();
		}
	}

	/**
	 * Returns true only when the key already held a non-null value: the first put of a key gives
	 * false, and putting it again gives true.
	 */
	public static boolean putInCache(final String cacheName, final Object key, final Object value)
	{
		return getClientMap(cacheName).put(key, value) != null;
	}

	public static Object getFromCache(final String cacheName, final Object key)
	{
		return getClientMap(cacheName).get(key);
	}

	public static boolean removeFromCache(final String cacheName, final Object key)
	{
		return getClientMap(cacheName).remove(key) != null;
	}

	@SuppressWarnings(
	{
			"rawtypes", "unchecked"
	})
	private static Map getClientMap(final String cacheName)
	{

		if (client != null)
		{
			return client.getMap(cacheName);
		}

		// In the local fallback, each named map is created on first access, so reading an unknown
		// cache name returns null values instead of failing.
		if (devCache.get(cacheName) == null)
		{
			devCache.put(cacheName, new HashMap<>());
		}
		return devCache.get(cacheName);
	}
}
