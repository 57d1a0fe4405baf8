/*
 * Shows one constellation's luck table from data passed in as arguments. onCreateView reads the
 * constellation id and the ConstellationData, and loadData then either shows an empty notice or
 * has the hosting BaseActivity fill the table through displayConstellationData.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.data.ConstellationData;

public class PreviewLuckFragment extends BaseFragment {

	private LinearLayout mGroupContent;
	private TextView mTextEmpty;
	private TableLayout mGroupLuck;

	private int mConstellationId;
	private ConstellationData mData;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = layoutInflater.inflate(R.layout.fragment_preview_luck, container, false);

		mTextEmpty = (TextView) rootView.findViewById(R.id.textEmpty);
		mGroupContent = (LinearLayout) rootView.findViewById(R.id.groupContent);
		mGroupLuck = (TableLayout) rootView.findViewById(R.id.groupLuck);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Bundle.getInt gives 0 when the key is absent.
			mConstellationId = bundle.getInt("extra_constellation_id");
			mData = (ConstellationData) bundle.getSerializable("extra_data");
		}

		loadData();

		return rootView;
	}

	public void setArguments(int constellationId, ConstellationData data) {
		Bundle args = new Bundle();
		args.putInt("extra_constellation_id", constellationId);
		args.putSerializable("extra_data", data);
		this.setArguments(args);
	}

	private void loadData() {
		// Null or empty data shows the empty notice and hides the table; mGroupContent's
		// visibility is not changed.
		if (mData == null || mData.isEmpty()) {
			mTextEmpty.setVisibility(View.VISIBLE);
			mGroupLuck.setVisibility(View.GONE);
		} else {

			FragmentActivity activity = this.getActivity();
			// Only a BaseActivity host can fill the table; under any other host it stays as
			// inflated.
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).displayConstellationData(mGroupLuck, mData, mConstellationId, false, false);
			}
		}
	}

	/**
	 * Returns null before onCreateView has run.
	 */
	public View getGroupContent() {
		return mGroupContent;
	}
}
