/*
 * A TransactionResult that reports a warning: isWarning true, isError false.
 */
package com.jalretra.sched;

public class TransactionWarning extends TransactionResult
{
	public TransactionWarning( String msg )
	{
		super(msg);
	}

	public boolean isWarning()
	{
		return(true);
	}

	public boolean isError()
	{
		return(false);
	}
}
