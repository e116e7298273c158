/*
 * Before any bean is created, rewrites every bean definition whose type is TransactionInterceptor
 * so the container instantiates DynamicTransactionInterceptor in its place.
 */
package com.bratevo.framework.interceptors;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
* Autoregister component as the post processor to inject the transaction interceptor
 *
 */
@Component
public class TransactionInterceptorReplacer implements BeanFactoryPostProcessor {

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanFactoryPostProcessor#postProcessBeanFactory(org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
	 */
	@Override
	public void postProcessBeanFactory(
	        ConfigurableListableBeanFactory beanFactory) throws BeansException {
	    // Type matching includes subclasses, so definitions declared with a subclass of
	    // TransactionInterceptor are rewritten too.
	    String[] transactionInterceptors =
	            beanFactory.getBeanNamesForType(TransactionInterceptor.class);
	    for (String beanName : transactionInterceptors) {
	        BeanDefinition bd = beanFactory.getBeanDefinition(beanName);
	        // Only the class name changes; constructor arguments and property values stay on the
	        // definition and are applied to the new class.
	        bd.setBeanClassName(DynamicTransactionInterceptor.class.getName());
	    }
	}



}
