/*
 * Holds a dream explanation response whose DreamResult carries a title, a description and a
 * paragraph list. translate forwards to the result when present and rewrites its strings in place,
 * leaving reason and error_code as received.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.util.Arrays;

import net.cybelia.star.util.TranslateUtils;

/**
 * Response holder of one dream explanation (reason, result, error_code), translatable in place.
 * Same shape as {@link DreamList}, with a single result.
 */
public class DreamDetail implements ITranslate {
	private String reason;
	private DreamResult result;
	private int error_code;

	public DreamDetail() {
	}

	public DreamResult getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "DreamDetail [reason=" + reason + ", result=" + result + ", error_code=" + error_code + "]";
	}

	@Override
	public void translate(Context context) {
		// A null result leaves nothing to translate and is not an error.
		if(result != null) result.translate(context);
	}

	public static final class DreamResult implements ITranslate {
		private String id;
		private String title;
		private String des;
		private String[] list;

		public DreamResult() {
		}

		public String getTitle() {
			return title;
		}

		/**
		 * @return the explanation paragraphs
		 */
		public String[] getList() {
			// Returns the array itself, so changes made by translate are visible through it.
			return list;
		}

		@Override
		public String toString() {
			return "DreamResult [id=" + id + ", title=" + title + ", des=" + des + ", list=" + Arrays.toString(list) + "]";
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			des = TranslateUtils.translate(context, des);
			if(list != null) {
				for(int i = 0; i < list.length; i++) {
					// Each element is replaced within the same array, keeping its length and
					// order.
					list[i] = TranslateUtils.translate(context, list[i]);
				}
			}
		}
	}
}
