/*
 * Pairs one page of ArticleData with the category total, and translates every article on the page
 * in place.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of articles together with the total number of articles in their category (-1 when
 * unknown).
 */
public class ArticleList implements Serializable, ITranslate {

	private static final long serialVersionUID = 1L;

	private ArrayList<ArticleData> mList;
	/**
	 * The category total as given to the constructor, not the length of mList.
	 */
	private int mCount;

	public ArticleList(ArrayList<ArticleData> list, int count) {
		mList = list;
		mCount = count;
	}

	/**
	 * @return the number of articles on this page, 0 when there is no list
	 */
	public int size() {
		return mList != null ? mList.size() : 0;
	}

	/**
	 * @return the total number of articles in the category
	 */
	public int getCount() {
		return mCount;
	}

	public List<ArticleData> getList() {
		// Returns the stored list itself, not a copy, and it may be null.
		return mList;
	}

	@Override
	public void translate(Context context) {
		if (mList != null) {
			for (ArticleData data : mList) {
				// Null entries in the page are skipped rather than failing the whole translation.
				if (data != null) {
					data.translate(context);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "ArticleList [count=" + mCount + ", list=" + mList + "]";
	}
}
