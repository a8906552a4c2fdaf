/*
 * A TransactionResult that reports an error: isError true, isWarning false.
 */
package com.jalretra.sched;

public class TransactionError extends TransactionResult
{
	public TransactionError( String msg )
	{
		super(msg);
	}

	public boolean isWarning()
	{
		return(false);
	}

	public boolean isError()
	{
		return(true);
	}
}
