/*
 * JDBC access for the batch framework, using templates for the Foundation data source taken from
 * the DAO factory. It reads scheduled job definitions, writes back the ids of jobs the scheduler
 * loaded, and maintains a per-run status table. insertJobStatus draws a new id and inserts a WIP
 * row, which the update methods later mark with its final status. SQL text comes from Constants,
 * so the positional arguments of each update must match the placeholder order of those statements.
 */
package com.bratevo.framework.batch.dao;

import com.bratevo.framework.dao.DAOFactory;
import com.bratevo.framework.util.AppLogger;
import com.bratevo.framework.util.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class BatchFrameworkDAO {
	private static String CLASS_NAME=BatchFrameworkDAO.class.getCanonicalName();
	/**
	 * queryForObject requires exactly one row with one column and throws otherwise; the value
	 * becomes the key of the new status row.
	 */
	private BigDecimal getJobStatusId(){
		AppLogger.writeLog(CLASS_NAME, "Entered method getJobStatusId", AppLogger.DEBUG);
		JdbcTemplate template=DAOFactory.getJdbcTemplate("Foundation");
		BigDecimal seq=template.queryForObject(Constants.BEYONTEC_JOB_STATUS_ID, BigDecimal.class);
		AppLogger.writeLog(CLASS_NAME, "Exit method getJobStatusId", AppLogger.DEBUG);
		return seq;
	}
	public List<Map<String,Object>> getScheduledJobs(){
		AppLogger.writeLog(CLASS_NAME, "Entered method getScheduledJobs", AppLogger.DEBUG);
		JdbcTemplate template=DAOFactory.getJdbcTemplate("Foundation");
		// Each row is a column-name-to-value map, and the scheduler reads keys such as
		// UJD_JOB_NAME from it, so the query's column names must match those keys.
		List<Map<String,Object>> rows=template.queryForList(Constants.BEYONTEC_SCHEDULER_JOB);
		AppLogger.writeLog(CLASS_NAME, "Exit method getScheduledJobs", AppLogger.DEBUG);
		return rows;
	}
	@Transactional(isolation=Isolation.DEFAULT,propagation=Propagation.REQUIRED,rollbackFor=Exception.class)
	public void updateSchedulerInstallTime(List<Object> schedulerUpdatedJobs){
		AppLogger.writeLog(CLASS_NAME, "Entered method updateSchedulerInstallTime", AppLogger.DEBUG);
		NamedParameterJdbcTemplate template=DAOFactory.getNamedTemplate("Foundation");
		List<Map<String,Object>> mappedParamList=new ArrayList<>();
		// Builds one parameter map per job id, each bound to the jobId name, and runs them as one
		// JDBC batch inside a transaction that rolls back on any exception.
		schedulerUpdatedJobs.forEach(s->{
			MapSqlParameterSource value=new MapSqlParameterSource();
			value.addValue("jobId", s);
			mappedParamList.add(value.getValues());
		});
		template.batchUpdate(Constants.BEYONTEC_SCHEDULER_JOB_UPDATE, mappedParamList.toArray(new Map[mappedParamList.size()]));
		AppLogger.writeLog(CLASS_NAME, "Exit method updateSchedulerInstallTime", AppLogger.DEBUG);
	}
	@Transactional(isolation=Isolation.DEFAULT,propagation=Propagation.REQUIRED,rollbackFor=Exception.class)
	public BigDecimal insertJobStatus(BigDecimal jobId){
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("Entered method insertJobStatus for job--->").append(jobId).toString(), AppLogger.DEBUG);
		JdbcTemplate template=DAOFactory.getJdbcTemplate("Foundation");
		// The id is drawn before the insert and returned so the listener can later update this
		// exact row.
		BigDecimal seq=getJobStatusId();
		// Binds the status id, the job id and then the literal status WIP, in that order.
		template.update(Constants.BEYONTEC_JOB_STATUS_INSERT, seq,jobId,"WIP");
		AppLogger.writeLog(CLASS_NAME, "Exit method insertJobStatus", AppLogger.DEBUG);
		return seq;
	}
	@Transactional(isolation=Isolation.DEFAULT,propagation=Propagation.REQUIRED,rollbackFor=Exception.class)
	public void updateJobStatus(BigDecimal jobId,String status){
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("Entered method updateJobStatus for job--->").append(jobId).append(" and status--->").append(status).toString(), AppLogger.DEBUG);
		JdbcTemplate template=DAOFactory.getJdbcTemplate("Foundation");
		// Binds the job id first, then the status.
		template.update(Constants.BEYONTEC_JOB_STATUS_UPDATE, jobId,status);
		AppLogger.writeLog(CLASS_NAME, "Exit method updateJobStatus", AppLogger.DEBUG);
	}
	@Transactional(isolation=Isolation.DEFAULT,propagation=Propagation.REQUIRED,rollbackFor=Exception.class)
	public void updateJobStatusComplete(BigDecimal jobStatusId,BigDecimal jobId,String status){
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("Entered method updateJobStatusComplete for job--->").append(jobId).append(" and status--->").append(status).toString(), AppLogger.DEBUG);
		JdbcTemplate template=DAOFactory.getJdbcTemplate("Foundation");
		// Binds the status first, then the status id and the job id, which the listener takes from
		// the job data map.
		template.update(Constants.BEYONTEC_JOB_STATUS_COMPLETE, status,jobStatusId, jobId);
		AppLogger.writeLog(CLASS_NAME, "Exit method updateJobStatusComplete", AppLogger.DEBUG);
	}
	@Transactional(isolation=Isolation.DEFAULT,propagation=Propagation.REQUIRED,rollbackFor=Exception.class)
	public void updateJobStatusFailed(BigDecimal jobStatusId,BigDecimal jobId,String status,String message){
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("Entered method updateJobStatusFailed for job--->").append(jobId).append(" and status--->").append(status).toString(), AppLogger.DEBUG);
		JdbcTemplate template=DAOFactory.getJdbcTemplate("Foundation");
		// Binds the job id, the status and the message, in that order.
		template.update(Constants.BEYONTEC_JOB_STATUS_FAILED, jobId,status,message);
		AppLogger.writeLog(CLASS_NAME, "Exit method updateJobStatusFailed", AppLogger.DEBUG);
	}
}
