/*
 * Scrapes article lists and single articles from HTML blog pages with htmlparser. getArticleList
 * builds a page URL from the category and page number and reads every link inside the first
 * articleList div. It then rescans the same page for the total count shown in parentheses.
 * getArticleInfo loads an article's own URL and pulls out its title, publish time and body HTML in
 * three passes. Each pass after the first calls reset first, so that extraction starts again from
 * the top of the page.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import java.util.ArrayList;

import net.cybelia.star.data.ArticleData;
import net.cybelia.star.data.ArticleList;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.HasChildFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class SinaBlogUtils {

	public static final String ENCODE_UTF8 = "UTF-8";
	/**
	 * The two %s slots take categoryId and then page, in that order.
	 */
	private static final String BASE_URL = "http://blog.example/s/articlelist_1000000000_%s_%s.html";

	public static ArticleList getArticleList(int categoryId, int page) {
		String url = String.format(BASE_URL, categoryId, page);

		ArrayList<ArticleData> articleDatas = null;
		// The count stays -1 when the count label is missing or malformed. articleDatas stays null
		// when no articleList div exists, so callers must tell null apart from an empty list.
		int articleAllCount = -1;
		try {
			Parser parser = new Parser(url);
			parser.setEncoding(ENCODE_UTF8);
			NodeFilter rootFilter = new AndFilter(
					new TagNameFilter("div"),
					new HasAttributeFilter("class", "articleList"));
			NodeList bodyNodeList = parser.extractAllNodesThatMatch(rootFilter);

			if (bodyNodeList != null && bodyNodeList.size() > 0) {
				articleDatas = new ArrayList<ArticleData>();
				NodeList links = new NodeList();
				Node node = bodyNodeList.elementAt(0);
				NodeFilter filter = new TagNameFilter("a");

				node.collectInto(links, filter);
				// Each link gives one ArticleData. Its visible text becomes the name, and its URI
				// is the href of the first a element carrying href within it, which for a plain
				// link is the link itself.
				for (int i = 0; i < links.size(); i++) {
					node = links.elementAt(i);

					String name = node.toPlainTextString();
					String uri = SinaBlogUtils.getAttribute(node, "a", "href");

					ArticleData articleData = new ArticleData(name, uri, categoryId);
					articleDatas.add(articleData);
				}
			}

			parser.reset();
			NodeFilter features[] = new NodeFilter[3];
			features[0] = new TagNameFilter("span");
			features[1] = new HasAttributeFilter("class", "title");
			features[2] = new HasChildFilter(new TagNameFilter("em"));
			NodeFilter filter = new AndFilter(features);
			bodyNodeList = parser.extractAllNodesThatMatch(filter);
			if (bodyNodeList != null && bodyNodeList.size() > 0) {
				Node titleNode = bodyNodeList.elementAt(0);
				String countLable = titleNode.toPlainTextString();
				if (countLable != null) {
					// The count is the text between the first ( and the first ) in the label. A
					// label ending in (37) yields 37, while an empty or non-numeric value inside
					// leaves -1.
					int left = countLable.indexOf("(");
					int right = countLable.indexOf(")");
					if (left != -1 && right != -1 && right > left) {
						String countString = countLable.substring(left + 1,
								right);
						if (!TextUtils.isEmpty(countString)
								&& TextUtils.isDigitsOnly(countString)) {
							articleAllCount = Integer.parseInt(countString);
						}
					}
				}
			}

		} catch (ParserException e) {
			// On a parse error, the list gathered so far (possibly null) is still returned,
			// together with whatever count was found.
			e.printStackTrace();
		}

		return new ArticleList(articleDatas, articleAllCount);
	}

	public static ArticleData.ArticleInfo getArticleInfo(
			ArticleData mArticleData) {

		return getArticleInfoFromHtml(mArticleData);
	}

	private static ArticleData.ArticleInfo getArticleInfoFromHtml(
			ArticleData mArticleData) {
		ArticleData.ArticleInfo articleInfo = null;
		if (mArticleData != null) {
			try {
				Parser myParser = new Parser(mArticleData.url);
				myParser.setEncoding(ENCODE_UTF8);
				NodeFilter rootFilter = new AndFilter(new TagNameFilter("h1"),
						new HasAttributeFilter("class", "h1_tit"));
				NodeList titleNodeList = myParser
						.extractAllNodesThatMatch(rootFilter);
				// The title from the list entry is used as a fallback when the article page has no
				// h1_tit heading.
				String title = mArticleData.title;
				if (titleNodeList != null && titleNodeList.size() > 0) {
					Node titleNode = titleNodeList.elementAt(0);
					title = titleNode.toPlainTextString();
				}

				myParser.reset();
				rootFilter = new AndFilter(new TagNameFilter("span"),
						new HasAttributeFilter("id", "pub_time"));
				titleNodeList = myParser.extractAllNodesThatMatch(rootFilter);
				// The publish time defaults to an empty string, not null, when no pub_time span is
				// found.
				String time = "";
				if (titleNodeList != null && titleNodeList.size() > 0) {
					Node titleNode = titleNodeList.elementAt(0);
					time = titleNode.toPlainTextString();
				}

				myParser.reset();
				rootFilter = new AndFilter(new TagNameFilter("div"),
						new HasAttributeFilter("class", "BNE_cont"));
				NodeList bodyNodeList = myParser
						.extractAllNodesThatMatch(rootFilter);
				// Without the body div the result is null, even if a title and time were found. A
				// null input or a parse error also gives null.
				if (bodyNodeList != null && bodyNodeList.size() > 0) {
					Node article = bodyNodeList.elementAt(0);

					String articleText = article.toHtml();
					articleInfo = new ArticleData.ArticleInfo(title, articleText,
							mArticleData.url, time);
				}
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		return articleInfo;
	}

	/**
	 * Returns the named attribute of the first tag in the node's subtree that has the given tag
	 * name and carries that attribute. Returns null if no such tag exists.
	 */
	private static String getAttribute(Node node, String tag,
			String attributeName) {
		String value = null;
		NodeList records = new NodeList();
		NodeFilter filter = new AndFilter(new TagNameFilter(tag),
				new HasAttributeFilter(attributeName));
		node.collectInto(records, filter);
		if (records != null && records.size() > 0) {
			Tag indexNode = (Tag) (records.elementAt(0));
			value = indexNode.getAttribute(attributeName);
		}
		return value;
	}

}
