/*
 * Job contract: the Quartz wrapper instantiates implementations by class name and calls execute
 * with the job data.
 */
package com.bratevo.framework.batch;

import java.util.Map;

public interface BeyontecJob {
	public void execute(Map<String,Object> jobData)throws Exception;
	public void nextJob()throws Exception;
}
