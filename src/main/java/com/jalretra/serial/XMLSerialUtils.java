package com.jalretra.serial;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Utility methods for data conversion and XML serialization/unserialization. Import
* serialization classes and use statically:
* <pre>
* import static XMLSerialUtils.*;
* </pre>
* 
*/
public class XMLSerialUtils {

  /**
   * Digit-only patterns have no grouping or fraction part, so 1234567 is written as "1234567".
   * DecimalFormat and SimpleDateFormat are not thread-safe, so each method works on a clone of
   * these shared instances.
   */
  private static final DecimalFormat dfInt = new DecimalFormat("##########");
	private static final DecimalFormat dfLong = new DecimalFormat("####################");
  /**
   * Reading and writing use this one pattern, so stored dates must keep milliseconds and a zone
   * name. Both are formatted with the JVM's default locale and time zone.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS zzz");
	
	/**
	* Saves a single object to XML document.
	*
	* @param doc XML document factory
	* @param item object to serialize (null is ignored)
	* @param parent parent XML element to receive object
	*/
	public static void saveObject(Document doc, XMLSerializable item, Element parent) {
		if (item == null) return;
		parent.appendChild(item.saveToXml(doc));
	}

	/**
	* Saves a collection of objects to XML document.
	*
	* @param doc XML document factory
	* @param items collection of items to save (null is ignored)
	* @param parent parent XML element to receive object
	*/
	public static void saveCollection(Document doc, Collection items, Element parent) {
		if (items == null) return;
		Iterator it = items.iterator();
		while (it.hasNext()){
			XMLSerializable item = (XMLSerializable) it.next();
			if (item != null) parent.appendChild(item.saveToXml(doc));
		}
	}

	/**
	* Persist a boolean value to XML attribute.
	*
	* @param element target XML element
	* @param name name of output attribute
	* @param value attribute value
	*/
	public static void saveAttribute(Element element, String name, boolean value) {
		// Stored as "Y"/"N". loadAttributeBoolean accepts only these exact strings.
		element.setAttribute(name, value ? "Y" : "N");
	}

	/**
	* Persist an integer value to XML attribute.
	*
	* @param element target XML element
	* @param name name of output attribute
	* @param value attribute value
	*/
	public static void saveAttribute(Element element, String name, int value) {
    DecimalFormat dfInt = (DecimalFormat) XMLSerialUtils.dfInt.clone();
		element.setAttribute(name, dfInt.format(value));
	}

	/**
	* Persist an long value to XML attribute.
	*
	* @param element target XML element
	* @param name name of output attribute
	* @param value attribute value
	*/
	public static void saveAttribute(Element element, String name, long value) {
    DecimalFormat dfLong = (DecimalFormat) XMLSerialUtils.dfLong.clone();
		element.setAttribute(name, dfLong.format(value));
	}

	/**
	* Persist an date value to XML attribute.
	*
	* @param element target XML element
	* @param name name of output attribute
	* @param value attribute value
	*/
	public static void saveAttribute(Element element, String name, Date value) {
    SimpleDateFormat sdf = (SimpleDateFormat) XMLSerialUtils.sdf.clone();
		// A null date writes no attribute, so loading returns the caller's default.
		if (value != null) element.setAttribute(name, sdf.format(value));
	}

	/**
	* Persist an char value to XML attribute.
	*
	* @param element target XML element
	* @param name name of output attribute
	* @param value attribute value
	*/
	public static void saveAttribute(Element element, String name, char value) {
		element.setAttribute(name, new String(new char[] {value}));
	}

	/**
	* Persist an string value to XML attribute.
	*
	* @param element target XML element
	* @param name name of output attribute
	* @param value attribute value
	*/
	public static void saveAttribute(Element element, String name, String value) {
		// A null string writes no attribute, but an empty string is written and reads back as
		// empty.
		if (value != null) element.setAttribute(name, value);
	}

