/*
 * Turns banner ad XML into AdBannerData lists. The expected shape is a root element whose direct
 * children named ad (matched ignoring case) each hold title, description, image and url elements.
 * analyzeXML walks that shape, and getNodeValue flattens each field's text. getAllAds fetches a
 * URL directly and feeds the response stream to analyzeXML, while BannerAdsManager passes cached
 * or asset streams to it.
 */
package net.cybelia.star.ad.util;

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

import net.cybelia.star.ad.data.AdBannerData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BannerAdsUtils {

    /**
     * The tag names below are compared with equalsIgnoreCase, so <AD> or <Title> also match.
     */
    private static final String AD = "ad";

    private static final String TITLE = "title";

    private static final String DESCCRIPTION = "description";

    private static final String IMAGE = "image";

    private static final String URL = "url";

    public static ArrayList<AdBannerData> getAllAds(String urlPath) {
        ArrayList<AdBannerData> list = null;
        if (!TextUtils.isEmpty(urlPath)) {
            String address = urlPath.toLowerCase(Locale.CHINESE);
            if (!address.startsWith("http://") && !address.startsWith("https://")) {
                address = "http://" + address;
            }
            InputStream inputStream = null;
            try {
                URL url = new URL(address);
                HttpURLConnection urlCon = (HttpURLConnection) url
                        .openConnection();
                // Connecting and each read time out after 6000 ms, so an unreachable host fails
                // instead of blocking indefinitely.
                urlCon.setConnectTimeout(6000);
                urlCon.setReadTimeout(6000);
                // Any status other than 200, or any exception above, leaves the stream null, and
                // analyzeXML then returns null.
                if (urlCon.getResponseCode() == 200) {
                    inputStream = urlCon.getInputStream();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            list = analyzeXML(inputStream);
        }
        return list;
    }

    /**
     * 解析XML
     *
     * @param inputStream
     */
    public static ArrayList<AdBannerData> analyzeXML(InputStream inputStream) {
        // Null is returned only for a null stream. Once a stream is given the list exists, so a
        // parse failure yields an empty list, which BannerAdsManager treats as a miss.
        ArrayList<AdBannerData> allAdBanners = null;

        if (null != inputStream) {
            allAdBanners = new ArrayList<AdBannerData>();
            String title = null;
            String description = null;
            String image = null;
            String url = null;
            NodeList rootChildren;
            NodeList adFields;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // do not expand entity references from untrusted XML
            factory.setExpandEntityReferences(false);
            try {
                // Rejects any document that has a DOCTYPE declaration. A parser that doesn't
                // recognise the feature throws; the error is logged, and parsing goes on with only
                // entity expansion turned off.
                factory.setFeature(
                        "http://apache.org/xml/features/disallow-doctype-decl",
                        true);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            DocumentBuilder docBuilder = null;
            try {
                docBuilder = factory.newDocumentBuilder();
                Document doc = docBuilder.parse(inputStream);
                Element root = doc.getDocumentElement();// 获得根节点
                // Only the root's direct children are scanned; an ad element nested deeper is
                // ignored.
                if (root.getNodeType() == Node.ELEMENT_NODE) {
                    rootChildren = root.getChildNodes();
                    int childCount = rootChildren.getLength();
                    for (int j = 0; j < childCount; j++) {
                        Node adNode = rootChildren.item(j);
                        if (adNode.getNodeType() == Node.ELEMENT_NODE
                                && adNode.getNodeName().equalsIgnoreCase(AD)) {
                            adFields = adNode.getChildNodes();
                            int fieldCount = adFields.getLength();
                            // Cleared for each ad so one ad's fields never carry into the next. A
                            // missing field stays null, and a repeated field keeps its last value.
                            title = null;
                            description = null;
                            image = null;
                            url = null;
                            for (int k = 0; k < fieldCount; k++) {
                                Node field = adFields.item(k);
                                if (field.getNodeType() == Node.ELEMENT_NODE) {
                                    if (field.getNodeName().equalsIgnoreCase(
                                            TITLE)) {
                                        title = getNodeValue(field);
                                    } else if (field.getNodeName()
                                            .equalsIgnoreCase(
                                                    DESCCRIPTION)) {
                                        description = getNodeValue(field);
                                    } else if (field.getNodeName()
                                            .equalsIgnoreCase(
                                                    IMAGE)) {
                                        image = getNodeValue(field);
                                    } else if (field.getNodeName()
                                            .equalsIgnoreCase(
                                                    URL)) {
                                        url = getNodeValue(field);
                                    }
                                }
                            }
                            // The arguments follow the constructor's order (image, name, desc,
                            // url), with the title as the name. An ad element with no known fields
                            // still adds an entry of nulls.
                            AdBannerData adData = new AdBannerData(image, title,
                                    description, url);
                            allAdBanners.add(adData);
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
        return allAdBanners;
    }

    /**
     * Joins the values of the node's direct children, so text split across several text or CDATA
     * nodes comes back as one string.
     */
    private static String getNodeValue(Node rootNode) {
        String nodeValue = "";
        StringBuffer stringBuffer = new StringBuffer();
        NodeList node = rootNode.getChildNodes();
        int size = node.getLength();
        for (int i = 0; i < size; i++) {
            stringBuffer.append(node.item(i).getNodeValue());
        }
        nodeValue = stringBuffer.toString();
        // Each whitespace character becomes one space and the ends are trimmed, but inner runs
        // stay: "\n Big\n  sale \t" gives "Big   sale".
        nodeValue = nodeValue.replaceAll("\\s", " ").trim();
        return nodeValue;
    }
}
