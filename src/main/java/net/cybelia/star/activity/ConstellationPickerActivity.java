/*
 * Shows every constellation in a grid so the user can choose one and return it to the calling
 * activity. onCreate binds the views and starts a background task that loads the list; when the
 * list is non-empty the task wraps it in a ConstellationAdapter and attaches it to the grid. Each
 * cell shows an icon, name and time span, and the cell whose position equals the configured
 * constellation id gets a flag. Tapping that same cell only shows a toast; tapping any other one
 * returns the chosen constellation under the "data" extra with RESULT_OK and closes the screen.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;

public class ConstellationPickerActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView mGridConstellation;
	private View mProgress;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	
	private LayoutInflater mLayoutInflater;
	private ConstellationAdapter mAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_constellation_picker);
	    mProgress = findViewById(R.id.progress);
	    mGridConstellation = (GridView) findViewById(R.id.gridConstellation);
	    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
	    mTextTitle = (TextView) findViewById(R.id.textTitle);
	    
	    mLayoutInflater = LayoutInflater.from(this);
	    
	    mGridConstellation.setOnItemClickListener(this);
	    mBtnBack.setOnClickListener(this);
	    
	    mTextTitle.setText(R.string.select_constellation);
	    
	    // Loading starts right away; the grid has no adapter until the task finishes, so taps
	    // before then are ignored by the null check in onItemClick.
	    loadData();
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	private void loadData() {
		new LoadDataAsyncTask(this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The stored constellation id is compared directly with the grid position, so this relies
		// on ids matching list order; picking the current one only shows a toast and leaves the
		// screen open.
		if (mAdapter != null && position < mAdapter.getCount()) {
			if (mConfig.getConstellationId() == position) {
				toast(getBaseContext(), R.string.constellation_selected_label);
			} else {
				Constellation constellation = mAdapter.getData(position);
				Intent intent = new Intent();
				// The Constellation is placed in the result intent as an extra, so its type must
				// be one an Intent can carry; callers read it back under the key "data".
				intent.putExtra("data", constellation);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}
	
	/**
	 * Loads the list on a background thread and builds the adapter on the UI thread; a null or
	 * empty list leaves the grid without an adapter, and only the progress view is hidden.
	 */
	public class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<Constellation>> {
		private Context mContext;
		
		public LoadDataAsyncTask(Context contex) {
			// The activity passes itself here, so the task holds it for as long as the load runs.
			mContext = contex;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Constellation> doInBackground(Void... params) {
			return ConstellationUtils.getConstellations(mContext);
		}
		
		@Override
		protected void onPostExecute(List<Constellation> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mAdapter = new ConstellationAdapter(result);
				mGridConstellation.setAdapter(mAdapter);
			}
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}
	}
	
	public class ConstellationAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list as given; clear empties that same list.
		 */
		public List<Constellation> mAllData;
		
		public ConstellationAdapter(List<Constellation> allData) {
			mAllData = allData;
		}
		
		public void clear() {
			mAllData.clear();
		}
		
		@Override
		public int getCount() {
			return mAllData != null ? mAllData.size() : 0;
		}
		
		public Constellation getData(int position) {
			// Positions at or past the end, or a missing list, give null instead of an exception.
			return mAllData != null && mAllData.size() > position ? mAllData.get(position) : null;
		}

		@Override
		public Object getItem(int position) {
			return mAllData != null && mAllData.size() > position ? mAllData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since the data carries no separate id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For a position outside the list, the cell is not filled and convertView is returned
			// unchanged.
			if (mAllData != null && mAllData.size() > position) {
				Constellation constellationData = mAllData.get(position);
				ViewHolder viewHolder = null;
				// Recycled cells reuse the holder stored in their tag, so findViewById runs only
				// when a cell is first inflated.
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.constellation_picker_item, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
					viewHolder.mTextName = (TextView) convertView.findViewById(R.id.textName);
					viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.textTime);
					viewHolder.imageFlag = (ImageView) convertView.findViewById(R.id.imageFlag);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				convertView.setBackgroundResource(R.drawable.btn_constellation_selector);
				
				final Drawable icon = constellationData.getIcon(getResources());
				final String time = constellationData.getTime();

				viewHolder.mImageIcon.setImageDrawable(icon);
				
				String name = constellationData.getName();
				viewHolder.mTextName.setText(name);
				viewHolder.mTextTime.setText(time);
				// The flag follows the same id-equals-position rule as onItemClick.
				if (mConfig.getConstellationId() == position) {
					viewHolder.imageFlag.setImageResource(R.drawable.ic_flag_point);
				} else {
					// Resource 0 removes the image, so a recycled cell that once held the flag
					// does not keep it.
					viewHolder.imageFlag.setImageResource(0);
				}
			}
			return convertView;
		}
	}
	
	public class ViewHolder {
		public ImageView imageFlag;
		public ImageView mImageIcon;
		public TextView mTextName;
		public TextView mTextTime;
	}
}
