/*
 * Integration tests of the batch scheduler on the Spring context from applicationContext.xml. A
 * test inserts a row into the job-details table, calls BeyontecScheduler.execute(null) to load the
 * rows into the Quartz scheduler, then polls the status table and a GreenMail SMTP server until
 * the job has run and mailed. The database, the scheduler and the mail server stay shared across
 * tests, so each test uses its own job id (10, 11, 12, 90). DAO status calls and transaction
 * rollback are checked directly through BatchFrameworkDAO.
 */
package com.bratevo.framework.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratevo.framework.batch.dao.BatchFrameworkDAO;
import com.bratevo.framework.interceptors.DynamicTransactionInterceptor;
import com.bratevo.framework.util.TestSmtp;
import com.icegreen.greenmail.util.GreenMail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.mail.Message;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.interceptor.TransactionInterceptor;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class BatchJobsTest {

	/**
	 * The eight placeholders are, in order: id, name, description, cron schedule, class to run,
	 * JSON data, notify flag and a comma-separated user list. The group is fixed to 'TestJobs',
	 * which the reload test uses in its JobKey.
	 */
	private static final String INSERT_JOB = "INSERT INTO UJD_JOB_DETAILS (UJD_JOB_ID, UJD_JOB_NAME, UJD_JOB_DESC, UJD_JOB_GROUP, UJD_JOB_DESCRIPTION,"
			+ " UJD_JOB_SCHEDULE, UJD_JOB_EXE_CLASS, UJD_JOB_EXE_DATA, UJD_JOB_NOTIFY, UJD_JOB_USERS_NOTIFY) VALUES (?, ?, ?, 'TestJobs', 'test', ?, ?, ?, ?, ?)";

	/**
	 * Static so the class-level hooks can start it once. mailed() scans every message received
	 * since then, so a mail from an earlier test can also satisfy it.
	 */
	private static final GreenMail smtp = TestSmtp.create();

	@Autowired
	private Scheduler scheduler;

	@Autowired
	private BeyontecScheduler beyontecScheduler;

	@Autowired
	private BatchFrameworkDAO dao;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private TransactionInterceptor transactionInterceptor;

	@BeforeClass
	public static void startSmtp() {
		smtp.start();
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	/**
	 * Checks the condition first, so an already true condition returns at once; otherwise it
	 * retries every 200 ms and fails once 15000 ms have passed. An exception from the condition
	 * ends the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	/**
	 * True when any received message has exactly this subject, the address among its TO recipients
	 * and the expected sender. The checked mail exception is wrapped because the stream lambda
	 * cannot throw it.
	 */
	private static Callable<Boolean> mailed(String to, String subject) {
		return () -> Arrays.stream(smtp.getReceivedMessages()).anyMatch(m -> {
			try {
				return subject.equals(m.getSubject()) && Arrays.stream(m.getRecipients(Message.RecipientType.TO)).anyMatch(a -> to.equals(a.toString()))
						&& "Bratevo Framework <framework@localhost>".equals(m.getFrom()[0].toString());
			} catch (javax.mail.MessagingException ex) {
				throw new IllegalStateException(ex);
			}
		});
	}

	/**
	 * Uses COUNT > 0, so any matching row counts, including one left by an earlier run of the same
	 * job.
	 */
	private Callable<Boolean> statusRow(int jobId, String status) {
		return () -> jdbc.queryForObject("SELECT COUNT(*) FROM UJS_JOB_STATUS WHERE UJS_JOB_ID=? AND UJS_STATUS=?", Integer.class, jobId, status) > 0;
	}

	@Test
	public void shippedJobsAreScheduledAndRun() throws Exception {
		JobKey scheduledTime = new JobKey("ScheduledTime", "FoundationJobs");
		assertEquals("0/10 * * * * ?", ((CronTrigger) scheduler.getTriggersOfJob(scheduledTime).get(0)).getCronExpression());
		// No row with a null install time means every shipped row was installed during startup.
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM UJD_JOB_DETAILS WHERE UJD_JOB_INSTALL_TIME IS NULL", Integer.class));
		// triggerJob fires both jobs at once instead of waiting for their cron; the test then
		// expects status rows for job ids 1 and 2.
		scheduler.triggerJob(scheduledTime);
		scheduler.triggerJob(new JobKey("SimpleJob", "FoundationJobs"));
		await(statusRow(1, "COMPLETE"));
		await(statusRow(2, "COMPLETE"));
		await(mailed("admin@localhost", "JOB_NAME SimpleJob COMPLETE"));
	}

	@Test
	public void newRowRunsWithItsDataAndNotifiesItsUsers() throws Exception {
		// Notify flag "Y" with two recipients. The assertions below expect the job data to hold
		// the JSON keys plus JOB_NAME, JOB_ID, NOTIFY_USER_IDS, and "users" carrying the flag
		// value "Y".
		jdbc.update(INSERT_JOB, 10, "Recorder", "RecorderTrigger", "0/1 * * * * ?", RecordingJob.class.getName(), "{\"city\":\"Paris\"}", "Y",
				"ann@localhost,bob@localhost");
		// Reloads the rows; the one-second cron then runs RecordingJob.
		beyontecScheduler.execute(null);
		await(() -> RecordingJob.lastData != null);
		Map<String, Object> data = RecordingJob.lastData;
		assertEquals("Paris", data.get("city"));
		assertEquals("Recorder", data.get("JOB_NAME"));
		// Compared as text so the test does not depend on the numeric type of JOB_ID.
		assertEquals("10", data.get("JOB_ID").toString());
		assertEquals("Y", data.get("users"));
		assertEquals("ann@localhost,bob@localhost", data.get("NOTIFY_USER_IDS"));
		await(statusRow(10, "COMPLETE"));
		await(mailed("ann@localhost", "JOB_NAME Recorder COMPLETE"));
		await(mailed("bob@localhost", "JOB_NAME Recorder COMPLETE"));
	}

	@Test
	public void failingRowIsMarkedFailedAndNotified() throws Exception {
		// The class named here does not exist, so the run is expected to end with a FAILED status
		// row and a FAILED mail.
		jdbc.update(INSERT_JOB, 11, "Broken", "BrokenTrigger", "0/1 * * * * ?", "com.bratevo.framework.batch.NoSuchJob", "{}", "Y", "eve@localhost");
		beyontecScheduler.execute(null);
		await(statusRow(11, "FAILED"));
		await(mailed("eve@localhost", "JOB_NAME Broken FAILED"));
	}

	@Test
	public void reloadReplacesDataAndScheduleOfAnExistingJob() throws Exception {
		// Yearly cron so it does not fire during the test; notify "N" with no users.
		jdbc.update(INSERT_JOB, 12, "Yearly", "YearlyTrigger", "0 0 0 1 1 ?", RecordingJob.class.getName(), "{\"city\":\"Oslo\"}", "N", null);
		beyontecScheduler.execute(null);
		jdbc.update("UPDATE UJD_JOB_DETAILS SET UJD_JOB_SCHEDULE='0 0 12 * * ?', UJD_JOB_EXE_DATA='{\"city\":\"Rome\"}' WHERE UJD_JOB_ID=12");
		// The second load must replace the data and the trigger of the existing key: one trigger,
		// the new cron and the new data, with the scheduler still running.
		beyontecScheduler.execute(null);
		JobKey key = new JobKey("Yearly", "TestJobs");
		assertEquals("Rome", scheduler.getJobDetail(key).getJobDataMap().get("city"));
		assertEquals(1, scheduler.getTriggersOfJob(key).size());
		assertEquals("0 0 12 * * ?", ((CronTrigger) scheduler.getTriggersOfJob(key).get(0)).getCronExpression());
		assertTrue(scheduler.isStarted() && !scheduler.isInStandbyMode());
	}

	@Test
	public void statusCallsChangeTheRowsOfTheJob() {
		// Job 90 has no details row; the status calls need only the id. insertJobStatus returns
		// the new status id, and the row starts as WIP.
		BigDecimal jobId = new BigDecimal(90);
		BigDecimal statusId = dao.insertJobStatus(jobId);
		// COALESCE turns a null message into an empty string, giving "WIP:" instead of null.
		String query = "SELECT UJS_STATUS || ':' || COALESCE(UJS_MESSAGE, '') FROM UJS_JOB_STATUS WHERE UJS_STATUS_ID=?";
		assertEquals("WIP:", jdbc.queryForObject(query, String.class, statusId));
		dao.updateJobStatus(jobId, "HOLD");
		assertEquals("HOLD:", jdbc.queryForObject(query, String.class, statusId));
		dao.updateJobStatusFailed(statusId, jobId, "FAILED", "disk full");
		assertEquals("FAILED:disk full", jdbc.queryForObject(query, String.class, statusId));
	}

	@Test
	public void failedTransactionRollsBackWhatItWrote() {
		// Shows that TransactionInterceptorReplacer put its class in place of Spring's
		// interceptor.
		assertEquals(DynamicTransactionInterceptor.class, transactionInterceptor.getClass());
		String query = "SELECT UJD_JOB_INSTALL_TIME FROM UJD_JOB_DETAILS WHERE UJD_JOB_ID=1";
		// Clears the install time so that a committed update would be visible.
		jdbc.update("UPDATE UJD_JOB_DETAILS SET UJD_JOB_INSTALL_TIME=NULL WHERE UJD_JOB_ID=1");
		try {
			// The first id is valid and the second value cannot be used as a number, so the second
			// update throws; the null checked afterwards shows the first update was rolled back
			// with it.
			dao.updateSchedulerInstallTime(Arrays.asList(new BigDecimal(1), "not a number"));
			fail("the second update should fail");
		} catch (DataAccessException expected) {
		}
		assertEquals(null, jdbc.queryForObject(query, Object.class));
		// With only a valid id the update commits and the time is set.
		dao.updateSchedulerInstallTime(Arrays.asList(new BigDecimal(1)));
		assertNotEquals(null, jdbc.queryForObject(query, Object.class));
	}
}
