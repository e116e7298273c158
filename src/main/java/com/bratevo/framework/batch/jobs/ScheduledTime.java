package com.bratevo.framework.batch.jobs;

import com.bratevo.framework.batch.BeyontecJob;
import com.bratevo.framework.util.AppLogger;

import java.util.Map;

/**
 * The Class ScheduledTime.
 */
public class ScheduledTime implements BeyontecJob{
	/**
	 * Logger category for this job; the canonical name is the fully qualified class name.
	 */
	private static final String CLASS_NAME=ScheduledTime.class.getCanonicalName();
	/**
	 * This method will be invoked to execute the background job.
	 * @see com.bratevo.framework.batch.BeyontecJob#execute(java.util.Map)
	 */
	@Override
	public void execute(Map<String,Object> jobData) {
		AppLogger.writeLog(CLASS_NAME,"ScheduledTime job being executed",AppLogger.DEBUG);
		// Only the values are logged, not their keys; a null jobData map throws
		// NullPointerException here.
		for(String key:jobData.keySet()){
			AppLogger.writeLog(CLASS_NAME,"Data Received by the job is--->"+jobData.get(key), AppLogger.INFO);
		}
	}

	@Override
	public void nextJob() throws Exception {
		
	}
}