	/**
	* Loads a boolean value from an XML attribute
	*
	* @param element XML element containing attribute
	* @param name attribute name
	* @param def default attribute value
	* @return parsed attribute value or specified default
	*/
	public static boolean loadAttributeBoolean(Element element, String name, boolean def) {
		if (! element.hasAttribute(name)) return def;
		String attr = element.getAttribute(name);
		// Any other text, including "y" or "true", yields the default.
		if ("Y".equals(attr)) return true;
		if ("N".equals(attr)) return false;
		return def;
	}

	/**
	* Loads an integer value from an XML attribute
	*
	* @param element XML element containing attribute
	* @param name attribute name
	* @param def default attribute value
	* @return parsed attribute value or specified default
	*/
	public static int loadAttributeInt(Element element, String name, int def) {
		int value = def;
		try {
      DecimalFormat dfInt = (DecimalFormat) XMLSerialUtils.dfInt.clone();
			// A missing attribute reads as empty, fails to parse, and yields the default. Parsing
			// stops at the first non-numeric character, so "12abc" gives 12. A number beyond int
			// range is narrowed by intValue rather than rejected.
			value = dfInt.parse(element.getAttribute(name)).intValue();
		} catch (Exception e) {
			value = def;
		}
		return value;
	}

	/**
	* Loads a long value from an XML attribute
	*
	* @param element XML element containing attribute
	* @param name attribute name
	* @param def default attribute value
	* @return parsed attribute value or specified default
	*/
	public static long loadAttributeLong(Element element, String name, long def) {
		long value = def;
		try {
      DecimalFormat dfLong = (DecimalFormat) XMLSerialUtils.dfLong.clone();
			// Same rules as the int loader, with the result narrowed by longValue.
			value = dfLong.parse(element.getAttribute(name)).longValue();
		} catch (Exception e) {
			value = def;
		}
		return value;
	}

	/**
	* Loads an date value from an XML attribute
	*
	* @param element XML element containing attribute
	* @param name attribute name
	* @param def default attribute value
	* @return parsed attribute value or specified default
	*/
	public static Date loadAttributeDate(Element element, String name, Date def) {
		Date value = def;
		try {
      SimpleDateFormat sdf = (SimpleDateFormat) XMLSerialUtils.sdf.clone();
			// Any parse failure, including a missing attribute, yields the default.
			value = sdf.parse(element.getAttribute(name));
		} catch (Exception e) {
			value = def;
		}
		return value;
	}

	/**
	* Loads an char value from an XML attribute
	*
	* @param element XML element containing attribute
	* @param name attribute name
	* @param def default attribute value
	* @return parsed attribute value or specified default
	*/
	public static char loadAttributeChar(Element element, String name, char def) {
		char value = def;
		try {
			// Only the first character is kept. An empty or missing attribute makes charAt throw,
			// which yields the default.
			value = element.getAttribute(name).charAt(0);
		} catch (Exception e) {
			value = def;
		}
		return value;
	}

	/**
	* Loads an string value from an XML attribute
	*
	* @param element XML element containing attribute
	* @param name attribute name
	* @param def default attribute value
	* @return parsed attribute value or specified default
	*/
	public static String loadAttributeString(Element element, String name, String def) {
		// The hasAttribute check lets an attribute that is present but empty return "" instead of
		// the default.
		if (! element.hasAttribute(name)) return def;
		return element.getAttribute(name);
	}

	/**
	* Returns a list of the immediate child Elements of the specified parent.
	*
	* @param parent XML parent element
	* @return list of any child elements
	*/
	public static List getChildElements(Element parent) {
		// The cast selects the array overload. A null array accepts every child element.
		return getChildElements(parent, (String[]) null);
	}

	/**
	 * Returns only the first matching immediate child element, if
	 * more than one element matches.
	 *
	 * @param parent the parent element
	 * @param elementName the lookup key name
	 * @return the matching element, or null if none found
	 */
	public static Element getChildElement(Element parent,
			String elementName) {

		if (elementName == null) {
			return null;
		}

		if (parent == null) {
			return null;
		}

		NodeList nodes = parent.getChildNodes();

		// Scans only direct children in document order and returns the first match.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);

			if (node instanceof Element) {
				// Compares the full node name, including any namespace prefix.
				if (elementName.equals(node.getNodeName())) {
					return (Element)node;
				}
			}
		}

