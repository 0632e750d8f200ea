/*
 * Extracts a WISPr access-gateway XML block from raw response text, such as an HTML page, and
 * exposes its values through getters. A caller constructs the object with the text and then calls
 * Parse. Parse scans the text for each begin/end marker pair and hands that span to ParseXml until
 * one span is accepted. ParseXml builds a DOM, checks the root and its first child element, and
 * copies the text of each recognised grandchild element into a field. IsValid turns true only
 * through Parse; calling ParseXml directly fills fields but leaves it false.
 */
package com.selsavan.libwispr;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WisprResponse {

	/**
	 * Values expected in MessageType; ParseXml stores whatever integer it reads and never maps an
	 * unlisted value to MessageTypeUnknow, so m_type stays 0 when the element is absent.
	 */
	public final static int MessageTypeInitialRedirectMessage = 100;
	public final static int MessageTypeProxyNotification = 110;
	public final static int MessageTypeAuthenticationNotification = 120;
	public final static int MessageTypeLogoffNotification = 130;
	public final static int MessageTypeResponseToAuthenticationPoll = 140;
	public final static int MessageTypeResponseToAbortLogin = 150;
	public final static int MessageTypeUnknow = -1;
	
	/**
	 * Values expected in ResponseCode; like the message type, the parsed integer is stored without
	 * being checked against this list.
	 */
	public final static int ResponseCodeNoError = 0x00;
	public final static int ResponseCodeLoginSucceeded = 0x32; //50
	public final static int ResponseCodeLoginFailed = 0x64; //100
	public final static int ResponseCodeRADIUSServerErrorOrTimeout = 0x66; //102
	public final static int ResponseCodeNetworkAdministratorError = 0x69;  //105
	public final static int ResponseCodeProxyDetectionRepeatOperation = 0xC8; //200
	public final static int ResponseCodeAuthenticationPending = 0xC9; //201
	public final static int ResponseCodeLogoffSucceeded = 0x96; //150
	public final static int ResponseCodeLoginAborted = 0x97; //151
	public final static int ResponseCodeAccessGatewayInternalError = 0xFF; // 255
	public final static int ResponseCodeUnknown = -1;
	
	/**
	 * The begin marker leaves out the closing bracket, so a root tag carrying attributes or
	 * namespace declarations still matches.
	 */
	static final String c_strWisprDataBegin = "<WISPAccessGatewayParam";
	static final String c_strWisprDataEnd = "</WISPAccessGatewayParam>";

	/**
	 * ParseXml compares all of these names case-insensitively, so "redirect" matches as well as
	 * "Redirect".
	 */
	static final String c_strWisprXmlRootElement = "WISPAccessGatewayParam";
	static final String c_strWisprXmlRedirect =  "Redirect";
	static final String c_strWisprXmlProxy = "Proxy";
	static final String c_strWisprXmlAuthReply = "AuthenticationReply";
	static final String c_strWisprXmlAuthPollReply = "AuthenticationPollReply";
	static final String c_strWisprXmlLogoffReply = "LogoffReply";
	static final String c_strWisprXmlAbortLogin = "AbortLoginReply";
	
	static final  String c_strName = "Name";
	static final  String c_strMessageType = "MessageType";
	static final  String c_strResponseCode = "ResponseCode";
	static final  String c_strAccessProcedure = "AccessProcedure";
	static final  String c_strAccessLocation = "AccessLocation";
	static final  String c_strLocationName = "LocationName";
	static final  String c_strLoginURL = "LoginURL";
	static final  String c_strAbortLoginURL = "AbortLoginURL";
	static final  String c_strNextURL = "NextURL";
	static final  String c_strDelay = "Delay";
	static final  String c_strReplyMessage = "ReplyMessage";
	static final  String c_strLoginResultsURL = "LoginResultsURL";
	static final  String c_strLogoffURL = "LogoffURL";
	static final  String c_strAuthenticationSeed = "AuthenticationSeed";

	/**
	 * Starts false in the constructor and is set only when Parse finds an accepted block.
	 */
	boolean m_bIsValid;
	
	public boolean IsValid()
	{
		return m_bIsValid;
	}
	
	String m_strName;
	
	public String GetName()
	{
		return m_strName;
	}
	
	int m_type;
	
	public int GetMessageType()
	{
		return m_type;
	}
	
	int m_code;
	
	public int GetResponseCode()
	{
		return m_code;
	}
	
	String m_strAccessProcedure;
	
	public String GetAccessProcedure()
	{
		return m_strAccessProcedure;
	}
	
	String m_strAccessLocation;
	
	public String GetAccessLocation()
	{
		return m_strAccessLocation;
	}
	
	String m_strLocationName;
	
	public String GetLocationName()
	{
		return m_strLocationName;
	}
	
	String m_strLoginURL;
	
	public String GetLoginURL()
	{
		return m_strLoginURL;
	}
	
	String m_strAbortLoginURL;
	
	public String GetAbortLoginURL()
	{
		return m_strAbortLoginURL;
	}
	
	String m_strNextURL;
	
	public String GetNextURL()
	{
		return m_strNextURL;
	}
	
	/**
	 * Holds milliseconds converted from the seconds in the Delay element; 0 when no Delay element
	 * was read.
	 */
	int m_uDelay;
	 
	public int GetDelay()
	{
		return m_uDelay;
	}
	
	String m_strReplyMessage;
	
	public String GetReplyMessage()
	{
		return m_strReplyMessage;		
	}
	
	String m_strLoginResultsURL;
	
	public String GetLoginResultsURL()
	{
		return m_strLoginResultsURL;
	}
	
	String m_strLogoffURL;
	
	public String GetLogoffURL()
	{
		return m_strLogoffURL;
	}
	
	String m_strAuthenticationSeed;
	
	public String GetAuthenticationSeed()
	{
		return m_strAuthenticationSeed;
	}
	
	/**
	 * Raw response text kept until Parse runs; the constructor parses nothing.
	 */
	String m_textResponse;

	public WisprResponse(String textResponse) {
		m_textResponse = textResponse;
		m_bIsValid = false;
	}
	
	/**
	 * Returns true at the first block ParseXml accepts and false when no complete begin/end pair
	 * exists or every block fails. Fields assigned by a block that fails partway, for example on a
	 * bad number, keep their values.
	 */
	public boolean Parse() {
		Log.d("WisprService", "SmartClientWispr Parse data : " + m_textResponse);
		int stStart = 0;
		// Try each embedded WISPr block until one parses successfully
		while (true)
		{
			// Searching from stStart skips blocks already tried; if a failed block ends at offset
			// 200, the next search begins at 200.
			int stBeginComment = m_textResponse.indexOf(c_strWisprDataBegin, stStart);
			if (stBeginComment == -1)
				break;
			
			// The end marker is searched from the begin position, so an end tag earlier in the
			// text never pairs with a later begin tag.
			int stEndComment = m_textResponse.indexOf(c_strWisprDataEnd, stBeginComment);
			if (stEndComment == -1)
				break;
			
			// Moving past the end marker makes the substring include the closing tag and lets the
			// next search resume after it.
			stEndComment += c_strWisprDataEnd.length();
			if (ParseXml(m_textResponse.substring(stBeginComment, stEndComment)))
			{
				m_bIsValid = true;
				return true;
			}
			stStart = stEndComment;
		}
		return false;
	}

	/**
	 * Returns true only when the root is WISPAccessGatewayParam and its first child element is one
	 * of the six reply names. Any parser or number-format exception is logged and yields false.
	 * Children with unrecognised names are ignored, and a repeated name overwrites the earlier
	 * value.
	 */
	public boolean ParseXml(String data) {
		try {
			String tempData = data.replaceAll("&continue", "&amp;continue");// QuickFix for server returning incorrect XML
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// getBytes with no argument encodes with the platform default charset.
			InputStream inputStream = new ByteArrayInputStream(tempData.getBytes());
			Document doc = builder.parse(inputStream);
			Element pRootElement = doc.getDocumentElement();
			String tempText;
			if (pRootElement != null && pRootElement.getNodeName().compareToIgnoreCase(c_strWisprXmlRootElement) == 0)
			{
				// Only the first child element is examined; leading whitespace or text nodes are
				// skipped, but later sibling elements are never considered.
				Element pResponseElement = GetFirstNodeElement(pRootElement);
				if (pResponseElement != null  && 
						(pResponseElement.getNodeName().compareToIgnoreCase(c_strWisprXmlRedirect) == 0 
						|| pResponseElement.getNodeName().compareToIgnoreCase(c_strWisprXmlProxy) == 0
						|| pResponseElement.getNodeName().compareToIgnoreCase(c_strWisprXmlAuthReply) == 0 
						|| pResponseElement.getNodeName().compareToIgnoreCase(c_strWisprXmlAuthPollReply) == 0
						|| pResponseElement.getNodeName().compareToIgnoreCase(c_strWisprXmlLogoffReply) == 0 
						|| pResponseElement.getNodeName().compareToIgnoreCase(c_strWisprXmlAbortLogin) == 0))
				{		
					
					Node element = pResponseElement.getFirstChild();
					while(element != null) 
					{
						Element elem = ConvertToElement(element);
						if (elem != null)
						{						
							if (c_strName.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strName = elem.getTextContent();
							} 
							else if (c_strMessageType.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								tempText = elem.getTextContent();
								// trim allows whitespace and line breaks around the number;
								// non-numeric or empty text throws and makes ParseXml return
								// false.
								m_type = Integer.parseInt(tempText.trim());
							} 
							else if (c_strResponseCode.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								tempText = elem.getTextContent();
								m_code = Integer.parseInt(tempText.trim());
							} 
							else if (c_strAccessProcedure.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strAccessProcedure = elem.getTextContent();
							} 
							else if (c_strAccessLocation.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strAccessLocation = elem.getTextContent();
							} 
							else if (c_strLocationName.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strLocationName = elem.getTextContent();
							} 
							else if (c_strLoginURL.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strLoginURL = elem.getTextContent();
							} 
							else if (c_strAbortLoginURL.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strAbortLoginURL = elem.getTextContent();
							} 
							else if (c_strNextURL.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strNextURL = elem.getTextContent();
							} 
							else if (c_strDelay.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								// For example, <Delay> 5 </Delay> is trimmed to "5" and stored as
								// 5000.
								tempText = elem.getTextContent();
								
								// Delay is given in seconds, stored in milliseconds
								m_uDelay = Integer.parseInt(tempText.trim()) * 1000;
							} 
							else if (c_strReplyMessage.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strReplyMessage = elem.getTextContent();
							} 
							else if (c_strLoginResultsURL.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strLoginResultsURL = elem.getTextContent();
							} 
							else if (c_strLogoffURL.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strLogoffURL = elem.getTextContent();
							} 
							else if (c_strAuthenticationSeed.compareToIgnoreCase(elem.getNodeName()) == 0) 
							{
								m_strAuthenticationSeed = elem.getTextContent();
							}
						}
						// Every child node is visited, including text and comment nodes, which
						// ConvertToElement turns into null so they are skipped.
						element = element.getNextSibling();
					}
					return true;
				} 
			}
		} catch (Exception e) {
			Log.d("WisprService", "Wispr Response Parse Failed : " + e.toString());
		}

		return false;
	}
	
	
	/**
	 * Finds the first child that is an Element by trying the cast and stepping to the next sibling
	 * when the ClassCastException is caught; returns null when no child is an Element.
	 */
	public Element  GetFirstNodeElement(Element pElement)
	{
		Node item = pElement.getFirstChild();
		while(item!=null)
		{
			try {
				return (Element)item;
			} catch (Exception e) {
				item = item.getNextSibling();
			}
		}
		
		return null; 
	 }
	
	/**
	 * Returns n as an Element, or null when the cast fails; a null argument also yields null
	 * because casting null succeeds.
	 */
	public Element ConvertToElement(Node n)
	{
		Element pElement = null;
		try{
			pElement = (Element)n;
		}catch(Exception e){
		}
		return pElement;
	}
}
