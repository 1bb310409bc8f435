/*
 * Turns server XML responses into ResPosting objects or a map, using a pull parser over the
 * string's UTF-8 bytes. Each method walks events until END_DOCUMENT, matches start tags by name
 * and reads leaf text with nextText, which moves past the matching end tag. Nested <account> and
 * <item> blocks are built in a temporary object on their start tag and attached on their end tag.
 * A parse failure is printed and shown to the caller by a missing result code rather than by an
 * exception.
 */
package com.cynetix.vb.util;

import com.cynetix.vb.data.Account;
import com.cynetix.vb.data.ResPosting;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil {
	/**
	 * Parse Posting Result XML
	 * @param xmlString
	 * @return ResPosting
	 */
	public static ResPosting parsePostingXml(String xmlString) {
		ResPosting returnValue = new ResPosting();

		// Any failure, including a null xmlString, is printed, and the partly filled object is
		// returned with no result code, so that it reads as a failure.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			xpp.setInput(bais, "UTF-8");

			int eventType = xpp.getEventType();
			ArrayList<Account> tmpAccList = new ArrayList<Account>();
			Account tmpAcc = null;
			
			// Tags are matched by name alone at any depth, so a tag that appears more than once
			// overwrites the earlier value and the last one wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("result_code".equals(xpp.getName())) {
						
						returnValue.setResultCode(xpp.nextText());
						
					} else if ("result_message".equals(xpp.getName())) {
						
						returnValue.setResultMessage(xpp.nextText());
						
					} else if ("pid".equals(xpp.getName())) {
						
						returnValue.setPid(xpp.nextText());
						
					} else if ("content".equals(xpp.getName())) {
						
						returnValue.setContent(xpp.nextText());
						
					} else if ("short_url".equals(xpp.getName())) {
						
						returnValue.setShortUrl(xpp.nextText());
						
					} else if ("stream_url".equals(xpp.getName())) {
						
						returnValue.setStreamUrl(xpp.nextText());
						
					} else if ("location_x".equals(xpp.getName())) {
						
						returnValue.setLocationX(xpp.nextText());
						
					} else if ("location_y".equals(xpp.getName())) {
						
						returnValue.setLocationY(xpp.nextText());
						
					} else if ("reg_date".equals(xpp.getName())) {
						
						returnValue.setRegDate(xpp.nextText());
						
					} else if ("account".equals(xpp.getName())) {
						
						// A new Account starts at each <account>; a user_name or sns_type before
						// the first <account> meets a null tmpAcc, which throws and ends parsing.
						tmpAcc = new Account();
						
					} else if ("user_name".equals(xpp.getName())) {
						
						tmpAcc.setUserName(xpp.nextText());
						
					} else if ("sns_type".equals(xpp.getName())) {
						
						tmpAcc.setSnsType(xpp.nextText());
						
					} 
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("account".equals(xpp.getName())) {
						// Accounts are collected in the order their closing tags appear; the list
						// is set on the result only after the whole document has parsed, so a
						// failure leaves it unset.
						tmpAccList.add(tmpAcc);
					}
				}
				eventType = xpp.next();
			}
			returnValue.setAccList(tmpAccList);
		} catch (Exception e) {
			e.printStackTrace();
			returnValue.setResultCode(null);
		}
		return returnValue;
	}
	
	/**
	 * Parse ShortURL List Result XML
	 * @param xmlString
	 * @return ResPosting
	 */
	public static ResPosting parseShortURLListXml(String xmlString) {

		// Reads the same top-level posting fields as parsePostingXml except the locations, and
		// ignores accounts; when a field appears several times, the last value seen is kept.
		ResPosting returnValue = new ResPosting();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			xpp.setInput(bais, "UTF-8");

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("result_code".equals(xpp.getName())) {
						
						returnValue.setResultCode(xpp.nextText());
						
					} else if ("result_message".equals(xpp.getName())) {
						
						returnValue.setResultMessage(xpp.nextText());
						
					} else if ("pid".equals(xpp.getName())) {
						
						returnValue.setPid(xpp.nextText());
						
					} else if ("content".equals(xpp.getName())) {
						
						returnValue.setContent(xpp.nextText());
						
					} else if ("short_url".equals(xpp.getName())) {
						
						returnValue.setShortUrl(xpp.nextText());
						
					} else if ("stream_url".equals(xpp.getName())) {
						
						returnValue.setStreamUrl(xpp.nextText());
						
					} else if ("reg_date".equals(xpp.getName())) {
						
						returnValue.setRegDate(xpp.nextText());
						
					}
				} 
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnValue.setResultCode(null);
		}

		return returnValue;
	}
	
	/**
	 * Parse PublicList Result XML
	 * @param xmlString
	 * @return HashMap<String,Object>
	 */
	public static HashMap<String, Object> parsePublicListXml(String xmlString) {

		// Keys are "result_code" and "result_message" as String and "public_list" as
		// ArrayList<ResPosting>. "public_list" is always present, even after a parse failure, which
		// leaves no "result_code".
		HashMap<String, Object> returnValue = new HashMap<String, Object>();
		ArrayList<ResPosting> public_list = new ArrayList<ResPosting>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			xpp.setInput(bais, "UTF-8");

			int eventType = xpp.getEventType();
			ResPosting tmpPosting = null;
			Account tmpAcc = null;
			ArrayList<Account> accList = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("result_code".equals(xpp.getName())) {
						
						returnValue.put("result_code",xpp.nextText());
						
					} else if ("result_message".equals(xpp.getName())) {
						
						returnValue.put("result_message",xpp.nextText());
						
					} else if ("pid".equals(xpp.getName())) {
						
						// Item fields that appear before the first <item> hit a null tmpPosting and
						// end parsing. Items already closed stay in the list.
						tmpPosting.setPid(xpp.nextText());
						
					} else if ("content".equals(xpp.getName())) {
						
						tmpPosting.setContent(xpp.nextText());
						
					} else if ("short_url".equals(xpp.getName())) {
						
						tmpPosting.setShortUrl(xpp.nextText());
						
					} else if ("stream_url".equals(xpp.getName())) {
						
						tmpPosting.setStreamUrl(xpp.nextText());
						
					} else if ("reg_date".equals(xpp.getName())) {
						
						tmpPosting.setRegDate(xpp.nextText());
						
					}else if ("item".equals(xpp.getName())) {
						
						// Each <item> starts a fresh posting, and the item fields that follow fill
						// it until </item> adds it to public_list.
						tmpPosting = new ResPosting();
						
					}else if ("acc_list".equals(xpp.getName())) {
						
						// Each <acc_list> starts a fresh list, which </acc_list> attaches to the
						// current posting; an item without <acc_list> gets no list set.
						accList = new ArrayList<Account>();
						
					}else if ("account".equals(xpp.getName())) {
						
						tmpAcc = new Account();
						
					}else if ("user_name".equals(xpp.getName())) {
						
						tmpAcc.setUserName(xpp.nextText());
						
					}else if ("sns_type".equals(xpp.getName())) {
						
						tmpAcc.setSnsType(xpp.nextText());
						
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					if ("account".equals(xpp.getName())) {
						accList.add(tmpAcc);
					}else if ("acc_list".equals(xpp.getName())) {
						tmpPosting.setAccList(accList);
					}else if ("item".equals(xpp.getName())) {
						public_list.add(tmpPosting);
					}
				}
				
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This also drops a result_code that was read successfully before the failure.
			returnValue.remove("result_code");
		}
		returnValue.put("public_list", public_list);
		return returnValue;
	}
}
