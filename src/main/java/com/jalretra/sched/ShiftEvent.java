/*
 * A port event with code S that adds a pier number to the base fields. The number round-trips
 * through XML as the pierNumber attribute, and makeCopy carries it over after copying the base
 * fields.
 */
package com.jalretra.sched;

import com.jalretra.serial.XMLSerialUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ShiftEvent extends PortEvent
{
    private int pierNumber;

    public int getPierNumber()
    {
        return pierNumber;
    }

    public void setPierNumber(int pierNumber)
    {
        this.pierNumber = pierNumber;
    }

    public String getCode()
    {
        return "S";
    }

    public void loadFromXml(Element xml)
    {
        super.loadFromXml(xml);
        // An absent attribute gives pier 0.
        pierNumber = XMLSerialUtils.loadAttributeInt(xml,"pierNumber",0);
    }

    public Element saveToXml(Document doc)
    {
        Element root = super.saveToXml(doc);
        XMLSerialUtils.saveAttribute(root,"pierNumber",pierNumber);
        return root;
    }

    public PortEvent makeCopy()
    {
        ShiftEvent copy = new ShiftEvent();
        super.copy(copy);
        copy.setPierNumber(pierNumber);
        return copy;
    }

}
