package com.bratevo.framework.interceptors;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
* The Class SessionValidator.
 *
 */
public class SessionValidator implements MethodBeforeAdvice{

	/* (non-Javadoc)
	 * @see org.springframework.aop.MethodBeforeAdvice#before(java.lang.reflect.Method, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public void before(Method method, Object[] args, Object target)
			throws Throwable {
	}

}
