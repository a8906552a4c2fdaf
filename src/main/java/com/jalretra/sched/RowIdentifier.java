package com.jalretra.sched;

import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Identifier for a row in the schedule, used to make sure a particular row in the sched is pointing to the same
 * record.  A temporary row is identified by its temporary ID, which is flagged by the 'temporary' field.
 */
public class RowIdentifier implements XMLSerializable {

    private int rowID;
    private int tempRowID;
    private boolean temporary;
    
    public RowIdentifier() {
    }

    public RowIdentifier(RowIdentifier id) {
        this.rowID = id.getRowID();
        this.tempRowID = id.getTempRowID();
        this.temporary = id.isTemporary();
    }

    public RowIdentifier(int rowID, int tempRowID, boolean temporary) {
        this.rowID = rowID;
        this.tempRowID = tempRowID;
        this.temporary = temporary;
    }

    /**
     * @return Returns the rowID.
     */
    public int getRowID() {
        return rowID;
    }

    /**
     * @param rowID The rowID to set.
     */
    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    /**
     * @return Returns the tempRowID.
     */
    public int getTempRowID() {
        return tempRowID;
    }

    /**
     * @param tempRowID The tempRowID to set.
     */
    public void setTempRowID(int tempRowID) {
        this.tempRowID = tempRowID;
    }

    /**
     * @return Returns the temporary.
     */
    public boolean isTemporary() {
        return temporary;
    }

    /**
     * @param temporary The temporary to set.
     */
    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Missing attributes fall back to 0, 0 and false, so an empty element loads as a non-temporary
     * row with ID 0. The attribute names must match those written by saveToXml.
     */
    public void loadFromXml(Element xml) {
        rowID = XMLSerialUtils.loadAttributeInt(xml, "rowID", 0);
        tempRowID = XMLSerialUtils.loadAttributeInt(xml, "tempRowID", 0);
        temporary = XMLSerialUtils.loadAttributeBoolean(xml, "temporary", false);

    }

    /**
     * Writes the three attributes that loadFromXml reads back, so a save and load round trip keeps
     * all fields.
     */
    public Element saveToXml(Document doc) {
        Element root = doc.createElement("RowIdentifier");
        XMLSerialUtils.saveAttribute(root, "rowID", rowID);
        XMLSerialUtils.saveAttribute(root, "tempRowID", tempRowID);
        XMLSerialUtils.saveAttribute(root, "temporary", temporary);
        return root;
    }
    
    /**
     * When either side is temporary, only temp IDs are compared; otherwise only row IDs. For
     * example, (rowID 5, temp 9, temporary) equals (rowID 7, temp 9, not temporary), and (5, 1,
     * no) equals (5, 2, no).
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        
        if (!(obj instanceof RowIdentifier))
            return false;
        
        RowIdentifier r = (RowIdentifier)obj;
        
        //If one or the other is temporary then we have to use the tempID.
        if (this.isTemporary() || r.isTemporary())
            return this.getTempRowID() == r.getTempRowID();
        else
            return this.getRowID() == r.getRowID();
    }
    
    /**
     * Equality may compare either the temp ID or the row ID, so neither can feed the hash; every
     * identifier returns the same value to stay consistent with equals.
     */
    public int hashCode() {
        return 0;
    }
    
    /**
     * Shows temporary as Y or N, for example "RowIdentifier [rowID=5,tempRowID=9,temporary=Y]".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("RowIdentifier [rowID=");
        sb.append(Integer.toString(rowID));
        sb.append(",tempRowID=");
        sb.append(Integer.toString(tempRowID));
        sb.append(",temporary=");
        sb.append(this.temporary ? "Y" : "N");
        sb.append("]");
        return sb.toString();
    }

}
