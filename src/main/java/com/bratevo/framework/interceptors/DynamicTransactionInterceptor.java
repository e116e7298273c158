package com.bratevo.framework.interceptors;

import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * The transaction interceptor that TransactionInterceptorReplacer puts in place of Spring's own.
 * It keeps its behaviour, so the definition it replaces keeps working.
 */
public class DynamicTransactionInterceptor extends TransactionInterceptor {

	private static final long serialVersionUID = 5307213942381127742L;
}
