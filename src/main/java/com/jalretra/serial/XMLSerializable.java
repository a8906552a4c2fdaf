package com.jalretra.serial;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Implemented by classes whose state is persisted.
*/
public interface XMLSerializable {

	/**
	 * Implementations serialize object contents
	 * as child xml elements.  This method should NOT be called directly 
	 * when persisting a parent XML element - rather use 
	 * <pre>
	 *  XMLSerialUtils.saveObject(Document doc, XMLSerializable item, Element parent);
	 * </pre>
	 * or
	 * <pre>
	 *  XMLSerialUtils.saveCollection(Document doc, Collection items, Element parent);
	 * </pre>
	 *
	 * Doc object can be used to create new xml nodes
	 *
	 * @param doc xml document container
	 * @return newly created XML element
	 */
	public abstract Element saveToXml(Document doc);

	/**
	 * Implementations initialize themselves from XML content
	 * bundled in the supplied Element
	 *
	 * @param element parent XML element for which child elements 
	 *  (and attributes) apply 
	 */
	public abstract void loadFromXml(Element element);

}
