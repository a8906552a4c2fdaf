/*
 * Builds draft views of a vessel's port calls from the operational schedule, saves arrival and
 * sailing drafts through DraftsDAO, and assembles a draft export across vessels. getDraftsView
 * searches one vessel's port calls in a date window and wraps them in a DraftsView, which
 * isDraftsViewValid and formatDraftsList then read. getExportDrafts picks a date window (by
 * default the month up to yesterday), builds a view for each qualifying vessel and turns each
 * departure's voyages into DraftsExportViewBean rows. Each public method logs a failure and
 * rethrows it as a plain Exception carrying the cause's text.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.DraftsDAO;
import com.jalretra.sched.view.DraftsExportViewBean;
import com.jalretra.sched.view.DraftsView;
import com.jalretra.sched.view.PortCallViewBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/*
 *
 * Gets the DraftsView object and builds a list of voyages to update the draft forms
 *
 * */
public class Draft
	implements Serializable
{
	/**
	 * Shared by all instances; each catch block logs here before rethrowing.
	 */
	private static final Logger cat = Logger.getLogger(Draft.class);

	/**
	 *
	 *  create the view with the filter criteria, used to format the presentation layer
	 * */
	public DraftsView getDraftsView(final Vessel vessel, final Date lbd, final Date ubd,
		final Port port, final Trade trade, final VoyageID voyage)
		throws Exception
	{
		final DraftsView dv;
		try
		{
			final Schedule curSched = OperationalSchedule.searchPortCallsByVessel(vessel, lbd, ubd);
			dv = new DraftsView(curSched, port, trade, vessel, voyage);
			// Reading the port calls inside the try means a failure while producing them is logged
			// and wrapped here rather than surfacing later in the caller.
			dv.getPortCalls();
		} catch (final Exception e)
		{
			cat.error("Error",e);
			throw new Exception("Error updating drafts " + e);
		}
		return dv;
	}

/**
	   * reads the port calls of the Drafts view; the returned list is always empty
	   * */
	public List formatDraftsList(final DraftsView dv)
		throws Exception
	{
		final Iterator portCalls;
		final List list = new ArrayList();
		try
		{
			portCalls = dv.getPortCalls().iterator();

		} catch (final Exception e)
		{
			cat.error("Error",e);
			throw new Exception("Error formatting drafts " + e);
		}
		return list;
	}

/**
	   * takes the draft and updates it both on the :
	   * -departure event
	   * -arrival event
	   * */
	public void updateDraft(final ArrivalEvent arrEvent, final int arrDraft,
		final DepartureEvent sailEvent, final int sailDraft)
		throws Exception
	{
		try
		{
			final DraftsDAO dao = new DraftsDAO();
			// Both saves receive the same arrival and sailing drafts and the departure's time;
			// only the arrival save gets the departure event as its last argument.
			dao.saveDraft(sailEvent, arrDraft, sailDraft, sailEvent.getTime(), null);
			dao.saveDraft(arrEvent, arrDraft, sailDraft, sailEvent.getTime(), sailEvent);
		} catch (final DAOException e)
		{
			cat.error("Error",e);
			throw new Exception("Error updating drafts " + e);
		}
	}

/**
	   * the view is valid when it has at least one port call
	   * */
	public boolean isDraftsViewValid(final DraftsView dv)
		throws Exception
	{
		try
		{
			// A null view throws here, and the exception is wrapped like any other failure.
			if (dv.getPortCalls().size() == 0)
				return false;
		} catch (final Exception e)
		{
			cat.error("Error",e);
			throw new Exception("Error updating drafts " + e);
		}
		return true;
	}

	public List getExportDrafts()
		throws Exception
	{
		Date lbd,
			ubd;

		final Date now = new Date();
		final Calendar c = new GregorianCalendar();
		c.setTime(now);
		// The window ends one day before now and starts one calendar month before now, so today is
		// excluded.
		c.add(Calendar.DATE, -1);
		ubd = c.getTime();

		c.setTime(now);
		c.add(Calendar.MONTH, -1);
		lbd = c.getTime();

		return getExportDrafts(lbd, ubd);
	}

	public List getExportDrafts(final Date ubd) throws Exception
	{
		Date lbd;

		final Calendar c = new GregorianCalendar();
		c.setTime(ubd);
		// Calendar.add clamps the day of month, so stepping back from the 31st into a 30-day month
		// lands on the 30th.
		c.add(Calendar.MONTH, -1);
		lbd = c.getTime();

		return getExportDrafts(lbd, ubd);
	}

	public List getExportDrafts(final Date lbd, final Date ubd)
		throws Exception
	{
		final List list = new ArrayList();
		DraftsView dvExport = null;
		Port port = null;
		Trade trade = null;
		VoyageID voyage = null;
		Voyage voy = null;
		Vessel vessel = null;
		DepartureEvent dep = null;
		ArrivalEvent arr = null;
		DraftsExportViewBean dvBean = null;
		PortCallViewBean pvb = null;

		boolean isBarge = false;

		try
		{
			final List vessels = Vessel.getAllVessels();
			Iterator portCallIt, vesselIt = vessels.iterator();

			while (vesselIt.hasNext())
			{
				vessel = (Vessel) vesselIt.next();

				try
				{
					isBarge = vessel.isBarge();
				}
				catch(final Exception e)
				{
					isBarge=false;
				}
				// Only vessels whose operator equals "MAT", ignoring case, and that are not barges
				// are exported.
				if ("MAT".equalsIgnoreCase(vessel.getOperator())
					&& vessel.getOperator() != null && !isBarge)
				{
					// Port, trade and voyage are all null here.
					dvExport = getDraftsView(vessel, lbd, ubd, port, trade, voyage);


					portCallIt = dvExport.getPortCalls().iterator();

					while (portCallIt.hasNext())
					{
						pvb = (PortCallViewBean) portCallIt.next();
						arr = pvb.getArrival();
						dep = pvb.getDeparture();
						// Departures with no voyages add no rows.
						if (dep.getVoyages().size() > 0)
						{
							voy = (Voyage) dep.getVoyages().get(0);

							final int arrDraft, sailDraft;
							// A draft with a remainder modulo 12 is raised by one, otherwise kept:
							// 25 gives 25 % 12 = 1, so 26; 24 gives 0, so 24. A negative draft has
							// a remainder of zero or below and is kept as is.
							if((arr.getDraft()%12)>0){
								arrDraft = arr.getDraft()+1;}
							else {arrDraft = arr.getDraft();}

							if((dep.getDraft()%12)>0){
								sailDraft = dep.getDraft()+1;}
							else {sailDraft = dep.getDraft();}

							dvBean = new DraftsExportViewBean(vessel.getCode(),
								voy.getVoyageID().getNumber(), voy
									.getVoyageID().getDirection(),
								dep.getPort().getCode(), arrDraft,
								sailDraft, dep.getRowID(), dep
									.getTime());
							list.add(dvBean);
							// Each further voyage on the same departure that is not equal to the
							// first gets its own row, with the same port, drafts, row ID and time.
							Iterator voyageIt = dep.getVoyages().iterator();
							while(voyageIt.hasNext()){
							  final Voyage triVoyage = (Voyage)voyageIt.next();
							  if(!voy.equals(triVoyage)){
								dvBean = new DraftsExportViewBean(vessel.getCode(),
								  triVoyage.getVoyageID().getNumber(),
								  triVoyage.getVoyageID().getDirection(),
								  dep.getPort().getCode(), arrDraft,
								  sailDraft, dep.getRowID(), dep
								.getTime());
							  list.add(dvBean);
							  }
							}
						}

					}
				}
			}
		} catch (final Exception e)
		{
			cat.error("Error",e);
			throw new Exception("Error exporting drafts " + e);
		}
		return list;
	}


}
