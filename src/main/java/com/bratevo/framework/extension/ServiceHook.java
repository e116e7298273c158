package com.bratevo.framework.extension;

import com.bratevo.framework.interceptors.BeyontecRequest;
import com.bratevo.framework.interceptors.BeyontecResponse;

/**
* This interface will be used by clients to hook a process pre and post service invocation
 *
 */
public interface ServiceHook {
	
	/**
	 * Pre-Process hook which is invoked before the service is being executed
	 *
	 * @param wrappedRequest the wrapped request
	 * @param wrappedResponse the wrapped response
	 */
	public void preProcessHook(BeyontecRequest wrappedRequest,BeyontecResponse wrappedResponse);
	
	/**
	 * Post process the hook which is invoked after the service is executed
	 *
	 * @param wrappedRequest the wrapped request
	 * @param wrappedResponse the wrapped response
	 */
	public void postProcessHook(BeyontecRequest wrappedRequest,BeyontecResponse wrappedResponse);

}
