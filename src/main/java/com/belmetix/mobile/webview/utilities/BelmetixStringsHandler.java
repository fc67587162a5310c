/*
 * Collects the text of each element named "string" that carries a "name" attribute into a
 * Properties object, keyed by that attribute; startElement opens a key and buffer, characters
 * fills it, endElement stores it and clears the key.
 */
package com.belmetix.mobile.webview.utilities;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BelmetixStringsHandler extends DefaultHandler {
	private String currentString;

	private StringBuffer currentValue;

	private Properties props;

	public BelmetixStringsHandler(Properties p) {
		props = p;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside a tracked element is dropped; the parser may deliver one element's text in
		// several chunks, so they are appended.
		if (currentString != null) {
			currentValue.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (currentString != null) {
			getProperties().setProperty(currentString, currentValue.toString());
			// Clearing the key stops later text from being added to the stored entry.
			currentString = null;
		}
	}

	public Properties getProperties() {
		if (props == null) {
			props = new Properties();
		}
		return props;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// localName is only filled in when the parser is namespace-aware.
		if (localName.equals("string") && (attributes != null)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals("name")) {
					currentString = attributes.getValue(i);
					currentValue = new StringBuffer();
				}
			}
		}
	}
}
