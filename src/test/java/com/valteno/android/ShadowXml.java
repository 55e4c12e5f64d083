package com.valteno.android;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stands in for the device's native Expat parser behind android.util.Xml.parse, which the
 * Robolectric host lacks: the Java platform's namespace-aware SAX parser feeds the same handler
 * (the feeds' android.sax elements). Registered in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// android.sax matches elements by namespace URI and local name. A parser without
			// namespace support may leave these empty.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(in);
			// Xml.Encoding names use underscores and Java charset names use hyphens: UTF_8 becomes
			// "UTF-8".
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// Wrapped because parse declares only IOException and SAXException.
			throw new SAXException(e);
		}
	}
}
