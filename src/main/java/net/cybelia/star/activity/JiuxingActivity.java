/*
 * Runs a checklist-style personality-type test. Questions are parsed from an XML resource by
 * LoadDataTask and shown as one CheckBox per question, with the question's numeric type as the
 * box's tag. When the user searches, the checked boxes are tallied per type. The single
 * most-chosen type selects a local HTML result page; a tie shows an error dialog, and no checked
 * box shows a toast. The lesson and help buttons open fixed asset pages in BrowserActivity, and
 * reset unchecks every box.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 九型人格分析测验
 */
public class JiuxingActivity extends DiscoverBaseActivity implements View.OnClickListener {

	private static final String JIUXING_LESSON_URL = "file:///android_asset/jiuxing/jiuxing_lesson.html";
	private static final String JIUXING_HELP_URL = "file:///android_asset/jiuxing/jiuxing_help.html";
	/**
	 * The %s is filled with the winning type index from getMaxPosition, so index 4 opens
	 * jiuxing4.html.
	 */
	private static final String JIUXING_FORMAT_URL = "file:///android_asset/jiuxing/jiuxing%s.html";

	private View mProgress;
	private LinearLayout mGroupTest;
	private TextView mTextTitle, mTextEmpty;
	private ImageButton mBtnBack;
	private Button mBtnLesson, mBtnHelp, mBtnSearch, mBtnReset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiuxing);

		mProgress = findViewById(R.id.progress);

		mGroupTest = (LinearLayout) findViewById(R.id.groupTest);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);

		mBtnLesson = (Button) findViewById(R.id.btnLesson);
		mBtnHelp = (Button) findViewById(R.id.btnHelp);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnReset = (Button) findViewById(R.id.btnReset);

		mBtnBack.setOnClickListener(this);
		mBtnLesson.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnReset.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		// Questions appear only after LoadDataTask finishes; until then the group is empty and
		// hidden, so search finds no CheckBox children.
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	/*
	 * Listener
	 */
	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnLesson == v) {
			BrowserActivity.open(this, null, null, 0, null, JIUXING_LESSON_URL,
					true, false, true, true);
		} else if (mBtnHelp == v) {
			BrowserActivity.open(this, null, null, 0, null, JIUXING_HELP_URL,
					true, false, true, true);
		} else if (mBtnSearch == v) {
			search();
		} else if (mBtnReset == v) {
			reset();
		}
	}

	/**
	 * 获取选项结果
	 */
	private void search() {
		// Counts checked boxes and adds one to numbers[tag] for each, where the tag is the
		// question's data value set by LoadDataTask. A box whose tag is not all digits counts as
		// checked but adds to no type. For example, three checked boxes tagged 2, 2 and 5 give
		// numbers[2] = 2 and numbers[5] = 1.
		int childCount = mGroupTest.getChildCount();
		int[] numbers = new int[10];
		int checkCount = 0;
		View child;
		for (int i = 0; i < childCount; i++) {
			child = mGroupTest.getChildAt(i);
			if (child instanceof CheckBox) {
				CheckBox cbItem = (CheckBox) child;
				boolean isChecked = cbItem.isChecked();
				if (isChecked) {
					checkCount++;
					Object obj = cbItem.getTag();
					if (obj != null && !TextUtils.isEmpty(obj.toString())) {
						if (TextUtils.isDigitsOnly(obj.toString())) {
							int index = Integer.parseInt(obj.toString());
							numbers[index]++;
						}
					}
				}
			}
		}

		// checkCount, not the tallies, decides between the toast and the lookup, so boxes whose
		// tags added nothing still lead into getMaxPosition.
		if (checkCount > 0) {
			int position = getMaxPosition(numbers);
			if (position == -1) {
				showDialog(R.string.jiuxing_title, R.string.jiuxing_error);
			} else {
				BrowserActivity.open(this, null, null, 0, null,
						String.format(JIUXING_FORMAT_URL, position), true, true,
						true, true);
			}
		} else {
			toast(R.string.jiuxing_no_checked_error);
		}
	}

	/**
	 * Only CheckBox children are touched, so any other views in the group keep their state.
	 */
	private void reset() {
		int childCount = mGroupTest.getChildCount();
		View child;
		CheckBox cbItem;
		for (int i = 0; i < childCount; i++) {
			child = mGroupTest.getChildAt(i);
			if (child instanceof CheckBox) {
				cbItem = (CheckBox) child;
				boolean isChecked = cbItem.isChecked();
				if (isChecked) {
					cbItem.setChecked(false);
				}
			}
		}
	}

	/**
	 * Shared by both dialog buttons; either one just closes the dialog.
	 */
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private void showDialog(int title, int message) {
		showDialog(title, message, R.string.cancel, R.string.ok,
				mOnClickListener, mOnClickListener);
	}

	/**
	 * 获取最大值的位置，最大值不唯一时返回 -1
	 */
	private int getMaxPosition(int[] numbers) {
		// The first pass keeps the earliest index of the largest tally because the comparison is
		// strict. The second pass counts how many nonzero tallies equal that maximum. For
		// {0,2,1,2} the maximum 2 sits at index 1 but appears twice, so -1 is returned; for
		// {0,0,3,1} it returns 2. When every tally is zero the count stays 0 and index 0 is
		// returned.
		int position = 0;
		int max = numbers[0];
		for (int i = 1; i < numbers.length; i++) {
			int item = numbers[i];
			if (max < item) {
				max = item;
				position = i;
			}
		}

		int count = 0;
		for (int aNumbers : numbers) {
			if (aNumbers != 0 && max == aNumbers) {
				count++;
			}
		}

		return (count > 1) ? -1 : position;
	}

	/**
	 * One parsed test item: the text shown on its CheckBox and the type number that becomes the
	 * box's tag.
	 */
	private static final class Question {
		private String message;
		private int data;

		public Question(String message, int data) {
			this.message = message;
			this.data = data;
		}

		@Override
		public String toString() {
			return "Question [message=" + message + ", data=" + data + "]";
		}
	}

	/**
	 * Walks the pull parser to END_DOCUMENT and builds a Question from each start tag whose name
	 * ends with question.
	 */
	private ArrayList<Question> getAllQuestions(Context context) {
		ArrayList<Question> questions = null;
		Resources r = context.getResources();
		XmlResourceParser parser = r.getXml(R.xml.jiuxing_test);
		String elementName;

		try {
			// The list is created before parsing starts, so a parse or IO error returns the
			// questions read so far rather than null.
			questions = new ArrayList<Question>();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = parser.getName();
					if (elementName.endsWith("question")) {
						String message = parser.getAttributeValue(null,
								"message");
						// The message attribute is tried as a string resource name; if no such
						// resource exists, the attribute text itself is shown.
						int resId = r.getIdentifier(message, "string",
								context.getPackageName());
						if (resId != 0) {
							message = r.getString(resId);
						}
						String s = parser.getAttributeValue(null, "data");
						// data falls back to 0 when the attribute is missing or not all digits.
						int data = 0;
						if (!TextUtils.isEmpty(s)) {
							if (TextUtils.isDigitsOnly(s)) {
								data = Integer.parseInt(s);
							}
						}
						Question question = new Question(message, data);
						questions.add(question);
					}
				}
				parser.next();
				eventType = parser.getEventType();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the parser on the normal path and after either caught
			// exception.
			parser.close();
		}
		return questions;
	}

	/**
	 * 加载测验题目
	 */
	private class LoadDataTask extends AbstractAsyncTask<Void, List<Question>> {

		/**
		 * Shows the spinner and hides both the list and the empty text while the questions load.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mGroupTest.setVisibility(View.GONE);
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			return getAllQuestions(getBaseContext());
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			super.onPostExecute(result);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// A null or empty list shows the no-data text instead of the test group.
			boolean hasResult = (!NormalUtils.isEmpty(result));

			if (hasResult) {
				for (Question question : result) {
					if (question != null) {
						// Each question becomes a CheckBox whose tag is the Integer data value,
						// which search later turns back into an array index.
						CheckBox cbItem = (CheckBox) mLayoutInflater.inflate(R.layout.jiuxing_item, mGroupTest, false);
						cbItem.setText(question.message);
						cbItem.setTag(question.data);
						mGroupTest.addView(cbItem);
					}
				}
				mTextEmpty.setVisibility(View.GONE);
				mGroupTest.setVisibility(View.VISIBLE);
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupTest.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

}
