/*
 * Bmob user record with profile fields, of which saveData and loadData keep only a small subset in
 * a local binary cache. saveData writes objectId, username, nickname and gender in a fixed order,
 * and loadData reads the same four fields back in that order, so the two must change together. The
 * other profile fields are never cached.
 */
package net.cybelia.star.bmob;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;

/**
 * 用户
 */
public class User extends BmobUser implements IDataCache {

	private static final long serialVersionUID = 1L;

	// 昵称
	private String nickname;

	// 头像
	private BmobFile icon;

	// 性别：0 女，1 男（gender_options 的索引）
	private Integer gender;

	// 星座 0..11
	private Integer constellation;

	// 生肖 0..11
	private Integer zodiac;

	private BmobDate birthday;

	private String qq;

	// 注册时的渠道
	private String channel;

	// VIP 到期时间，null 表示从未购买
	private BmobDate vipDeadline;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public BmobFile getIcon() {
		return icon;
	}

	public void setIcon(BmobFile icon) {
		this.icon = icon;
	}

	public Integer getGender() {
		return gender;
	}

	/**
	 * Takes a primitive int, so this setter can never set the gender back to null.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	public Integer getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public Integer getZodiac() {
		return zodiac;
	}

	public void setZodiac(int zodiac) {
		this.zodiac = zodiac;
	}

	public BmobDate getBirthday() {
		return birthday;
	}

	public void setBirthday(BmobDate birthday) {
		this.birthday = birthday;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public BmobDate getVipDeadline() {
		return vipDeadline;
	}

	public void setVipDeadline(BmobDate vipDeadline) {
		this.vipDeadline = vipDeadline;
	}

	@Override
	public String toString() {
		return "User [username=" + getUsername() + ", nickname=" + nickname + ", icon=" + icon
				+ ", gender=" + gender + ", constellation=" + constellation + ", zodiac=" + zodiac
				+ ", birthday=" + birthday + ", qq=" + qq + ", channel=" + channel
				+ ", vipDeadline=" + vipDeadline + "]";
	}

	/**
	 * Writes objectId, username, nickname and gender (-1 for none). Null strings are written as "".
	 */
	@Override
	public void saveData(DataOutputStream oos) {
		// A null stream writes nothing; after an IOException the stream may hold only the fields
		// written before the failure.
		if (oos != null) {
			try {
				oos.writeUTF(nonNull(getObjectId()));
				oos.writeUTF(nonNull(getUsername()));
				oos.writeUTF(nonNull(nickname));
				oos.writeInt(gender != null ? gender : -1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the four saveData fields back in the same order. A null or empty stream leaves the
	 * user unchanged, and null strings saved as "" come back as empty strings rather than null.
	 */
	@Override
	public void loadData(DataInputStream ois) {
		try {
			if (ois != null && ois.available() > 0) {
				setObjectId(ois.readUTF());
				setUsername(ois.readUTF());
				nickname = ois.readUTF();
				int g = ois.readInt();
				// Reverses the -1 marker: any negative int becomes null, so 1 stays 1 and -1
				// restores an unset gender.
				gender = g >= 0 ? g : null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}

}
