/*
 * Quartz job that runs a BeyontecJob chosen at run time: it reads the class name from the merged
 * job data map, instantiates it through its no-argument constructor, and passes the whole map to
 * execute.
 */
package com.bratevo.framework.batch;

import com.bratevo.framework.util.AppLogger;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BeyontecQuartzWrapper implements Job{

	private static final String CLASS_NAME=BeyontecQuartzWrapper.class.getCanonicalName();
	@Override
	public void execute(JobExecutionContext jec) throws JobExecutionException {
		AppLogger.writeLog(CLASS_NAME, "Entered method execute", AppLogger.DEBUG);
		JobDataMap dataMap=jec.getMergedJobDataMap();
		BeyontecJob job=null;
		try{
			job=(BeyontecJob)Class.forName(dataMap.getString("className")).newInstance();
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("Instantiating the job with class ").append(dataMap.getString("className")).toString(), AppLogger.DEBUG);
			job.execute(dataMap);
		}catch(Exception ex){
			AppLogger.writeLog(CLASS_NAME, "Exception occured while processing the job", AppLogger.ERROR, ex);
			// Any failure, whether a bad class name, a wrong type or an error inside the job,
			// becomes a JobExecutionException, which the listener records as a failed run.
			throw new JobExecutionException(ex.getMessage());
		}
	}

}
