/*
 * Base for one message in a TransactionResults list. Subclasses decide whether it is a warning or
 * an error, and toString adds an ERROR: or WARNING: prefix, checking for error first.
 */
package com.jalretra.sched;

public abstract class TransactionResult
{
	private String message = null;
	/**
	 * Nesting depth, assigned by TransactionResults.add from its push/pop counter.
	 */
	private int level = 0;
	
	public TransactionResult( String msg )
	{
		this.message = msg;
	}
	
	public final String getMessage()
	{
		return(this.message);
	}
	
	public int getLevel()
	{
		return( this.level );
	}

	public void setLevel( int x )
	{
		this.level = x;
	}
	
	@Override
	public String toString()
	{
		if( isError() )
		{
			return("ERROR: "+ message);
		}
		else if( isWarning() )
		{
			return("WARNING: "+ message);
		}
		else
		{
			return(message);
		}
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public abstract boolean isWarning();

	public abstract boolean isError();
}
