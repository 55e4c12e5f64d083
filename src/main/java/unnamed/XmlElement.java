/*
 * In-memory XML element tree that serialises itself through an XmlPull XmlSerializer. Callers
 * build it with the put and add methods, then call writeTo. writeTo emits the start tag,
 * attributes in name order, then any text, then children recursively, then the end tag.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.xmlpull.v1.XmlSerializer;

public final class XmlElement {
	
	@SuppressWarnings("unchecked")
	public final void writeTo(XmlSerializer s) throws IOException
	{
		s.startTag("", tagName);
		
		// The attributes are a TreeMap, so they come out sorted by name; "b" and "a" are written
		// as a, then b.
		for (Iterator i = attributes.keySet().iterator(); i.hasNext();)
		{
			String attrName = (String)i.next();
			s.attribute("", attrName, (String)attributes.get(attrName));
		}
		
		// Text comes before every child element. With null text, only the children appear inside
		// the tag.
		if (text != null)
		{
			if (cdata)
			{
				s.cdsect(text);
			}
			else
			{
				s.text(text);
			}
		}
		
		for (Iterator iterator1 = children.iterator(); iterator1.hasNext(); ((XmlElement)iterator1.next()).writeTo(s)) { }
		
		s.endTag("", tagName);
	}
	// Mutators.
	public final void addChild(XmlElement e)
	{
		// A null child is ignored rather than stored.
		if (e != null)
		{
			children.add(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void putAttribute(String key, String value)
	{
		// Null values and null or blank keys are dropped; a key of "  " adds nothing. A repeated
		// key overwrites its earlier value.
		if (key != null &&
			value != null &&
			key.trim().length() != 0)
		{
			attributes.put(key, value);
		}
	}
	
	public final void putBoolean(String attrName, boolean value)
	{
		putAttribute(attrName, String.valueOf(value));
	}
	
	public final void putDouble(String attrName, double value)
	{
		// String.valueOf gives Java's double form, so 2 becomes "2.0".
		putAttribute(attrName, String.valueOf(value));
	}
	
	public final void putDoubleIfPositive(String key, double value)
	{
		// Zero and negative values add no attribute; 0.0 and -1.5 are both skipped.
		if (value <= 0)
		{
			return;
		}
		
		putDouble(key, value);
	}
	
	public final void putInt(String key, int value)
	{
		putAttribute(key, String.valueOf(value));
	}
	
	public final void putIntIfPositive(String key, int value)
	{
		// As with doubles, 0 or -3 adds nothing, while 5 is written as "5".
		if (value <= 0)
		{
			return;
		}
		
		putInt(key, value);
	}
	
	public final void setText(String t)
	{
		text = t;
	}
	
	private String tagName;
	private TreeMap attributes;
	private String text;
	private boolean cdata;
	private ArrayList children;
	
	@SuppressWarnings("unchecked")
	public XmlElement(String inTagName)
	{
		cdata = false;
		tagName = inTagName;
		attributes = new TreeMap();
		children = new ArrayList();
	}
}
