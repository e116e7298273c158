package com.bratevo.framework.interceptors;

import com.bratevo.framework.extension.ServiceHook;
import com.bratevo.framework.util.ThreadContext;

/** A client's hook: sets a parameter before the service and rewrites the body after it. */
public class RecordingHook implements ServiceHook {

	@Override
	public void preProcessHook(BeyontecRequest wrappedRequest, BeyontecResponse wrappedResponse) {
		wrappedRequest.setParameter("hooked", "set by hook");
	}

	@Override
	public void postProcessHook(BeyontecRequest wrappedRequest, BeyontecResponse wrappedResponse) {
		wrappedResponse.setModifiedResponse(wrappedResponse + ", after service, for " + ThreadContext.get("clientId"));
	}
}
