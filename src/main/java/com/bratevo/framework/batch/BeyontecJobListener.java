/*
 * Quartz job listener that records each job run in a status table and emails users about the
 * outcome. Before a run it inserts a WIP status row and stores the returned status id in the job
 * detail's data map. After the run it reads that id back to mark the same row complete or failed,
 * so jobToBeExecuted must have succeeded for that run. The DAO is fetched lazily from the DAO
 * factory, and errors in either callback are logged and not rethrown to Quartz.
 */
package com.bratevo.framework.batch;

import com.bratevo.framework.batch.dao.BatchFrameworkDAO;
import com.bratevo.framework.dao.DAOFactory;
import com.bratevo.framework.util.AppLogger;
import com.bratevo.framework.util.Constants;
import com.bratevo.framework.util.FoundationUtils;

import java.math.BigDecimal;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class BeyontecJobListener implements JobListener{
	private static final String CLASS_NAME=BeyontecJobListener.class.getCanonicalName();
	private BatchFrameworkDAO batchDAO;
	/**
	 * Fetched from the DAO factory on first use; the scheduler creates listeners with new, so
	 * nothing is injected here.
	 */
	private BatchFrameworkDAO getBatchDAO(){
		if(batchDAO==null){
			batchDAO=DAOFactory.getBatchDAO();
		}
		return batchDAO;
	}
	public BeyontecJobListener() {}
	@Override
	public String getName() {
		return CLASS_NAME;
	}
	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {}
	@Override
	public void jobToBeExecuted(JobExecutionContext jc) {
		AppLogger.writeLog(CLASS_NAME, 
						   new StringBuilder("Job --->").append(jc.getJobDetail().getKey().toString()).append(" is being executed now").toString(), 
						   AppLogger.DEBUG);
		try{
			// The job id may be any numeric object or numeric string, since it goes through
			// toString into BigDecimal; a missing id throws and is only logged.
			BigDecimal jobId=new BigDecimal(jc.getJobDetail().getJobDataMap().get(Constants.BEYONTEC_JOB_ID).toString());
			BigDecimal seq=getBatchDAO().insertJobStatus(jobId);
			// Storing the status id on this execution's JobDetail map lets jobWasExecuted update
			// exactly the row inserted here.
			jc.getJobDetail().getJobDataMap().put(Constants.BEYONTEC_JOB_STATUS_ID_KEY, seq);
		}catch(Exception ex){
			AppLogger.writeLog(CLASS_NAME, "Exception occured while inserting onto the status table", AppLogger.ERROR,ex);
		}
		AppLogger.writeLog(CLASS_NAME, "Exit method jobToBeExecuted", AppLogger.DEBUG);
	}
	@Override
	public void jobWasExecuted(JobExecutionContext jc, JobExecutionException jEx) {
		try{
		JobDataMap dataMap=jc.getJobDetail().getJobDataMap();
		BigDecimal jobId=new BigDecimal(dataMap.get(Constants.BEYONTEC_JOB_ID).toString());
		// If jobToBeExecuted could not store a status id, this throws, and neither a status update
		// nor an email happens.
		BigDecimal jobStatusId=new BigDecimal(dataMap.get(Constants.BEYONTEC_JOB_STATUS_ID_KEY).toString());
		boolean notifyUsers=false;
		String[] to = null;
		String subject=null;
		String message=null;
		// Notification is opt-in by the exact string Y, and recipients come from the
		// comma-separated user id list, for example "a,b" gives two addresses.
		if(dataMap.get(Constants.BEYONTEC_JOB_NOTIFY_USERS)!=null && dataMap.get(Constants.BEYONTEC_JOB_NOTIFY_USERS).equals("Y")){
			notifyUsers=true;
			to=dataMap.get(Constants.BEYONTEC_JOB_NOTIFY_USER_IDS).toString().split(",");
			subject=new StringBuilder("JOB_NAME ").append(dataMap.getString(Constants.BEYONTEC_JOB_NAME)).toString();
		}
		// A failure is emailed whether or not users opted in, and its subject and message replace
		// any set above.
		if(jEx!=null){
			subject=new StringBuilder("JOB_NAME ").append(dataMap.getString(Constants.BEYONTEC_JOB_NAME)).append(" ").append(Constants.BEYONTEC_JOB_FAILED).toString();
			message=new StringBuilder("Hi,\nThis is to inform you that the job ")
							.append(dataMap.getString(Constants.BEYONTEC_JOB_NAME))
							.append(" has failed").toString();
			getBatchDAO().updateJobStatusComplete(jobStatusId, jobId, Constants.BEYONTEC_JOB_FAILED);
			AppLogger.writeLog(CLASS_NAME, "Exception occured while processing the job", AppLogger.DEBUG,jEx);
		}else{
			AppLogger.writeLog(CLASS_NAME, "Job executed successfully", AppLogger.DEBUG);
			getBatchDAO().updateJobStatusComplete(jobStatusId, jobId, Constants.BEYONTEC_JOB_COMPLETE);
			if(notifyUsers){
				subject=new StringBuilder("JOB_NAME ").append(dataMap.getString(Constants.BEYONTEC_JOB_NAME)).append(" ").append(Constants.BEYONTEC_JOB_COMPLETE).toString();
				message=new StringBuilder("Hi,\nThis is to inform you that the job ")
						.append(dataMap.getString(Constants.BEYONTEC_JOB_NAME))
						.append(" has completed successfully").toString();
			}
		}
		
		// Success mails only go out on opt-in, while failure mails always go out.
		if(notifyUsers || jEx!=null){
			FoundationUtils.sendEmail(to, subject, message);
		}
		}catch(Exception ex){
			AppLogger.writeLog(CLASS_NAME, "Exception occured while inserting onto the status table and sending an email", AppLogger.ERROR,ex);
		}
	}
}
