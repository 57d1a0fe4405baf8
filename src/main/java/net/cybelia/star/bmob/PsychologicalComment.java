/*
 * Represents a comment on a psychological test, linking the commenting User and the
 * PsychologicalTest it belongs to, and caches itself as a flat binary record. saveData writes
 * username, content and publishAt, then always a User record and a test record, using empty
 * objects when either link is null. loadData can therefore read the same fixed sequence and
 * rebuild both links as new objects. Province and city are neither cached nor translated.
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
 * 心理学测试评论
 */
public class PsychologicalComment extends BmobObject implements ITranslate, IDataCache{

	private static final long serialVersionUID = 1L;
	
	public static final String COLUMN_TEST = "test";
	
	public static final String COLUMN_USER = "user";
	
	/**
	 * Related fields to expand in queries: the whole test, but only the nickname and gender of the
	 * user.
	 */
	public static final String INCLUDE_FIELD_NAME =  "user.nickname,user.gender,test";
	
	// 按updatedAt字段升序排序
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
		
	// 按updatedAt字段降序排序
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	private String username;
	
	private String content;
	
	private String province;
	
	private String city;
	
	private String publishAt;
	
	private User user;
	
	private PsychologicalTest test;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPublishAt() {
		return publishAt;
	}

	public void setPublishAt(String publishAt) {
		this.publishAt = publishAt;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public PsychologicalTest getTest() {
		return test;
	}

	public void setTest(PsychologicalTest test) {
		this.test = test;
	}

	@Override
	public String toString() {
		return "PsychologicalComment [username=" + username + ", content="
				+ content + ", province=" + province + ", city=" + city
				+ ", publishAt=" + publishAt + ", user=" + user + ", test="
				+ test + "]";
	}
	
	/**
	 * The nested User and test records follow the strings with no length or marker, so their own
	 * layouts decide where each one ends.
	 */
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				oos.writeUTF(username != null ? username : "");
				oos.writeUTF(content != null ? content : "");
				oos.writeUTF(publishAt != null ? publishAt : "");
				
				if (user != null) {
					user.saveData(oos);
				} else {
					new User().saveData(oos);
				}
				
				if (test != null) {
					test.saveData(oos);
				} else {
					// A placeholder is needed because loadData reads a test record unconditionally
					// after the user record.
					new PsychologicalTest().saveData(oos);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream ois) {
		try {
			// An empty stream leaves all fields unchanged; a truncated one throws partway through,
			// and the exception is only printed.
			if (ois != null && ois.available() > 0) {
				username = ois.readUTF();
				content = ois.readUTF();
				publishAt = ois.readUTF();
				
				// Both links are replaced with fresh objects, so any earlier user or test is
				// dropped.
				user = new User();
				user.loadData(ois);
				
				test = new PsychologicalTest();
				test.loadData(ois);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void translate(Context context) {
		// Only username and content are translated; the linked test is left as it is.
		username = TranslateUtils.translate(context, username);
		content = TranslateUtils.translate(context, content);
	}
}
