package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.dao.Log4JPropertiesDAO;

/**
 * Facade for loading Log4J properties.
 */
public class Log4JProperties {

	/**
	 * Load the Log4J properties.
	 */
	public static final void loadProperties() throws ResourceAccessException {
		
		// use DAO to load properties
		Log4JPropertiesDAO dao = new Log4JPropertiesDAO();
		// Each call creates a new DAO and loads again. Failures propagate as
		// ResourceAccessException.
		dao.loadProperties();
	}
}
