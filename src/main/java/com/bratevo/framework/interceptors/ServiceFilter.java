package com.bratevo.framework.interceptors;

import com.bratevo.framework.exception.CoreException;
import com.bratevo.framework.extension.ServiceHook;
import com.bratevo.framework.util.FoundationUtils;
import com.bratevo.framework.util.ThreadContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.GenericFilterBean;

/**
* Filter do-filter method. Extends spring filter bean and it is a generic filter bean for spring MVC
 *
 */

@Component("ServiceFilter")
@DependsOn({"foundationUtils","threadContext"})
public class ServiceFilter extends GenericFilterBean{

	 /* (non-Javadoc)
 	 * @see javax.servlet.Filter#destroy()
 	 */
 	@Override
	    public void destroy() {
    }
	 
	 /* (non-Javadoc)
 	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
 	 */
 	@Override
	    public void doFilter(final ServletRequest request, final ServletResponse response,final FilterChain chain) throws IOException, ServletException
	    {
	    	try {
	            final HttpServletRequest httpReq=(HttpServletRequest)request;
	            final HttpServletResponse httpResp=(HttpServletResponse)response;
	            final BeyontecRequest wrappedRequest=new BeyontecRequest(httpReq);
	            final BeyontecResponse wrappedResponse=new BeyontecResponse(httpResp);
	            final String clientId=httpReq.getHeader("clientId");
	            final String path=httpReq.getRequestURI();
	            String serviceName=null;
	            String interceptorName=null;
	            ServiceHook hook=null;
	            
	            /*Prepare the client id and take the service name from the request path*/
	            if(clientId!=null && !clientId.isEmpty()){
	            	// Only set when the clientId header is non-empty; without it no service name
	            	// is derived and no hook runs.
	            	ThreadContext.set("clientId", clientId);
	            	// The greedy prefix picks the last "/services/" in the path. For
	            	// "/app/services/policy-quote/v1" group 2 is "policy-quote". The group stops
	            	// at the first character that is not a letter, digit or hyphen, and may be
	            	// empty.
	            	final Pattern pattern=Pattern.compile("(/.*/services/)([a-zA-Z0-9-]*)(.*)");
	            	final Matcher m=pattern.matcher(path);
	            	if(m.find()){
	            		serviceName=m.group(2);
	            	}
	            }
	            
	            /*If the service name is present, check if the service is hooked*/
	            try {
					// A hook applies only if the per-service, per-client property lists the
					// service name itself. The list is split on commas without trimming spaces. A
					// missing property's CoreException just means no hook.
					if(serviceName!=null && Arrays.asList(FoundationUtils.getProperty("bratevo.service.interceptor."+serviceName+"."+clientId).split(",")).contains(serviceName) ){
						interceptorName=FoundationUtils.getProperty("bratevo.service.interceptor.impl."+serviceName+"."+clientId);	
					}
				} catch (CoreException e) {
				}
	            
	           /*Get a class level instance of the service*/
	            if(interceptorName!=null){
	            	// A new hook instance is created for every request, so the class needs a
	            	// public no-argument constructor.
	            	hook=(ServiceHook)Class.forName(interceptorName).newInstance();
	            	hook.preProcessHook(wrappedRequest, wrappedResponse);
	            }
	            // Downstream code sees only the wrappers, so its body output is captured rather
	            // than sent.
	            chain.doFilter(wrappedRequest, wrappedResponse);
	            
	            
	            if(hook!=null){
	            	hook.postProcessHook(wrappedRequest, wrappedResponse);	
	            }
	            // The client receives the modified response if a hook set one, otherwise the
	            // captured body. After an exception nothing is written, and the container answers
	            // with an error.
	            httpResp.getWriter().write(wrappedResponse.toString());
	            
	         }
	    	catch (Exception e) {
	    		e.printStackTrace();
	    		throw new ServletException(e);
			} finally {
	            // Runs after postProcessHook so hooks can still read ThreadContext, and after an
	            // exception too.
	            ThreadContext.clearAll();
			}
	    }
	  
}
