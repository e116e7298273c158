/*
 * A job whose execute ignores the job data it is given and prints one fixed line, while its
 * nextJob does nothing.
 */
package com.bratevo.framework.batch.jobs;

import com.bratevo.framework.batch.BeyontecJob;

import java.util.Map;

public class SimpleJob implements BeyontecJob{

	/* (non-Javadoc)
	 * @see com.bratevo.framework.batch.BeyontecJob#execute(java.util.Map)
	 */
	public void execute(Map<String, Object> jobData) throws Exception{
		// Writes straight to standard output rather than through a logger.
		System.out.println("This is being called from the BeyontecWrapper");
	}

	/* (non-Javadoc)
	 * @see com.bratevo.framework.batch.BeyontecJob#nextJob()
	 */
	public void nextJob() throws Exception{
		
	}

}
