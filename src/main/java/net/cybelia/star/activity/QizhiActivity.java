/*
 * Runs a questionnaire. LoadDataTask reads the question list from an XML resource, and
 * onPostExecute turns each question into an inflated row with a radio group inside mGroupTest.
 * Each row carries a ViewHolder as its tag, and its title view carries the question's category
 * number; search and reset read both back. Search converts each chosen answer into a score, sums
 * the scores per category into a five-slot array and passes it to QizhiResultActivity. If a
 * question is unanswered, it scrolls to the first one instead. The lesson and help buttons open
 * bundled HTML asset pages in BrowserActivity.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParserException;

public class QizhiActivity extends DiscoverBaseActivity implements View.OnClickListener {

	/** Qizhi_HELP_URL **/
	private static final String QIZHI_HELP_URL = "file:///android_asset/qizhi/qizhi_help.html";

	/** Qizhi_LESSON_URL **/
	private static final String QIZHI_LESSON_URL = "file:///android_asset/qizhi/qizhi_lesson.html";

	/** Progress **/
	private View mProgress;
	/** ScrollQuestions **/
	private ScrollView mScrollQuestions;
	/** GroupTest **/
	private LinearLayout mGroupTest;
	/** TextTitle **/
	private TextView mTextTitle;
	/** BtnBack **/
	private ImageButton mBtnBack;
	/** TextEmpty **/
	private TextView mTextEmpty;
	/** BtnLesson **/
	private Button mBtnLesson;
	/** BtnHelp **/
	private Button mBtnHelp;
	/** BtnSearch **/
	private Button mBtnSearch;
	/** BtnReset **/
	private Button mBtnReset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qizhi);

		mProgress = findViewById(R.id.progress);
		mScrollQuestions = (ScrollView) findViewById(R.id.scrollQuestions);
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

		// Rows appear only after LoadDataTask's onPostExecute has run.
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * loadData
	 **/
	private void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnLesson == v) {
			BrowserActivity.open(this, null, null, 0, null, QIZHI_LESSON_URL, true, false, true, true);
		} else if (mBtnHelp == v) {
			BrowserActivity.open(this, null, null, 0, null, QIZHI_HELP_URL, true, false, true, true);
		} else if (mBtnSearch == v) {
			search();
		} else if (mBtnReset == v) {
			reset();
		}
	}

	/**
	 * search
	 **/
	private void search() {
		// Walks the rows in order, scores each selected answer into its category slot, and stops
		// at the first row with no selection.
		int childCount = mGroupTest.getChildCount();
		boolean isAllChecked = true;
		// Indexed by the category stored in each title tag, so a category must be 0 to 4. Slot 0
		// also collects questions whose data attribute was missing or non-numeric, because
		// getAllQuestions stores 0 for them.
		int[] allData = new int[5];
		// The 1-based position of the current question. It is incremented only after an answered
		// row, so after the break it points at the first unanswered one. For example, if rows 1
		// and 2 are answered and row 3 is blank, it ends at 3.
		int noCheckIndex = 1;
		Object tag = null;
		ViewHolder viewHolder = null;
		for (int i = 0; i < childCount; i++) {
			tag = mGroupTest.getChildAt(i).getTag();
			if (tag instanceof ViewHolder) {
				viewHolder = (ViewHolder) tag;
				int checkedId = viewHolder.radioGroupQuestion.getCheckedRadioButtonId();
				if (checkedId != -1) {
					int value = 0;
					// The first to fifth answers score +2, +1, 0, -1 and -2. For example, two
					// first answers and one fourth answer in category 3 give allData[3] = 2 + 2 -
					// 1 = 3.
					if (checkedId == R.id.radioAnswer1) {
						value = 2;
					} else if (checkedId == R.id.radioAnswer2) {
						value = 1;
					} else if (checkedId == R.id.radioAnswer3) {
						value = 0;
					} else if (checkedId == R.id.radioAnswer4) {
						value = -1;
					} else if (checkedId == R.id.radioAnswer5) {
						value = -2;
					}
					// 获取该题分类
					tag = viewHolder.textTitle.getTag();
					// The tag is the Integer set in onPostExecute; its text is checked for digits
					// before parsing, so a missing tag adds nothing to any slot.
					if (tag != null && !TextUtils.isEmpty(tag.toString()) && TextUtils.isDigitsOnly(tag.toString())) {
						int category = Integer.parseInt(tag.toString());
						allData[category] += value;
					}
				} else {
					// 该题未选
					isAllChecked = false;
					// Stops at the first blank question so that noCheckIndex names it and no
					// result screen is opened.
					break;
				}
				noCheckIndex++;
			}
		}
		if (isAllChecked) {
			QizhiResultActivity.open(this, allData);
		} else {
			// Converts the 1-based position back into a child index; this lines up with the
			// question when question rows are the only children of mGroupTest.
			View view = mGroupTest.getChildAt(noCheckIndex - 1);
			if (view != null) {
				mScrollQuestions.smoothScrollTo(0, view.getTop());
			}
			// The message format receives the 1-based number of the unanswered question.
			toast(getString(R.string.qizhi_no_checked_error, String.valueOf(noCheckIndex)));
		}
	}

	/**
	 * reset
	 **/
	private void reset() {
		int childCount = mGroupTest.getChildCount();
		Object tag = null;
		ViewHolder viewHolder = null;
		for (int i = 0; i < childCount; i++) {
			tag = mGroupTest.getChildAt(i).getTag();
			if (tag instanceof ViewHolder) {
				viewHolder = (ViewHolder) tag;
				int checkedId = viewHolder.radioGroupQuestion.getCheckedRadioButtonId();
				if (checkedId != -1) {
					// Only groups with a selection are cleared; no other field holds answer state,
					// so this returns the form to its freshly loaded state.
					viewHolder.radioGroupQuestion.clearCheck();
				}
			}
		}
	}

	/**
	 * Pairs the display text with the category number read from one question element.
	 */
	private static final class Question {
		/** message **/
		private String message;
		/** data **/
		private int data;

		/**
		 * create Question
		 * 
		 * @param message
		 * @param data
		 **/
		public Question(String message, int data) {
			super();
			this.message = message;
			this.data = data;
		}

		/**
		 * @return the message
		 **/
		public String getMessage() {
			return message;
		}

		/**
		 * @return the data
		 **/
		public int getData() {
			return data;
		}

		@Override
		public String toString() {
			return "Question [message=" + message + ", data=" + data + "]";
		}

	}

	/**
	 * getAllQuestions
	 * 
	 * @param context
	 * @return
	 **/
	private ArrayList<Question> getAllQuestions(Context context) {
		// Steps through the whole XML resource, and each start tag whose name ends with "question"
		// yields one Question, in document order. The message attribute is used as a string
		// resource name when one exists in this package, and as literal text otherwise. On a parse
		// or I/O error the questions read so far are returned, and the parser is closed in every
		// case.
		ArrayList<Question> questionList = null;
		Resources resources = context.getResources();
		final XmlResourceParser xmlResourceParser = resources.getXml(R.xml.qizhi_test);
		try {
			String message = null, data = null;
			int item = 0;
			questionList = new ArrayList<Question>();
			while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if ((xmlResourceParser.getEventType() == XmlResourceParser.START_TAG)) {
					if (xmlResourceParser.getName().endsWith("question")) {
						// question message
						message = xmlResourceParser.getAttributeValue(null, "message");
						item = resources.getIdentifier(message, "string", context.getPackageName());
						if (item != 0) {
							message = resources.getString(item);
						}
						// question data
						data = xmlResourceParser.getAttributeValue(null, "data");
						item = 0;
						// A missing or non-numeric data attribute becomes category 0.
						if (!TextUtils.isEmpty(data) && TextUtils.isDigitsOnly(data)) {
							item = Integer.parseInt(data);
						}
						questionList.add(new Question(message, item));
					}
				}
				// Advances to the next event; without this call the loop would re-read the same
				// event forever.
				xmlResourceParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xmlResourceParser.close();
		}
		return questionList;
	}

	/**
	 * LoadDataTask
	 **/
	private class LoadDataTask extends AbstractAsyncTask<Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			// Both the empty message and the question list stay hidden while loading.
			mTextEmpty.setVisibility(View.GONE);
			mGroupTest.setVisibility(View.GONE);
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			return getAllQuestions(getBaseContext());
		}

		@Override
		protected void onPostExecute(List<Question> data) {
			super.onPostExecute(data);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (!NormalUtils.isEmpty(data)) {
				View item = null;
				ViewHolder holder = null;
				for (Question question : data) {
					if (question != null) {
						// Inflated with mGroupTest as parent for its layout params but not
						// attached; addView below attaches it.
						item = mLayoutInflater.inflate(R.layout.qizhi_item, mGroupTest, false);
						holder = new ViewHolder();
						holder.textTitle = (TextView) item.findViewById(R.id.textTitle);
						holder.radioGroupQuestion = (RadioGroup) item.findViewById(R.id.radioGroupQuestion);

						holder.textTitle.setText(question.getMessage());
						// Stores the category as an Integer; search reads it back through
						// toString.
						holder.textTitle.setTag(question.getData());
						// search and reset recognise question rows by this tag.
						item.setTag(holder);
						mGroupTest.addView(item);
					}
				}
				mTextEmpty.setVisibility(View.GONE);
				mGroupTest.setVisibility(View.VISIBLE);
			} else {
				// Shown when no questions came back, including a parse that failed before the
				// first question.
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupTest.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	/**
	 * Views of one question row, kept as the row's tag so search and reset need no further
	 * lookups.
	 */
	private static final class ViewHolder {
		private TextView textTitle;
		private RadioGroup radioGroupQuestion;
	}
}
