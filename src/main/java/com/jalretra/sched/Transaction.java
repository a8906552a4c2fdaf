/*
 * Base for operations that change a schedule. Subclasses apply themselves to an in-memory Schedule
 * through updateSchedule and to the core and secondary database connections through
 * updateDatabases. They name themselves through getDescription, which the start and end messages
 * quote. commitSchedule records the transaction in the schedule's transaction list, and
 * rollbackSchedule asks the schedule to replay all recorded transactions.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.serial.XMLSerializable;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public abstract class Transaction implements XMLSerializable
{
	protected static final Logger cat = Logger.getLogger(Transaction.class);
	/**
	 * Every caller receives its own copy of this instance.
	 */
	private static final SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");

	public static final SimpleDateFormat getMsgDateFormat()
	{
		// Cloned because SimpleDateFormat holds mutable state and is not thread-safe, so the
		// shared pattern instance itself is never handed out.
		return((SimpleDateFormat) sdfDate.clone());
	}
	
	public abstract void updateSchedule( TransactionResults results, Schedule schedule, boolean reset );
	
	public abstract void updateDatabases( TransactionResults results, Schedule schedule, Connection core_conn, Connection sec_conn, String user ) throws SQLException;

	public abstract String getDescription();

	public final void commitSchedule( Schedule schedule )
	{
		schedule.getTransactions().add(this);
	}

	public final void rollbackSchedule( Schedule schedule ) throws ResourceAccessException
	{
		// Only delegates to replayAllTransactions; this transaction's own data is not used.
		schedule.replayAllTransactions();
	}
	
	public String getStartMessage()
	{
		// Example: a description X yields Starting 'X'.
		return("Starting \'"+ this.getDescription() +"\'");
	}

	public String getEndMessage()
	{
		return("Finished \'"+ this.getDescription() +"\'");
	}
}
