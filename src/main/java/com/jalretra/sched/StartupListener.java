/*
 * Runs when the servlet container starts the application: loads ConfigProps, then the log4j
 * settings; shutdown does nothing.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Loads the application's settings and logging settings from mt_user_prefs when the web
 * application starts.
 */
public class StartupListener implements ServletContextListener {

    private static final Logger cat = Logger.getLogger(StartupListener.class);

    public void contextInitialized(ServletContextEvent event) {
        ConfigProps.loadProperties();
        // A log4j load failure is logged and start-up goes on; ConfigProps.loadProperties runs
        // outside this try.
        try {
            Log4JProperties.loadProperties();
        } catch (ResourceAccessException e) {
            cat.error("Unable to load the log4j settings", e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }
}
