/*
 * Builds lists of app entries from two XML sources. getMyApps walks a bundled XML resource whose
 * entries carry attributes and builds MyAppData from them. getAdApps fetches a remote document
 * over HTTP and passes the stream to analyzeXML, which reads entries made of child elements into
 * AdAppData, using getNodeValue for their text. Parse and network failures are printed and
 * swallowed, so callers can tell the outcomes apart only by a null, empty or partial list.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.star.R;
import net.cybelia.star.data.AdAppData;
import net.cybelia.star.data.MyAppData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class AppsAdsUtils {

	private static final String DESC = "desc";
	private static final String APP = "app";
	private static final String URL = "url";
	private static final String NAME = "name";
	private static final String ICON = "icon";

	public static final String RES_TYPE_DRAWABLE = "drawable";
	public static final String RES_TYPE_STRING = "string";

	public static ArrayList<MyAppData> getMyApps(Context context) {
		ArrayList<MyAppData> allMyApps = null;
		Resources res = context.getResources();
		XmlResourceParser xmlParser = res.getXml(R.xml.my_apps);
		try {

			// The list exists before the loop, so a parse error mid-document returns the entries
			// read so far rather than null.
			allMyApps = new ArrayList<MyAppData>();
			while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
					String tagName = xmlParser.getName();

					// endsWith matches any tag whose name ends in app, not only a tag named
					// exactly app.
					if (tagName.endsWith(APP)) {
						String name = xmlParser.getAttributeValue(null, NAME);
						// name and desc may be resource names: when getIdentifier finds a string
						// resource, its value replaces the text; when it returns 0, the attribute
						// is used literally.
						int resName = res.getIdentifier(name, RES_TYPE_STRING, context.getPackageName());
						if (resName != 0) {
							name = res.getString(resName);
						}
						String desc = xmlParser.getAttributeValue(null, DESC);
						int resDesc = res.getIdentifier(desc, RES_TYPE_STRING, context.getPackageName());
						if (resDesc != 0) {
							desc = res.getString(resDesc);
						}
						String icon = xmlParser.getAttributeValue(null, ICON);
						// icon is only resolved to a drawable id, which stays 0 when no drawable
						// of that name exists.
						int resIcon = context.getResources().getIdentifier(icon, RES_TYPE_DRAWABLE,
								context.getPackageName());

						String url = xmlParser.getAttributeValue(null, URL);

						MyAppData myApp = new MyAppData(name, desc, resIcon, url);
						allMyApps.add(myApp);
					}

				}
				// next() must run for every event, not only start tags, or the loop would never
				// reach END_DOCUMENT.
				xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the resource parser is always closed.
			xmlParser.close();
		}

		return allMyApps;
	}

	public static ArrayList<AdAppData> getAdApps(String uri) {
		ArrayList<AdAppData> allAdApps = null;
		InputStream inStream = null;
		if (TextUtils.isEmpty(uri)) {
			return null;
		}

		uri = uri.toLowerCase(Locale.CHINESE);
		if (!uri.startsWith("http://")) {
			uri = "http://" + uri;
		}

		try {
			URL url = new URL(uri);
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			// Connecting and reading each wait at most 6000 ms.
			urlCon.setConnectTimeout(6 * 1000);
			urlCon.setReadTimeout(6 * 1000);
			// Any status other than 200 leaves inStream null, and analyzeXML then returns null,
			// just as after a network exception.
			if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = urlCon.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		allAdApps = analyzeXML(inStream);

		return allAdApps;
	}

	/**
	 * 解析应用列表XML
	 * 
	 * @param src
	 *            XML输入流
	 * @return 解析出的应用列表，输入流为空时返回null
	 */
	public static ArrayList<AdAppData> analyzeXML(InputStream src) {
		ArrayList<AdAppData> allAdApps = null;
		try {
			if (src != null) {
				// Created before parsing, so a stream that fails to parse yields an empty list,
				// while a null stream yields null.
				allAdApps = new ArrayList<AdAppData>();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Reject DTDs so that external entities cannot be resolved
				try {
					factory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (ParserConfigurationException e) {
					// For parsers that do not recognise the feature, entity references are left
					// unexpanded instead.
					factory.setExpandEntityReferences(false);
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(src);
				Element channel = doc.getDocumentElement();

				if (channel.getNodeType() == Node.ELEMENT_NODE) {

					NodeList channelChildNodeList = channel.getChildNodes();
					int childCount = channelChildNodeList.getLength();
					// Only direct children of the root element named app, ignoring case, become
					// entries; for example <apps><app><name>X</name></app></apps> gives one
					// AdAppData with name X and the other three fields null.
					for (int j = 0; j < childCount; j++) {
						Node child = channelChildNodeList.item(j);
						if (child.getNodeType() == Node.ELEMENT_NODE) {

							if (child.getNodeName().equalsIgnoreCase(APP)) {

								NodeList itemChildList = child.getChildNodes();
								int itemSize = itemChildList.getLength();
								String name = null, desc = null, icon = null, url = null;
								for (int t = 0; t < itemSize; t++) {
									Node item = itemChildList.item(t);
									if (item.getNodeType() == Node.ELEMENT_NODE) {

										if (item.getNodeName().equalsIgnoreCase(NAME)) {
											name = getNodeValue(item);
										} else if (item.getNodeName().equalsIgnoreCase(DESC)) {
											desc = getNodeValue(item);
										} else if (item.getNodeName().equalsIgnoreCase(ICON)) {
											icon = getNodeValue(item);
										} else if (item.getNodeName().equalsIgnoreCase(URL)) {
											url = getNodeValue(item);
										}
									}
								}

								// An app element missing some children still adds an entry with
								// those fields null; a repeated child overwrites the earlier
								// value.
								AdAppData adApp = new AdAppData(name, desc, icon, url);
								allAdApps.add(adApp);
							} // END_IF: 解析Item
						}
					} // END_FOR: 解析channel

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return allAdApps;

	}

	private static String getNodeValue(Node node) {
		StringBuffer buffer = new StringBuffer();
		NodeList child = node.getChildNodes();
		final int len = child.getLength();
		for (int i = 0; i < len; ++i) {
			// Joins the values of all child nodes, so text split across several text or CDATA
			// nodes becomes one string.
			buffer.append(child.item(i).getNodeValue());
		}
		// Each whitespace character becomes one space, but runs are not collapsed, and then the
		// ends are trimmed: "\n  Foo\tBar\n" becomes "Foo Bar".
		return buffer.toString().replaceAll("\\s", " ").trim();
	}

}
