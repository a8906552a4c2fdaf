/*
 * Wraps a throwable as a TransactionError: the message comes from the unwrapped cause, while
 * getCause returns the throwable exactly as passed.
 */
package com.jalretra.sched;

import com.jalretra.utils.ExceptionUtils;

public class TransactionException extends TransactionError
{
	private final Throwable cause;
	public TransactionException( Throwable cause )
	{
		super(ExceptionUtils.unwrap(cause).getMessage());
		this.cause = cause;
	}

	@Override
	public String toString()
	{
		return("EXCEPTION: " + getMessage());
	}
	
	public Throwable getCause()
	{
		return cause;
	}

}
