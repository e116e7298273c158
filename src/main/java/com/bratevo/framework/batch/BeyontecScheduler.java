/*
 * Spring component that loads scheduled job definitions from the database into a Quartz scheduler
 * and starts it. For each row it builds a cron trigger and a durable job that runs
 * BeyontecQuartzWrapper with the row's class name and data. It then starts the scheduler. When
 * Quartz runs this class as a job, execute repeats the same load so definitions can be refreshed
 * at run time. Jobs that already exist are replaced and rescheduled, and the ids of loaded rows
 * are written back through the DAO.
 */
package com.bratevo.framework.batch;

import com.bratevo.framework.batch.dao.BatchFrameworkDAO;
import com.bratevo.framework.exception.CoreException;
import com.bratevo.framework.util.AppLogger;
import com.bratevo.framework.util.Constants;
import com.bratevo.framework.util.FoundationUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("foundationUtils")
public class BeyontecScheduler implements Job {
	private static final String CLASS_NAME = BeyontecScheduler.class.getCanonicalName();
	private Scheduler scheduler;
	@Inject
	private BatchFrameworkDAO batchFramework;

	/**
	 * Both collaborators fall back to a FoundationUtils lookup by bean name when not yet set;
	 * DependsOn makes the foundationUtils bean exist before this component is created.
	 */
	private Scheduler getScheduler() {
		if (scheduler == null) {
			scheduler = (Scheduler) FoundationUtils.getObject("scheduler");
		}
		return scheduler;
	}

	private BatchFrameworkDAO getBatch() {
		if (batchFramework == null) {
			batchFramework = (BatchFrameworkDAO) FoundationUtils.getObject("batchFrameworkDAO");
		}
		return batchFramework;
	}

	/**
	 * Setup and start sit in separate try blocks, so the scheduler still starts with whatever jobs
	 * it already holds even if loading definitions failed.
	 */
	@PostConstruct
	public void init() {
		try {
			System.out.println("Entered method init of BeyontecScheduler");
			setupScheduler();
		} catch (Exception ex) {
			AppLogger.writeLog(CLASS_NAME, "Exception occured", AppLogger.ERROR, ex);
		}
		try {
			getScheduler().start();
		} catch (Exception ex) {
			AppLogger.writeLog(CLASS_NAME, "Exception occured while starting scheduler", AppLogger.ERROR, ex);
		}
	}

	@PreDestroy
	public void finish() {
		try {
			// Errors during shutdown are ignored.
			getScheduler().shutdown();
		} catch (Exception e) {
		}
	}

