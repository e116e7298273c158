package com.bratevo.framework.dao;

/**
* Hibernate based DAO, currently without operations.
 *
 * @param <T> the model type
 */
public class HibernateDAOImpl<T> {
	
}
