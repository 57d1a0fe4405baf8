/*
 * Builds the discover entries from an XML resource and handles taps on them. getDiscover turns
 * each element whose name ends in "item" into a DiscoverData, resolving attributes against app
 * resources, and getDisplayDiscover picks and orders a subset by id names. itemClick may first
 * demand an app rating; otherwise it opens the entry and clears its new mark. The rating callback
 * and onPause share mForceLikeApp, so the stored force-like flag is cleared only after the user
 * accepted.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractDiscoverFragment extends BaseFragment {

	/**
	 * Set when the user accepts the rating prompt; read in onPause.
	 */
	private boolean mForceLikeApp = false;

	private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {

		@Override
		public void callback() {
			mForceLikeApp = true;
			NormalUtils.installAppOnMarket(getActivity(),
					"net.cybelia.star");
		}

	};

	/**
	 * Result order follows displayDiscoverIdNames, not the XML: names ["b","a"] yield b's entry,
	 * then a's. Returns null when either list is empty, skips blank names and names without a
	 * matching entry, and adds a repeated name's entry twice.
	 */
	protected List<DiscoverData> getDisplayDiscover(Context context,
			int xmlRes, List<String> displayDiscoverIdNames) {
		List<DiscoverData> discover = null;

		Resources res = context.getResources();

		List<DiscoverData> all = getDiscover(context, xmlRes);
		if (!NormalUtils.isEmpty(displayDiscoverIdNames)
				&& !NormalUtils.isEmpty(all)) {
			discover = new ArrayList<DiscoverData>();
			for (String idName : displayDiscoverIdNames) {
				if (!TextUtils.isEmpty(idName)) {
					int id = res.getIdentifier(idName, "id",
							context.getPackageName());
					DiscoverData dd = getDiscoverById(id, all);
					if (dd != null) {
						discover.add(dd);
					}
				}
			}
		}
		return discover;
	}

	/**
	 * Builds a probe carrying only the id and finds it with indexOf, so matching depends on
	 * DiscoverData.equals and the first equal entry wins.
	 */
	private static DiscoverData getDiscoverById(int id,
			List<DiscoverData> datas) {
		DiscoverData dd = new DiscoverData();
		dd.setId(id);
		if (datas != null) {
			int index = datas.indexOf(dd);
			if (index != -1) {
				return datas.get(index);
			}
		}
		return null;
	}

	protected List<DiscoverData> getDiscover(Context context, int xmlRes) {
		XmlResourceParser xrp = context.getResources().getXml(xmlRes);
		List<DiscoverData> discover = null;
		try {
			Resources res = context.getResources();
			Configuration config = Configuration.getInstance(context);
			// The list exists before parsing, so a parse error returns the items read so far
			// rather than null.
			discover = new ArrayList<DiscoverData>();
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					// Any tag ending in "item" counts, e.g. both <item> and <discover_item>.
					if (xrp.getName().endsWith("item")) {
						int id = -1;
						String name = null;
						String desc = null;
						int icon = 0;
						int flagIcon = 0;
						String type = null;
						String value = null;
						Bundle extras = new Bundle();
						int count = xrp.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String key = xrp.getAttributeName(i);
							String v = xrp.getAttributeValue(i);
							if (key != null && v != null) {
								if ("id".equals(key)) {
									// Numeric ids are used as written; other values are looked up
									// as id resource names, giving 0 when none exists.
									if (TextUtils.isDigitsOnly(v)) {
										id = Integer.parseInt(v);
									} else {
										id = res.getIdentifier(v, "id", context
												.getPackageName());
									}
								} else if ("name".equals(key)) {
									int nameRes = res.getIdentifier(v, "string",
											context.getPackageName());
									// A value naming a string resource is replaced by that
									// resource's text; any other value is used literally. The same
									// rule applies to desc, type and value.
									if (nameRes != 0) {
										name = res.getString(nameRes);
									} else {
										name = v;
									}
								} else if ("desc".equals(key)) {
									int descRes = res.getIdentifier(v, "string",
											context.getPackageName());
									if (descRes != 0) {
										desc = res.getString(descRes);
									} else {
										desc = v;
									}
								} else if ("icon".equals(key)) {
									// Icons become drawable resource ids, 0 when the name is
									// unknown.
									icon = context.getResources()
											.getIdentifier(
													v,
													"drawable",
													context.getPackageName());
								} else if ("flag_icon".equals(key)) {
									flagIcon = context
											.getResources()
											.getIdentifier(
													v,
													"drawable",
													context.getPackageName());
								} else if ("type".equals(key)) {
									int typeRes = res.getIdentifier(v,
											"string", context.getPackageName());
									if (typeRes != 0) {
										type = res.getString(typeRes);
									} else {
										type = v;
									}
								} else if ("value".equals(key)) {
									int valueRes = res.getIdentifier(v,
											"string", context.getPackageName());
									if (valueRes != 0) {
										value = res.getString(valueRes);
									} else {
										value = v;
									}
								} else if (key.startsWith("extra_")) {
									// Extras are written as "value|type" and stored under the full
									// attribute name: extra_full="true|boolean" puts boolean true
									// under "extra_full". A value without a type part, or with a
									// type other than the five handled, is dropped.
									String[] eas = v.split("\\|");
									if(eas.length > 1) {
										String extraValue = eas[0];
										String extraValueType = eas[1];
										if("boolean".equals(extraValueType)) {
											extras.putBoolean(key, Boolean.parseBoolean(extraValue));
										} else if("integer".equals(extraValueType)) {
											extras.putInt(key, Integer.parseInt(extraValue));
										} else if("string".equals(extraValueType)) {
											extras.putString(key, extraValue);
										} else if("float".equals(extraValueType)) {
											extras.putFloat(key, Float.parseFloat(extraValue));
										} else if("double".equals(extraValueType)) {
											extras.putDouble(key, Double.parseDouble(extraValue));
										}
									}
								}
							}
						}
						boolean isNew = false;
						// The psychological test entry takes its new flag from Configuration;
						// every other entry reads it through DiscoverUtils.
						if (R.id.id_psychological_test == id) {
							isNew = config.getUpdatedOfPsychologicalTest();
						} else {
							isNew = DiscoverUtils.getNew(context, id);
						}
						DiscoverData discoverData = new DiscoverData(id, name,
								desc, icon, flagIcon, type, value,extras);
						discoverData.setNew(isNew);
						discover.add(discoverData);
					}
				}
				// Advances on every event, including skipped ones, so the loop reaches
				// END_DOCUMENT.
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}
		return discover;
	}

	protected void itemClick(DiscoverData data) {
		if (data != null) {
			int id = data.getId();
			String name = data.getName();
			String desc = data.getDesc();
			String type = data.getType();
			String value = data.getValue();
			Bundle extras = data.getExtras();
			FragmentActivity activity = getActivity();

			final boolean mForceLike = DiscoverUtils.forceLikeApp(id);
			final boolean mForceLiked = DiscoverUtils.getForceLikeApp();
			// All five conditions must hold. Then the prompt replaces opening the entry and
			// nothing below runs, so no event is logged and the new mark stays.
			if (mForceLike && mForceLiked && DiscoverUtils.DISPLAY_FORCE_RATING
					&& BaseActivity.mOnlineDisplayAds && (activity instanceof BaseActivity)) {
				BaseActivity ba = (BaseActivity) activity;
				ba.evaluateApp(R.string.unlock_new_function_message,
						R.string.encourage_label, R.string.refuse_label,
						mEncourage, null);
				return;
			}

			if (name != null && Constants.RECORD_UMENG_EVENT) {
				MobclickAgent.onEvent(activity, "discover_click", name);
			}

			// The entry's value is passed as the target for both the activity and web types; any
			// other type only shows a failure toast.
			if ("activity".equals(type)) {
				DiscoverBaseActivity.openDiscover(activity,value, id, name,
						extras);
			} else if ("web".equals(type)) {
				NormalUtils.openWeb(activity, name, desc, 0, null, value);
			} else {
				toast(R.string.open_failure);
			}
			
			// The new mark is cleared in storage and on this object even when opening failed, and
			// "event_update_new" is posted for EventBus subscribers.
			DiscoverUtils.setNew(activity, id, false);
			data.setNew(false);
			EventBus.getDefault().post("event_update_new");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears the stored force-like flag only after the user accepted the prompt in this
		// fragment.
		if(mForceLikeApp) {
			DiscoverUtils.setForceLikeApp(false);
		}
	}
}
