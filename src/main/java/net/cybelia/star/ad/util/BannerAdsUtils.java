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

    private static final String AD = "ad";

    private static final String TITLE = "title";

    private static final String DESCCRIPTION = "description";

    private static final String IMAGE = "image";

    private static final String URL = "url";

    public static ArrayList<AdBannerData> getAllAds(String urlPath) {
        ArrayList<AdBannerData> list = null;
        if (!TextUtils.isEmpty(urlPath)) {
            String s = urlPath.toLowerCase(Locale.CHINESE);
            if (!s.startsWith("http://") && !s.startsWith("https://")) {
                s = "http://" + s;
            }
            InputStream inputStream = null;
            try {
                URL url = new URL(s);
                HttpURLConnection urlCon = (HttpURLConnection) url
                        .openConnection();
                urlCon.setConnectTimeout(6000);
                urlCon.setReadTimeout(6000);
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
        ArrayList<AdBannerData> AllAdBanners = null;

        if (null != inputStream) {
            AllAdBanners = new ArrayList<AdBannerData>();
            String title = null;
            String description = null;
            String image = null;
            String url = null;
            NodeList channel_item;
            NodeList iteminfo;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // do not expand entity references from untrusted XML
            factory.setExpandEntityReferences(false);
            try {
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
                if (root.getNodeType() == Node.ELEMENT_NODE) {
                    channel_item = root.getChildNodes();
                    int length_channel_item = channel_item.getLength();
                    for (int j = 0; j < length_channel_item; j++) {
                        Node item_i = channel_item.item(j);
                        if (item_i.getNodeType() == Node.ELEMENT_NODE
                                && item_i.getNodeName().equalsIgnoreCase(AD)) {
                            iteminfo = item_i.getChildNodes();
                            int iteminfo_size = iteminfo.getLength();
                            title = null;
                            description = null;
                            image = null;
                            url = null;
                            for (int k = 0; k < iteminfo_size; k++) {
                                Node item_i_k = iteminfo.item(k);
                                if (item_i_k.getNodeType() == Node.ELEMENT_NODE) {
                                    if (item_i_k.getNodeName().equalsIgnoreCase(
                                            TITLE)) {
                                        title = getNodeValue(item_i_k);
                                    } else if (item_i_k.getNodeName()
                                            .equalsIgnoreCase(
                                                    DESCCRIPTION)) {
                                        description = getNodeValue(item_i_k);
                                    } else if (item_i_k.getNodeName()
                                            .equalsIgnoreCase(
                                                    IMAGE)) {
                                        image = getNodeValue(item_i_k);
                                    } else if (item_i_k.getNodeName()
                                            .equalsIgnoreCase(
                                                    URL)) {
                                        url = getNodeValue(item_i_k);
                                    }
                                }
                            }
                            AdBannerData adData = new AdBannerData(image, title,
                                    description, url);
                            AllAdBanners.add(adData);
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
        return AllAdBanners;
    }

    private static String getNodeValue(Node rootNode) {
        String nodeValue = "";
        StringBuffer stringBuffer = new StringBuffer();
        NodeList node = rootNode.getChildNodes();
        int size = node.getLength();
        for (int i = 0; i < size; i++) {
            stringBuffer.append(node.item(i).getNodeValue());
        }
        nodeValue = stringBuffer.toString();
        nodeValue = nodeValue.replaceAll("\\s", " ").trim();
        return nodeValue;
    }
}
