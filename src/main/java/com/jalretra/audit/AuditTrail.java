package com.jalretra.audit;

import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Used to keep track of who created and modified objects. Generally speaking, a
 * user is responsible for the creation of an object. But, many objects can be
 * modified by multiple users. This object holds the user and dates for both
 * creation and modification of an object.
 *
 */
public class AuditTrail implements Serializable, XMLSerializable {

    private String creator = null;
    private Date createDate = null;
    private String modifier = null;
    private Date modifyDate = null;

    /**
     * Create empty AuditTrail.
     */
    public AuditTrail(){
        super();
    }

    /**
     * Create a copy of the specified AuditTrail.
     */
    public AuditTrail(AuditTrail original){
        super();
        this.creator = original.getCreator();
        this.modifier = original.getModifier();
        Date oCreateDate = original.getCreateDate();
        if (oCreateDate != null){
            this.createDate = new Date(oCreateDate.getTime());
        }
        Date oModifyDate = original.getModifyDate();
        if (oModifyDate != null){
            this.modifyDate = new Date(oModifyDate.getTime());
        }
    }


    /**
     * The modifier and modify date start equal to the creator and create date. Both date fields
     * refer to the same Date object.
     */
    public AuditTrail(String creator, Date createDate){
        this(creator, createDate, creator, createDate);
    }

    /**
     * The dates are stored as given, not copied.
     */
    public AuditTrail(String creator, Date createDate, String modifier, Date modifyDate){
        super();
        this.creator = creator;
        this.createDate = createDate;
        this.modifier = modifier;
        this.modifyDate = modifyDate;
    }
    
    /**
     * Returns the held Date itself, so a caller that changes it changes this trail.
     */
    public Date getCreateDate(){
        return(this.createDate);
    }
    
    public Date getModifyDate(){
        return(this.modifyDate);
    }
    
    public String getCreator(){
        return(this.creator);
    }
    
    public String getModifier(){
        return(this.modifier);
    }
    
    /**
     * Updates the audit trail with new modifier and updates the modifyDate to now.
     */
    public void update(String modifier){
        this.modifier = modifier;
        this.modifyDate = new Date();
    }
    
    public String toString(){
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
        // A null date is shown as empty text.
        SimpleDateFormat sdf = new SimpleDateFormat(ResourceBundle.getBundle("com.jalretra.sched.formats").getString("DATE_FullNoTime"));
        StringBuffer sb = new StringBuffer();
        sb.append("Created By: ");
        sb.append(this.getCreator());
        sb.append("\nCreated On: ");
        sb.append(this.getCreateDate() == null ? "" : sdf.format(this.getCreateDate(), new StringBuffer(), new FieldPosition(0)));
        sb.append("\nModified By: ");
        sb.append(this.getModifier());
        sb.append("\nModified On: ");
        sb.append(this.getModifyDate() == null ? "" : sdf.format(this.getModifyDate(), new StringBuffer(), new FieldPosition(0)));
        return(sb.toString());
    }
    
    /**
     * Each attribute is read with null as its default.
     */
    public void loadFromXml(Element xml){
        this.creator = XMLSerialUtils.loadAttributeString(xml, "creator", null);
        this.modifier = XMLSerialUtils.loadAttributeString(xml, "modifier", null);
        this.createDate = XMLSerialUtils.loadAttributeDate(xml, "createDate", null);
        this.modifyDate = XMLSerialUtils.loadAttributeDate(xml, "modifyDate", null);        
    }
    
    /**
     * The attribute names must match the ones loadFromXml reads.
     */
    public Element saveToXml(Document doc){
        Element root = doc.createElement("AuditTrail");
        XMLSerialUtils.saveAttribute(root, "creator", this.creator);
        XMLSerialUtils.saveAttribute(root, "modifier", this.modifier);
        XMLSerialUtils.saveAttribute(root, "createDate", this.createDate);
        XMLSerialUtils.saveAttribute(root, "modifyDate", this.modifyDate);
        return(root);
    }
}
