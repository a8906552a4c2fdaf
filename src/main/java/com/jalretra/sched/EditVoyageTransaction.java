/*
 * Applies edited operational, bookable, web-bookable and pro-forma flags to a set of voyages,
 * first in an in-memory Schedule and then in two databases. Changes arrive through the constructor
 * or loadFromXml and are matched to the schedule's voyages by row ID. updateDatabases reruns
 * updateSchedule, copies each matched voyage's ID onto its change, updates mt_voyage through the
 * fss connection, then, if an mf connection is given, looks up each voyage's vessel code and
 * departure port event to update the region's vvrs rows. Errors are reported through
 * TransactionResults instead of being thrown, except SQLException from the database steps.
 */
package com.jalretra.sched;

import com.jalretra.sched.view.VoyageView;
import com.jalretra.sched.view.VoyageViewBean;
import com.jalretra.serial.XMLSerialUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditVoyageTransaction
    extends Transaction
{
  /**
   * Voyages carrying the new flag values; each is identified only by its row ID.
   */
  private final List changes = new ArrayList();

  public EditVoyageTransaction()
  {
  }

  /**
   * Copies the array's elements in order; a null array throws.
   */
  public EditVoyageTransaction(final Voyage[] changes)
  {
    for (int i = 0; i < changes.length; i++)
    {
      this.changes.add(changes[i]);
    }
  }

  @Override
  public void updateSchedule(final TransactionResults result,
                             final Schedule schedule,
                             final boolean allowWarnings)
  {
    cat.debug(toString());

    // Called before any voyage flag in the schedule is changed.
    schedule.createOriginalSchedule();

    if (changes.size() == 0)
      result.add(new TransactionError("No voyages have changed"));

    // Stops when the results already report an error, such as the empty-list error just added.
    if (result.isError())
      return;

    final Map map = new HashMap();
    Iterator voyageIt = changes.iterator();

    while (voyageIt.hasNext())
    {
      final Voyage voyage = (Voyage)voyageIt.next();
      map.put(new Integer(voyage.getRowID()), voyage);
    }

    int updateCount = 0;
    final VoyageView view = new VoyageView(schedule);

    voyageIt = view.getVoyages().iterator();
    while (voyageIt.hasNext())
    {
      final VoyageViewBean vb = (VoyageViewBean)voyageIt.next();
      final Voyage voyage = vb.getVoyage();
      final Voyage change = (Voyage)map.get(new Integer(voyage.getRowID()));

      if (change != null)
      {
        voyage.setOperational(change.isOperational());
        voyage.setBookable(change.isBookable());
        voyage.setWebBookable(change.isWebBookable());
        voyage.setProForma(change.isProForma());
        updateCount++;
      }
    }

    // Flags already copied onto the voyages that were found stay changed in the schedule.
    if (updateCount != changes.size())
      result.add(new TransactionError("Unable to find all of the selected voyages"));
  }

  @Override
  public void updateDatabases(final TransactionResults result,
                              final Schedule schedule,
                              final Connection fss,
                              final Connection mf,
                              final String userName)
      throws SQLException
  {
    cat.debug(toString());
    // Reapplies the flags to the schedule and returns before any SQL if that reports an error.
    updateSchedule(result, schedule, false);

    if (result.isError())
      return;

    // Copy the schedule's voyage IDs onto the changed voyages.
    final Map map = new HashMap();
    final VoyageView view = new VoyageView(schedule);
    Iterator viewIt = view.getVoyages().iterator();

    while (viewIt.hasNext())
    {
      final VoyageViewBean vb = (VoyageViewBean)viewIt.next();
      final Voyage voyage = vb.getVoyage();
      map.put(new Integer(voyage.getRowID()), voyage);
    }

    Iterator changesIt = changes.iterator();
    while (changesIt.hasNext())
    {
      final Voyage voyage = (Voyage)changesIt.next();
      // Gives the change the voyage ID held in the schedule, which the vvrs update later reads for
      // the voyage number and direction.
      final Voyage original = (Voyage)map.get(new Integer(voyage.getRowID()));
      voyage.setVoyageID(new VoyageID(original.getVoyageID()));
    }

    PreparedStatement ps = null;
    ResultSet rs = null;
    PreparedStatement psvvrs = null;
    try
    {
      // Flags are stored as "Y" or "N", and the database's sysdate stamps the modification.
      ps = fss.prepareStatement("update mt_voyage "
                                          + "set is_ops_port = ?, "
                                          + "is_book_port = ?, "
                                          + "is_web_book_port = ?, "
                                          + "is_proforma_port = ?, "
                                          + "modified_by = ?, "
                                          + "modified_date = sysdate "
                                          + "where voyage_id = ?");

      int count;
      int rowID;

      boolean error = false;

      changesIt = changes.iterator();
      while (changesIt.hasNext())
      {
        final Voyage voyage = (Voyage)changesIt.next();
        rowID = voyage.getRowID();



        ps.setString(1,(voyage.isOperational() ? "Y" : "N"));
        ps.setString(2, (voyage.isBookable() ? "Y" : "N"));
        ps.setString(3, (voyage.isWebBookable() ? "Y" : "N"));
        ps.setString(4, (voyage.isProForma() ? "Y" : "N"));
        ps.setString(5, userName);
        ps.setInt(6, rowID);

        count = ps.executeUpdate();

        // A voyage that updates no row sets the flag, but the remaining voyages are still updated
        // before the error is reported.
        if (count <= 0){ error = true;}

        cat.debug("UPDATE FSS mt_voyage: voyage_id=" + rowID +",rows=" + count);

        ps.clearParameters();
      }

        if (error)
      {
          result.add(new TransactionError("Unable to find all the selected voyages."));
          return;
      }

        // Without an mf connection only mt_voyage is updated.
        if (mf != null)
      {
        String vesselCode;
        int portEventId;

        // The statement variable is reused for the lookup query, so the finally block closes
        // whichever statement it last holds.
        ps.close();
        ps = fss.prepareStatement("select vess.code, voy.departure_port_event_id "
                                      + "  from mt_voyage voy, mz_vessel vess "
                                      + " where voy.voyage_id = ? "
                                      + "   and voy.vessel_id = vess.vessel_id");


        // The vessel code comes from the query above, not from the schedule.
        schedule.getVessel();

        // The table name is prefixed with ConfigProps.getRegion(); rows are matched on voyage
        // number text, direction, vessel code and the departure port event ID read from mt_voyage.
        psvvrs = mf.prepareStatement("update "+ConfigProps.getRegion()+".vvrs set vvrs_fr_ops_port = ?,"
                                       + " vvrs_fr_bkng_port = ?,"
                                       + " vvrs_fr_wbkg_port = ?,"
                                       + " vvrs_proforma_port = ?,"
                                       + " vvrs_date_stamp = current date,"
                                       + " vvrs_time_stamp = current time,"
                                       + " vvrs_txn_id = 'FSS',"
                                       + " vvrs_term_id = 'FSS',"
                                       +" vvrs_user_id = ?"
                                       + " where vvrs_fk1_vesv_vnbr = ?"
                                       + " and vvrs_fk1_vesv_dseq = ?"
                                       + " and vvrs_fk1_vesv_code = ?"
                                       + "   and vvrs_fk1_vers_rsid = ?");

        changesIt = changes.iterator();
        while (changesIt.hasNext())
        {
            final Voyage voyage = (Voyage)changesIt.next();
            ps.setInt(1, voyage.getRowID());
          rs = ps.executeQuery();
          if (rs.next())
          {
            vesselCode = rs.getString(1);
            portEventId = rs.getInt(2);

            psvvrs.setString(1,(voyage.isOperational() ? "Y" : "N"));
            psvvrs.setString(2, (voyage.isBookable() ? "Y" : "N"));
            psvvrs.setString(3, (voyage.isWebBookable() ? "Y" : "N"));
            psvvrs.setString(4, (voyage.isProForma() ? "Y" : "N"));
            // The user name is cut to its first 8 characters and upper-cased, so "schedulers"
            // becomes "SCHEDULE".
            psvvrs.setString(5, (userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase()));
            psvvrs.setString(6, voyage.getVoyageID().numToString());
            psvvrs.setString(7, voyage.getVoyageID().getDirection());
            psvvrs.setString(8,vesselCode);
            psvvrs.setInt(9, portEventId);
            count = psvvrs.executeUpdate();

            if(count<=0){error = true;}

            cat.debug("UPDATE MF vvrs: rsid=" + portEventId +
                      ",vessel=" + vesselCode +",rows=" + count);
            psvvrs.clearParameters();

          }
          else
          {
              // A voyage missing from mt_voyage ends the loop at once, leaving the later voyages'
              // vvrs rows unchanged.
              result.add(new TransactionError("Unable to find all the selected voyages."));
            return;
          }
          ps.clearParameters();
        }
        if (error)
        {
          result.add(new TransactionError("Unable to find all the selected voyages."));
          return;
        }
      }
    }
    finally
    {
      // Each close has its own try, so a statement that was never assigned, and so is null, or a
      // failing close does not stop the others from closing.
      try
      {
        rs.close();
      }
      catch (final Exception ignored)
      {
      }
      try
      {
          ps.close();
      }
      catch (final Exception ignored)
      {
      }
      try
      {
        psvvrs.close();
      }
      catch (final Exception ignored)
      {
      }
    }
  }

  @Override
  public String getDescription()
  {
    // Zero changes give "Edit 0 voyages", three give "Edit 3 voyages".
    if (changes.size() == 1)
      return ("Edit a single voyage");
    return ("Edit " + Integer.toString(changes.size()) + " voyages");
  }

  public void loadFromXml(final Element xml)
  {
    // Replaces any changes held before; each child element is read as one Voyage.
    changes.clear();
    final Iterator elementIt = XMLSerialUtils.getChildElements(xml).iterator();
    while (elementIt.hasNext())
    {
      changes.add(XMLSerialUtils.loadObject((Element)elementIt.next(), Voyage.class));
    }
  }

  public Element saveToXml(final Document doc)
  {
    // Writes the change list under a root element named EditVoyageTransaction.
    final Element root = doc.createElement("EditVoyageTransaction");
    XMLSerialUtils.saveCollection(doc, changes, root);
    return root;
  }



}
