/*
 * A TransactionResult that is neither error nor warning: both flags false.
 */
package com.jalretra.sched;

public class TransactionInfo extends TransactionResult
{
	public TransactionInfo( String msg )
	{
		super(msg);
	}

	public boolean isWarning()
	{
		return(false);
	}

	public boolean isError()
	{
		return(false);
	}
}
