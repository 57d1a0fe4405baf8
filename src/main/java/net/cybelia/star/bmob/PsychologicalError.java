/*
 * Represents a user's error report against a psychological test, holding the test id, a title, a
 * reason and, optionally, the test itself. Its cache record is three strings, followed by a test
 * record only when test is set. loadData treats any bytes left after the strings as that record.
 * translate converts the title and reason and then forwards the call to the test, so a loaded
 * report is translated as a whole.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 心理学测试错误反馈
 */
public class PsychologicalError extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	public static final String INCLUDE_FIELD_NAME =  "test";
	
	// 按updatedAt字段升序排序
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
		
	// 按updatedAt字段降序排序
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	private String testObjectId;
	
	private String title;
	
	private String reason;
	
	private PsychologicalTest test;
	
	public PsychologicalError() {
		
	}

	public PsychologicalError(String testObjectId, String title, String reason,
			PsychologicalTest test) {
		super();
		this.testObjectId = testObjectId;
		this.title = title;
		this.reason = reason;
		this.test = test;
	}

	public String getTestObjectId() {
		return testObjectId;
	}

	public void setTestObjectId(String testObjectId) {
		this.testObjectId = testObjectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public PsychologicalTest getTest() {
		return test;
	}

	public void setTest(PsychologicalTest test) {
		this.test = test;
	}

	@Override
	public String toString() {
		return "PsychologicalError [testObjectId=" + testObjectId + ", title="
				+ title + ", reason=" + reason + ", test=" + test + "]";
	}
	
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				oos.writeUTF(testObjectId != null ? testObjectId : "");
				oos.writeUTF(title != null ? title : "");
				oos.writeUTF(reason != null ? reason : "");
				
				// No placeholder is written, so for a report without a test the record ends right
				// after the reason.
				if (test != null) {
					test.saveData(oos);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			if (ois != null && ois.available() > 0) {
				testObjectId = ois.readUTF();
				title = ois.readUTF();
				reason = ois.readUTF();
				
				// Remaining bytes are the only sign that a test record follows, so whatever comes
				// after the reason is read as one.
				if (ois.available() > 0) {
					// An existing test object is filled in place rather than replaced.
					if (test == null) {
						test = new PsychologicalTest();
					}
					test.loadData(ois);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		title = TranslateUtils.translate(context, title);
		reason = TranslateUtils.translate(context, reason);
		
		// Skipped when no test is attached, since a report saved without one loads with test still
		// null.
		if (test != null) {
			test.translate(context);
		}
	}
}
