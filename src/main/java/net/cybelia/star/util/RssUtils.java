/*
 * Fetches an RSS-style XML feed over HTTP or reads it from a stream, and turns it into RssData
 * objects. The URL overload opens the connection and passes its stream, or null, to the stream
 * overload. That overload parses with DOM and walks three levels: each element child of the root
 * becomes one RssData, its title, image and item children fill that object, and the element
 * children of image and item become name-to-text maps. Errors are printed and swallowed, so
 * callers get null or a partly filled list instead of an exception.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.star.data.RssData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RssUtils {

	/**
	 * These element names are matched against a channel's children with equalsIgnoreCase, so TITLE
	 * or Item also match.
	 */
	public static final String CHANNEL_TITLE = "title";
	public static final String CHANNEL_IMAGE = "image";
	public static final String CHANNEL_ITEM = "item";

	/**
	 * Returns null for a null or empty path, and also when no stream could be opened, because the
	 * stream overload returns null for a null stream.
	 */
	public static List<RssData> analyzeXML(String path) {
		List<RssData> rssInfoList = null;
		if (!TextUtils.isEmpty(path)) {
			String lowerPath = path.toLowerCase();
			if (!lowerPath.startsWith("http://")
					&& !lowerPath.startsWith("https://")) {
				path = "http://" + path;
			}

			InputStream is = null;
			try {
				URL url = new URL(path);
				HttpURLConnection urlCon = (HttpURLConnection) url
						.openConnection();
				urlCon.setConnectTimeout(6000);
				urlCon.setReadTimeout(6000);
				// Any status other than 200, redirects included, leaves is null. The caught
				// connection errors below also leave it null, and parsing still goes ahead with
				// that null.
				if (urlCon.getResponseCode() == 200) {
					// 取得内容流
					is = urlCon.getInputStream();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			rssInfoList = analyzeXML(is);
		}

		return rssInfoList;
	}

	public static List<RssData> analyzeXML(InputStream is) {
		List<RssData> rssInfoList = null;
		// 获取XML文档
		try {
			if (is != null) {
				// The list is created before parsing starts, so a parse failure returns an empty
				// or partial list, not null. Null means there was no stream at all.
				rssInfoList = new ArrayList<RssData>();
				DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				// 禁止加载外部实体，解析器不支持时保持默认
				try {
					// Both features sit in one try block. If the first is rejected, the second is
					// never attempted and the factory keeps its default settings.
					domfac.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					domfac.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();

				Document doc = dombuilder.parse(is);
				Element root = doc.getDocumentElement();

				if (root != null) {
					// rss > channel
					NodeList channelList = root.getChildNodes();
					if (channelList != null) {
						int length_channel = channelList.getLength();

						RssData rssChannelInfo = null;
						List<RssData.RssItemData> rssItemInfoList = null;
						// Every element child of the root starts a new RssData, whatever its name.
						// Text and comment nodes between the elements are skipped.
						for (int i = 0; i < length_channel; i++) {
							Node channel = channelList.item(i);
							if (channel.getNodeType() == Node.ELEMENT_NODE) {
								rssChannelInfo = new RssData();
								rssItemInfoList = new ArrayList<RssData.RssItemData>();
								rssChannelInfo.rssItems = rssItemInfoList;
								rssInfoList.add(rssChannelInfo);

								// channel > title / image / item
								NodeList channelItemList = channel
										.getChildNodes();
								int length_channel_item = channelItemList
										.getLength();

								for (int j = 0; j < length_channel_item; j++) {
									Node channelItem = channelItemList.item(j);
									if (channelItem.getNodeType() == Node.ELEMENT_NODE) {
										if (channelItem.getNodeName()
												.equalsIgnoreCase(CHANNEL_TITLE)) {
											rssChannelInfo.title = RssUtils
													.getNodeValue(channelItem);
										} else if (channelItem.getNodeName()
												.equalsIgnoreCase(CHANNEL_IMAGE)) {
											NodeList imageInfoList = channelItem
													.getChildNodes();
											int length_image = imageInfoList
													.getLength();

											HashMap<String, String> imageMap = new HashMap<String, String>();
											for (int k = 0; k < length_image; k++) {
												Node image = imageInfoList
														.item(k);
												if (image.getNodeType() == Node.ELEMENT_NODE) {
													// Keys are the raw child element names, so a
													// repeated name overwrites the earlier value and
													// only the last one is kept. The item loop below
													// works the same way.
													imageMap.put(
															image.getNodeName(),
															RssUtils.getNodeValue(image));
												}
											}
											rssChannelInfo.image = new RssData.Image(
													imageMap);
										} else if (channelItem.getNodeName()
												.equalsIgnoreCase(CHANNEL_ITEM)) {
											NodeList itemInfoList = channelItem
													.getChildNodes();
											int length_item = itemInfoList
													.getLength();

											HashMap<String, String> itemMap = new HashMap<String, String>();
											for (int k = 0; k < length_item; k++) {
												Node item = itemInfoList
														.item(k);
												if (item.getNodeType() == Node.ELEMENT_NODE) {
													itemMap.put(
															item.getNodeName(),
															RssUtils.getNodeValue(item));
												}
											}

											// Items are appended in document order to the list
											// already attached to the current RssData.
											RssData.RssItemData rssItemInfo = new RssData.RssItemData(
													itemMap);
											rssItemInfoList.add(rssItemInfo);
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rssInfoList;
	}

	/**
	 * Concatenates the values of all direct children of the node. For a title that holds one text
	 * node, the result is just that text.
	 */
	private static String getNodeValue(Node node) {
		StringBuffer nodeValueBuffer = new StringBuffer();
		NodeList nodeList = node.getChildNodes();
		int len = nodeList.getLength();

		for (int index = 0; index < len; index++) {
			Node tempNode = nodeList.item(index);
			nodeValueBuffer.append(tempNode.getNodeValue());
		}

		String tempString = nodeValueBuffer.toString();
		// 去除回车、换行符、制表符
		tempString = tempString.replaceAll("\\s", " ");
		tempString = tempString.trim();
		return tempString;
	}
}
