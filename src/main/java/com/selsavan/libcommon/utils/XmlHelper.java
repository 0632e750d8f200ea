/*
 * Parses an XML string into a DOM tree and reads typed values from it, falling back to the
 * caller's default when a tag or attribute is missing or its text won't convert. ReadXml yields
 * the Document. GetElementByTagName finds the first matching descendant, and the GetElementValue
 * readers convert that element's text. The attribute readers look up a named attribute on one
 * given node. All methods are static and keep no state.
 */
package com.selsavan.libcommon.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {
	/**
	 * Any parsing failure is printed and null is returned, so callers must check the result before
	 * passing it on.
	 */
	public static Document ReadXml(String response){
		Document doc = null;
		try {
			InputStream is = new ByteArrayInputStream(response.getBytes());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse external entities so a response cannot pull in local or remote resources
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features; parse with its defaults
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return doc;
	}
	
	/**
	 * Matches come in document order and the first one wins; for a node that is neither an Element
	 * nor a Document, such as a text node, the result is null.
	 */
	public static Node GetElementByTagName(Node node, String tagname){
		NodeList nodes = null;
		if(node instanceof Element){
			Element e = (Element)node;
			nodes = e.getElementsByTagName(tagname);
		}else if(node instanceof org.w3c.dom.Document){
			Document doc = (Document)node;
			nodes = doc.getElementsByTagName(tagname);
		}
		if(nodes!=null && nodes.getLength()>0){
			return nodes.item(0);
		}else{
			return null;
		}
	}
	/**
	 * getTextContent joins all descendant text, so <a><b>1</b><c>2</c></a> read as "a" gives "12".
	 */
	public static String GetElementValue(Node xml, String tagname, String defaultValue){
		Node node = GetElementByTagName(xml, tagname);
		String value;
		if(node!=null){
			value = node.getTextContent();
		}else{
			value = defaultValue;
		}
		return value;
	}
	public static Double GetElementValueDouble(Node xml, String tagname, Double defaultValue){
		// A missing tag yields "", which parseDouble rejects, so defaultValue is returned; " 2.5 "
		// still parses because parseDouble trims whitespace.
		String value = GetElementValue(xml, tagname, "");
		try{
			defaultValue = Double.parseDouble(value);
		}catch(Exception ex){
			
		}
		return defaultValue;
	}
	
	public static Long GetElementValueLong(Node xml, String tagname, Long defaultValue){
		String value = GetElementValue(xml, tagname, "");
		try{
			// parseLong does not trim, so "<n> 5 </n>" returns defaultValue.
			defaultValue = Long.parseLong(value);
		}catch(Exception ex){
			
		}
		return defaultValue;
	}
	
	public static Boolean GetElementValueBoolean(Node xml, String tagname, Boolean defaultValue){
		String value = GetElementValue(xml, tagname, "");
		try{
			// Only "true", in any case, gives true; a missing tag keeps defaultValue.
			if (value.length() > 0)
				defaultValue = Boolean.parseBoolean(value);
		}catch(Exception ex){
			
		}
		return defaultValue;
	}
	
	public static Double GetAttributeValueDouble(Node node, String keyname, Double defaultValue){
		try{
			NamedNodeMap map = node.getAttributes();
			// An absent attribute gives null here; the exception on the next line is caught and
			// defaultValue is returned.
			Node attr = map.getNamedItem(keyname);
			String str = attr.getNodeValue();
			defaultValue = Double.parseDouble(str);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static Long GetAttributeValueLong(Node node, String keyname, Long defaultValue){
		try{
			NamedNodeMap map = node.getAttributes();
			Node attr = map.getNamedItem(keyname);
			String str = attr.getNodeValue();
			defaultValue = Long.parseLong(str);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * An attribute that is present but empty returns "", not defaultValue.
	 */
	public static String GetAttributeValue(Node node, String keyname, String defaultValue){
		try{
			NamedNodeMap map = node.getAttributes();
			Node attr = map.getNamedItem(keyname);
			defaultValue = attr.getNodeValue();
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultValue;
	}
}
