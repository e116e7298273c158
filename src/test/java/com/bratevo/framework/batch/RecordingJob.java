package com.bratevo.framework.batch;

import java.util.HashMap;
import java.util.Map;

/** A job that keeps the data of its last run. */
public class RecordingJob implements BeyontecJob {

	static volatile Map<String, Object> lastData;

	@Override
	public void execute(Map<String, Object> jobData) {
		lastData = new HashMap<>(jobData);
	}

	@Override
	public void nextJob() {
	}
}
