/*
 * Collects TransactionResult items and keeps an overall status that only rises, from SUCCESS to
 * WARNING to ERROR. push and pop change a nesting level that is stamped on each item as it is
 * added, so calls should be paired around nested work.
 */
package com.jalretra.sched;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionResults
{
	public static final int SUCCESS = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private int level = 0;
	/**
	 * Defaults to Long.MAX_VALUE until set; this class only stores and returns it.
	 */
	private long pfTimestamp = Long.MAX_VALUE;
	
	private int status = SUCCESS;
	private final List results = new ArrayList();
	
	public TransactionResults()
	{
	}

	
	public void add( TransactionResult item )
	{
		// Example: adding a warning and then an error gives ERROR, and a later warning does not
		// lower it.
		if( item.isWarning() == true && (status < WARNING) )
		{
			status = WARNING;
		}
		
		if( item.isError() == true && (status < ERROR) )
		{
			status = ERROR;
		}

		item.setLevel(this.level);
		
		results.add(item);
	}
	

	public void push()
	{
		level++;
	}
	
	
	public void pop()
	{
		level--;
	}
	
	
	public int getStatus()
	{
		return(status);
	}
	
	
	public List getResults()
	{
		return (List) Collections.unmodifiableList(results);
	}
	
	
	public int getResultCount()
	{
		return( results.size() );
	}
	
	
	public boolean isWarning()
	{
		// Also true for ERROR, because the statuses are compared numerically.
		return( status >= WARNING );
	}
	
	
	public boolean isError()
	{
		return( status >= ERROR );
	}
	
	
	public long getPfTimestamp()
	{
		return pfTimestamp;		
	}
	
	public void setPfTimestamp( long l )
	{
		pfTimestamp = l;
	}
}
