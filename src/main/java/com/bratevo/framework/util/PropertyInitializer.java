/*
 * Seeds the shared "propMap" cache at startup and reads the entry back. @DependsOn makes
 * LocalCacheUtils choose its backend before init runs. initClaimQuestionaire writes "Test" only
 * when it is absent, so a value already held in a shared Hazelcast map is kept, and initConfig
 * then logs whatever is stored.
 */
package com.bratevo.framework.util;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("localCacheUtils")
public class PropertyInitializer
{
	private static String CLASS_NAME = PropertyInitializer.class.getCanonicalName();

	@PostConstruct
	public static void init()
	{
		AppLogger.writeLog(CLASS_NAME, "Enter method init", AppLogger.DEBUG);
		// Seeding runs before initConfig, so on a fresh cache initConfig logs "Value" rather than
		// null.
		initClaimQuestionaire();
		initConfig();
		AppLogger.writeLog(CLASS_NAME, "Exit method init", AppLogger.DEBUG);
	}

	public static void initClaimQuestionaire()
	{
		AppLogger.writeLog(CLASS_NAME, "Entered method initClaimQuestionaire", AppLogger.DEBUG);
		final String value = (String) LocalCacheUtils.getFromCache("propMap", "Test");
		if (value == null)
		{
			LocalCacheUtils.putInCache("propMap", "Test", "Value");
		}
		AppLogger.writeLog(CLASS_NAME, "Exit method initClaimQuestionaire", AppLogger.DEBUG);
	}

	public static void initConfig()
	{
		AppLogger.writeLog(CLASS_NAME, "Entered method initConfig", AppLogger.DEBUG);
		final String value = (String) LocalCacheUtils.getFromCache("propMap", "Test");
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("In initConfig, value from cache-->").append(value).toString(), AppLogger.DEBUG);
	}
}
