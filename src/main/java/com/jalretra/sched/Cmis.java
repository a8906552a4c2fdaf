/*
 * Builds a quoted CSV extract of the operational schedule. publish works out a date window from
 * day offsets, fetches the port calls in it through OperationalSchedule and PortCallView, and
 * writes one line per arrival voyage to the file named by ConfigProps. Port calls missing voyages
 * on either side, or touching port ANC, are left out. The offsets start from the dateoffsets
 * bundle and may be replaced by config table values, which then stay in the static fields for
 * later calls.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.multitrade.MultiTradeDAO;
import com.jalretra.sched.view.PortCallView;
import com.jalretra.sched.view.PortCallViewBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Writes the port calls within the CMIS date window to the CMIS file as quoted CSV lines.
 */
public class Cmis
{
    private static final Logger cat = Logger.getLogger(Cmis.class);
    private static final String CMIS_START_KEY          = "CMIS_START";
    private static final String CMIS_END_KEY            = "CMIS_END";
    private static final String CMIS_DATE               = "CMIS_DATE";
    private static final String CMIS_TIME               = "CMIS_TIME";
    private static final String sep                     = System.getProperty("file.separator");
    private static final ResourceBundle rb              = ResourceBundle.getBundle("com.jalretra.sched.dateoffsets");
    /**
     * Day counts added to the current date and time to bound the window; for example, -1 and 7 run
     * from this time yesterday to this time next week.
     */
    private static int cmisStartOffset                  = Integer.parseInt(rb.getString(CMIS_START_KEY));
    private static int cmisEndOffset                    = Integer.parseInt(rb.getString(CMIS_END_KEY));

    /**
     * The date and time patterns come from the same bundle and are applied to both arrival and
     * departure times.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat(rb.getString(CMIS_DATE));
    private static final SimpleDateFormat tf = new SimpleDateFormat(rb.getString(CMIS_TIME));

	public static void publish() throws ResourceAccessException
	{
        File cFile = new File(ConfigProps.getCmisFile());
        // A config table value overrides the offset. If it is null or not an integer, the current
        // value is kept, and any override persists in the static field.
        String offset = ConfigProps.getValue("cmisStartOffset");
        if (offset != null)
        	try { cmisStartOffset = Integer.parseInt(offset); } catch (NumberFormatException nfe) { }
        offset = ConfigProps.getValue("cmisEndOffset");
        if (offset != null)
        	try { cmisEndOffset = Integer.parseInt(offset); } catch (NumberFormatException nfe) { }

        FileOutputStream fout = null;
        PrintStream out = null;
        Date now = new Date();
        Date cmisStart = null;
        Date cmisEnd = null;

        try
        {
            Calendar dCal = new GregorianCalendar();
            dCal.setTime(now);
            dCal.add(Calendar.DATE, cmisStartOffset);
            cmisStart = dCal.getTime();

            dCal.setTime(now);
            dCal.add(Calendar.DATE, cmisEndOffset);
            cmisEnd = dCal.getTime();

            cat.debug("CMIS start date: " + cmisStart);
            cat.debug("CMIS end date:   " + cmisEnd);

        	// The file is opened, and so truncated, before the search runs, so a failed search
        	// leaves an empty file.
        	fout = new FileOutputStream(cFile);
            out = new PrintStream(fout);

            Schedule cmis = OperationalSchedule.searchPortCallsByDate(cmisStart, cmisEnd);

			PortCallView pv = new PortCallView(cmis);
			StringBuffer sb = new StringBuffer();

			for (Iterator i = pv.getPortCalls().iterator(); i.hasNext();)
			{
				PortCallViewBean pcvb = (PortCallViewBean)i.next();
				ArrivalEvent ae = pcvb.getArrival();
				DepartureEvent de = pcvb.getDeparture();
				// The buffer is reused, so it is cleared for each port call; all the lines of one
				// port call are written together or not at all.
				sb.setLength(0);
				boolean process = true;
            	if (ae.getVoyages().size() == 0)
            	{
            		process = false;
            	}
            	if (de.getVoyages().size() == 0)
            	{
            		process = false;
            	}
            	// No ANC!
            	if (ae.getPort().getCode().equals("ANC"))
            	{
            		process = false;
            	}
            	if (de.getPort().getCode().equals("ANC"))
            	{
            		process = false;
            	}

            	if (process)
            	{
	            	try
	            	{
	            		// One line per arrival voyage, each paired with the first departure
	            		// voyage. The fields are vessel, arrival date, arrival time, voyage and
	            		// port, then departure voyage, berth, status, date, time and trade.
	            		for (Iterator it = ae.getVoyages().iterator(); it.hasNext();)
	            		{
	            			Voyage voyage = (Voyage)it.next();

	            			sb.append("\"");
		            		String vessel = ae.getVessel().getCode();
		            		sb.append(ae.getVessel().getCode());
		            		sb.append("\",\"");
		            		sb.append(df.format(ae.getTime()));
		            		sb.append("\",\"");
		            		sb.append(tf.format(ae.getTime()));
		            		sb.append("\",\"");
		            		sb.append(voyage.getVoyageID().toString());
		            		sb.append("\",\"");
		            		sb.append(ae.getPort().getCode());
		            		sb.append("\",\"");
							String s = ((Voyage)de.getVoyages().get(0)).getVoyageID().toString();
							// voyage number is the first three characters of the departure voyage id
							String VoyStr = "000";
							int VoyNum = 0;
							// For example, departure id 123A gives 123; an id of two characters or
							// fewer keeps 000, and non-numeric leading characters give 0.
							if (s.length() > 2)
								VoyStr = s.substring(0,3);
							try { VoyNum = Integer.parseInt(VoyStr); } catch (Exception e) { VoyNum = 0; }

	            			sb.append(((Voyage)de.getVoyages().get(0)).getVoyageID().toString());
	            			sb.append("\",\"");
	            			// A missing berth still writes an empty quoted field, so the column
	            			// count stays the same.
	            			if (de.getBerth() != null)
	            				sb.append(de.getBerth().getCode());
	            			sb.append("\",\"");
		            		sb.append(de.getStatus().getCode());
		            		sb.append("\",\"");
		            		sb.append(df.format(de.getTime()));
		            		sb.append("\",\"");
		            		sb.append(tf.format(de.getTime()));
		            		sb.append("\",\"");
		            		String trade = de.getTrade().getCode();
		            		// The trade written is what MultiTradeDAO maps from the vessel, the
		            		// departure trade and the voyage number, not the raw trade code.
		            		sb.append(new MultiTradeDAO().cmisTrade(vessel, trade, VoyNum));

		            		sb.append("\"");
		            		sb.append("\n");
	            		}
	            	}
	            	catch (Exception e)
	            	{
	            		// Any failure discards the whole port call, including lines already built
	            		// for its earlier voyages, and the loop moves on.
	            		cat.error("Error!", e);
	            		sb.setLength(0);
	            	}
	            	if (sb.length() > 0)
	            	{
	            		cat.debug(sb.toString());
	            		out.print(sb.toString());
	            	}
            	}
            }
        }
        catch (Exception e)
        {
    	    // Failures outside a single port call, such as opening the file or the search, end the
    	    // run wrapped in ResourceAccessException.
    	    throw new ResourceAccessException(e);
        }
        finally
        {
            // Each close has its own catch, so a null stream left when the file could not be
            // opened does not stop the other close.
            try { out.close(); } catch (Exception e){}
            try { fout.close(); } catch (Exception ee){}
        }
	}
}
