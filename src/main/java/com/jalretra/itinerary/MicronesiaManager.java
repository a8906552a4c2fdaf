/*
 * Runs one Micronesia proof build and times it, turning any failure into a TransactionError on the
 * caller's results instead of an exception.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionResults;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for the Micronesia class
 * 
 *
 */
public class MicronesiaManager implements Constants
{
    private static Logger log = Logger.getLogger(MicronesiaManager.class);
    
	/**
	 * Synchronized on the class, so concurrent calls run one at a time and don't write the same
	 * output file at once. The elapsed time is logged in whole seconds, truncated, so 2500 ms logs
	 * as 2.
	 */
	public synchronized static void process(TransactionResults results)
	{
		try
		{
		    long start = System.currentTimeMillis();
			print();
			long end = System.currentTimeMillis();
			long time = (end - start) / 1000;
			log.info("P R I N T ======== " + time);
		}
		catch(Throwable t)
		{
		    log.error("Proof Failed:  " + t.getMessage());
		    t.printStackTrace();
		    results.add(new TransactionError("Proof failed while generating the internet schedules"));
		}
	}
	
	private static void print() throws IOException, ResourceAccessException
	{
		// Each call builds a new instance, whose constructor opens and truncates the output file.
		Micronesia micronesia = new Micronesia();
		micronesia.print();
	}

}
