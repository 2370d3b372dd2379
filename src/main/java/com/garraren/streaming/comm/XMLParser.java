/*
 * Turns text into a DOM tree and pulls single text values out of it. Callers parse once with
 * getDomElement, walk the resulting elements, and call getValue for each child field they need.
 */
package com.garraren.streaming.comm;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the news feed.
 */
public class XMLParser {

	/**
	 * Parses the text into a DOM document. A null or malformed text throws.
	 */
	public Document getDomElement(String xml) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return db.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Returns the text of the first child element named str, or "" when there is none.
	 */
	public String getValue(Element item, String str) {
		// getElementsByTagName searches all descendants in document order, not just direct
		// children, so a nested element with the same name can be the one picked.
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Only the first match is read. Its text and CDATA children are joined, so a text "a"
		// followed by a CDATA "b" comes back as "ab"; text inside nested elements is dropped.
		for (Node child = n.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString();
	}
}
