/*
 * Downloads an XML feed of banner ads and turns it into AdBannerData objects. getAllAds normalizes
 * the address and opens an HTTP connection. It hands analyzeXML the response stream, or null when
 * the request fails or the status is not 200. analyzeXML walks the ad elements under the root and
 * reads their title, description, image and url children through getNodeValue. A null result means
 * nothing was fetched; an empty list means a response was read but held no ad elements or could
 * not be parsed.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.star.data.AdBannerData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BannerAdsUtils {
	private static final String AD = "ad";
	private static final String IMAGE = "image";
	private static final String URL = "url";
	private static final String TITLE = "title";
	private static final String DESCCRIPTION = "description";

	public static List<AdBannerData> getAllAds(String baseUrl) {
		List<AdBannerData> list = null;
		// A null or empty baseUrl returns null without any network access.
		if (!TextUtils.isEmpty(baseUrl)) {
			baseUrl = baseUrl.toLowerCase(Locale.CHINESE);
			if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
				baseUrl = "http://" + baseUrl;
			}
			InputStream inStream = null;
			try {
				URL url = new URL(baseUrl);
				HttpURLConnection urlCon = (HttpURLConnection) url
						.openConnection();
				urlCon.setConnectTimeout(6000);// 设置超时的时间
				urlCon.setReadTimeout(6000);// 设置获取数据的时间
				// Any status other than 200 leaves inStream null, so analyzeXML returns null
				// instead of parsing the error response.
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
			// This runs after the catch blocks, so a failed connection still reaches analyzeXML,
			// with a null stream.
			list = analyzeXML(inStream);
		}
		return list;
	}

	public static List<AdBannerData> analyzeXML(InputStream inStream) {
		List<AdBannerData> list = null;
		if (inStream != null) {
			list = new ArrayList<AdBannerData>();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Reject DTDs so that external entities cannot be resolved
				try {
					factory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (ParserConfigurationException e) {
					// If the parser does not support that feature, leaving entity references
					// unexpanded is the fallback.
					factory.setExpandEntityReferences(false);
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(inStream);
				Element root = doc.getDocumentElement();
				if (root.getNodeType() == Node.ELEMENT_NODE) {
					NodeList childNodes = root.getChildNodes();
					int size = childNodes.getLength();
					for (int i = 0; i < size; i++) {
						Node child = childNodes.item(i);
						// Only direct element children named ad, in any letter case, become
						// entries; text nodes and other elements between them are skipped.
						if (child.getNodeType() == Node.ELEMENT_NODE
								&& child.getNodeName().equalsIgnoreCase(AD)) {
							NodeList itemInfoList = child.getChildNodes();
							int itemSize = itemInfoList.getLength();
							String title = null;
							String description = null;
							String image = null;
							String url = null;
							for (int j = 0; j < itemSize; j++) {
								Node itemInfo = itemInfoList.item(j);
								if (itemInfo.getNodeType() == Node.ELEMENT_NODE) {
									if (itemInfo.getNodeName().equalsIgnoreCase(
											TITLE)) {
										title = getNodeValue(itemInfo);
									} else if (itemInfo.getNodeName()
											.equalsIgnoreCase(DESCCRIPTION)) {
										description = getNodeValue(itemInfo);
									} else if (itemInfo.getNodeName()
											.equalsIgnoreCase(IMAGE)) {
										image = getNodeValue(itemInfo);
									} else if (itemInfo.getNodeName()
											.equalsIgnoreCase(URL)) {
										url = getNodeValue(itemInfo);
									}
								}
							}
							// Every ad element yields an entry even when some fields are absent: a
							// missing child leaves that field null, and a repeated child
							// overwrites the earlier value.
							AdBannerData adData = new AdBannerData(title,
									description, image, url);
							list.add(adData);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Concatenates the values of the node's direct children, then turns each whitespace character
	 * into a space and trims, so "\n  Sale\tnow\n" becomes "Sale now".
	 */
	private static String getNodeValue(Node node) {
		StringBuffer buffer = new StringBuffer();
		NodeList nodeList = node.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			buffer.append(nodeList.item(i).getNodeValue());
		}
		return buffer.toString().replaceAll("\\s", " ").trim();
	}
}