	/**
	 * The finally restarts the scheduler even when setupScheduler throws, because setup may
	 * already have put it in standby.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			setupScheduler();
		} finally {
			try {
				getScheduler().start();
			} catch (SchedulerException ex) {
				AppLogger.writeLog(CLASS_NAME, "Exception occured while starting scheduler", AppLogger.ERROR, ex);
			}
		}
	}

	private void setupScheduler() throws JobExecutionException {
		AppLogger.writeLog(CLASS_NAME, "Entered method execute", AppLogger.DEBUG);
		try {
			// Standby stops triggers from firing while definitions are replaced. init() and
			// execute() start the scheduler again afterwards.
			if (getScheduler().isStarted()) {
				getScheduler().standby();
			}
			System.out.println("Entered method setupScheduler of BeyontecScheduler");
			List<Map<String, Object>> rows = getBatch().getScheduledJobs();
			JobDetail job = null;
			CronTrigger trigger = null;
			JobDataMap quartzJobData = null;
			ObjectNode jsonData = null;
			List<Object> schedulerUpdatedFor = new ArrayList<>();
			for (Map<String, Object> row : rows) {
				// The trigger key uses UJD_JOB_DESC as its group while the job key uses
				// UJD_JOB_GROUP; a malformed cron expression throws an unchecked exception that
				// ends the loop and skips the install-time write-back.
				trigger = TriggerBuilder.newTrigger().withIdentity((String) row.get("UJD_JOB_NAME"), (String) row.get("UJD_JOB_DESC"))
						.withSchedule(CronScheduleBuilder.cronSchedule((String) row.get("UJD_JOB_SCHEDULE"))).build();
				quartzJobData = new JobDataMap();
				quartzJobData.put("className", (String) row.get("UJD_JOB_EXE_CLASS"));
				// A null result means the row carries no extra job data.
				jsonData = FoundationUtils.convertStringToJson((String) row.get("UJD_JOB_EXE_DATA"));
				if(jsonData!=null){
					// The JSON entries go in after className, so a className key in the JSON
					// replaces the row's class, while the fixed keys below overwrite any JSON
					// entries with the same names.
					quartzJobData.putAll(FoundationUtils.getObjectMapper().readValue(jsonData.toString(), new TypeReference<Map<String, Object>>() {}));
				}
				quartzJobData.put(Constants.BEYONTEC_JOB_NAME, row.get("UJD_JOB_NAME"));
				quartzJobData.put(Constants.BEYONTEC_JOB_ID, row.get("UJD_JOB_ID"));
				quartzJobData.put(Constants.BEYONTEC_JOB_NOTIFY_USERS, (String) row.get("UJD_JOB_NOTIFY"));
				quartzJobData.put(Constants.BEYONTEC_JOB_NOTIFY_USER_IDS, (String) row.get("UJD_JOB_USERS_NOTIFY"));
				// The id is recorded before the scheduler calls, so the write-back below covers
				// only runs where every row was scheduled without an exception.
				schedulerUpdatedFor.add(row.get("UJD_JOB_ID"));
				job = JobBuilder.newJob(BeyontecQuartzWrapper.class).withIdentity((String) row.get("UJD_JOB_NAME"), (String) row.get("UJD_JOB_GROUP"))
						.withDescription((String) row.get("UJD_JOB_DESCRIPTION")).usingJobData(quartzJobData).storeDurably(true).build();
				if (getScheduler().checkExists(job.getKey())) {
					// With replace set to true, the stored job's data is swapped in place; then
					// only the first trigger found for the job is replaced by the new cron
					// trigger.
					getScheduler().addJob(job, true);
					CronTrigger oldTrigger = (CronTrigger) scheduler.getTriggersOfJob(job.getKey()).get(0);
					getScheduler().rescheduleJob(oldTrigger.getKey(), trigger);
				} else {
					getScheduler().scheduleJob(job, trigger);
				}

				// Quartz keys job listeners by name and all instances share one name, so each call
				// replaces the previous one; with no matcher, it applies to every job.
				getScheduler().getListenerManager().addJobListener(new BeyontecJobListener());
			}
			// Skipping an empty list avoids a batch update with no parameter sets.
			if (!schedulerUpdatedFor.isEmpty()) {
				getBatch().updateSchedulerInstallTime(schedulerUpdatedFor);
			}
		} catch (CoreException | SchedulerException ex) {
			AppLogger.writeLog(CLASS_NAME, "Exception occured while trying to setup jobs", AppLogger.ERROR, ex);
			throw new JobExecutionException(Constants.BEYONTEC_SCHEDULER_SETUP_ERROR[1]);
		}catch(JsonParseException | JsonMappingException e){
			AppLogger.writeLog(CLASS_NAME, "Json Exception occured while trying to setup jobs", AppLogger.ERROR, e);
			throw new JobExecutionException(Constants.BEYONTEC_SCHEDULER_SETUP_ERROR[1]);
		}catch(IOException ex){
			AppLogger.writeLog(CLASS_NAME, "IOException occured while trying to setup jobs", AppLogger.ERROR, ex);
			throw new JobExecutionException(Constants.BEYONTEC_SCHEDULER_SETUP_ERROR[1]);
		}
	}
}
