/*
 * Represents a purchase order for a BlockAdsVip item placed by a User, carrying payment flags,
 * channel and amount, and caches itself as a flat binary record. saveData writes six scalar
 * fields, then a User record and a BlockAdsVip record, using empty objects when either is null so
 * the layout stays fixed. loadData reads that sequence back, filling the existing user and vip
 * objects when present. translate converts the name, description and payment text in place.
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
 * 订单
 */
public class OrderForm extends BmobObject implements ITranslate, IDataCache {
	
	private static final long serialVersionUID = 1L;
	
	public static final String COLUMN_USER = "user";
	
	/**
	 * Related objects to expand in queries, here the whole user and vip records.
	 */
	public static final String INCLUDE_FIELD_NAME =  "user,vip";
	
	// 按updatedAt字段升序排序
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
		
	// 按updatedAt字段降序排序
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	private User user;
	
	private String orderId;
	
	private BlockAdsVip vip;
	
	private String name;
	
	private String descript;
	
	/**
	 * Boxed, so it may be null; the cache record stores a null here as false, meaning unpaid.
	 */
	private Boolean isPay;
	
	private String payment;
	
	private String channel;
	
	/**
	 * availability and money are not part of the cache record, so a loaded order keeps whatever
	 * values those fields already had.
	 */
	private Boolean availability;
	
	private Double money;
	
	public OrderForm() {
		
	}
	
	public OrderForm(User user, String orderId, BlockAdsVip vip, String name,
			String descript, Boolean isPay, String payment, String channel,
			Boolean availability, Double money) {
		super();
		this.user = user;
		this.orderId = orderId;
		this.vip = vip;
		this.name = name;
		this.descript = descript;
		this.isPay = isPay;
		this.payment = payment;
		this.channel = channel;
		this.availability = availability;
		this.money = money;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public BlockAdsVip getVip() {
		return vip;
	}

	public void setVip(BlockAdsVip vip) {
		this.vip = vip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public Boolean getIsPay() {
		return isPay;
	}

	public void setIsPay(Boolean isPay) {
		this.isPay = isPay;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Boolean getAvailability() {
		return availability;
	}

	public void setAvailability(Boolean availability) {
		this.availability = availability;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	@Override
	public String toString() {
		return "OrderForm [user=" + user + ", orderId=" + orderId + ", vip="
				+ vip + ", name=" + name + ", descript=" + descript
				+ ", isPay=" + isPay + ", payment=" + payment + ", channel="
				+ channel + ", availability=" + availability + ", money="
				+ money + "]";
	}
	
	/**
	 * Write order is orderId, name, descript, channel, isPay, payment, user, then vip. loadData
	 * reads the same order, and moving any step would make records already stored unreadable.
	 */
	@Override
	public void saveData(DataOutputStream oos) {
		if (oos != null) {
			try {
				oos.writeUTF(orderId != null ? orderId : "");
				oos.writeUTF(name != null ? name : "");
				oos.writeUTF(descript != null ? descript : "");
				oos.writeUTF(channel != null ? channel : "");
				oos.writeBoolean(isPay != null && isPay);
				oos.writeUTF(payment != null ? payment : "");
				
				if (user != null) {
					user.saveData(oos);
				} else {
					new User().saveData(oos);
				}
				
				if (vip != null) {
					vip.saveData(oos);
				} else {
					// Placeholder vip record, since loadData always reads one after the user
					// record.
					new BlockAdsVip().saveData(oos);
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
				orderId = ois.readUTF();
				name = ois.readUTF();
				descript = ois.readUTF();
				channel = ois.readUTF();
				isPay = ois.readBoolean();
				payment = ois.readUTF();
				
				// Unlike the comment classes, an existing user or vip is filled in place rather
				// than replaced by a new object.
				if (user == null) {
					user = new User();
				}
				user.loadData(ois);
				
				if (vip == null) {
					vip = new BlockAdsVip();
				}
				vip.loadData(ois);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order id and channel are not translated, only the three descriptive texts.
	 */
	@Override
	public void translate(Context context) {
		name = TranslateUtils.translate(context, name);
		descript = TranslateUtils.translate(context, descript);
		payment = TranslateUtils.translate(context, payment);
	}

}