		return null;
	}

	/**
	* Returns a list of the immediate child Elements of the specified parent.
	*
	* @param parent XML parent element
	* @param elementName accept only child elements with this tag name
	* @return list of any child elements
	*/
	public static List getChildElements(Element parent, String elementName) {
		return getChildElements(parent, new String[] {elementName});
	}

	/**
	* Returns a list of the immediate child Elements of the specified parent.
	*
	* @param parent XML parent element
	* @param elementNames accepted list of tags (null or empty array indicates all child elements acceptable)
	* @return list of any child elements
	*/
	public static List getChildElements(Element parent, String[] elementNames) {
		List list = new ArrayList();
		if (parent == null) return list;
		// Treated like an empty array, so every child element matches.
		if (elementNames == null) elementNames = new String[0];
		NodeList nodes = parent.getChildNodes();
		for (int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				boolean match = false;
				Element element = (Element) node;
				if (elementNames.length == 0) {
					match = true;
				}
				// Stops at the first accepted name.
				for (int j=0; (! match) && (j<elementNames.length); j++) {
					match = elementNames[j].equals(element.getNodeName());
				}
				if (match) list.add(element);
			}
		}
		return list;
	}

	/**
	 * Load an object from a single immediate child of the supplied element.
	 * The original element is unchanged and unreferenced by the loaded
	 * object.
	 *
	 * @param parent parent element
	 * @param elementName name of the child element to replicate
	 * @param clazz class to instantiate
	 * @return child object
	 */
	public static XMLSerializable loadObject(Element parent, String elementName,
			Class clazz) {
		// A missing child gives a null element, so the result is null.
		return loadObject(getChildElement(parent, elementName), clazz);
	}

	/**
	 * Load an object from a single immediate child of the supplied element.
	 * The original element is unchanged and unreferenced by the loaded
	 * object.
	 *
	 * @param parent parent element
	 * @param elementName name of the child element to replicate
	 * @param className class to instantiate
	 * @throws ClassNotFoundException if the supplied class name was invalid
	 * @return child object
	 */
	public static XMLSerializable loadObject(Element parent, String elementName,
			String className) throws ClassNotFoundException {

		return loadObject(getChildElement(parent, elementName), className);
	}

	/**
	 * Load an object from the supplied element.
	 * The original element is unchanged and unreferenced by the loaded
	 * object.
	 *
	 * @param element element to use
	 * @param className class to instantiate
	 * @throws ClassNotFoundException if the supplied class name was invalid
	 * @return child object
	 */
	public static XMLSerializable loadObject(Element element, String className) throws ClassNotFoundException {
		// Class.forName runs before the null-element check, so an unknown class name throws even
		// when there is no element.
		return loadObject(element, Class.forName(className));
	}

	/**
	 * Load an object from the supplied element.
	 * The original element is unchanged and unreferenced by the loaded
	 * object.
	 *
	 * @param element parent element
	 * @param clazz class to instantiate
	 * @return child object
	 */
	public static XMLSerializable loadObject(Element element, Class clazz) {
		// A null element returns null without creating an instance.
		if (element == null) return null;
		Object object = null;
		try {
			// Requires an accessible no-argument constructor. Access and instantiation failures
			// become IllegalArgumentException.
			object = clazz.newInstance();
		} catch (IllegalAccessException iae) {
			throw new IllegalArgumentException("Initializer for class '" + clazz.getName() + "' is not available: " + iae.getMessage());
		} catch (InstantiationException ie) {
			throw new IllegalArgumentException("Unable to instantiate instance of class '" + clazz.getName() + "' - maybe no default constructor?: " + ie.getMessage());
		}
		// A class that does not implement XMLSerializable fails here with ClassCastException,
		// after it has been constructed.
		XMLSerializable ser = (XMLSerializable) object;
		ser.loadFromXml(element);
		return ser;
	}

}
