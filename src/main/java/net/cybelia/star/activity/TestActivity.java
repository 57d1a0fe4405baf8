/*
 * Hosts a tabbed pager with one PsychologicalTestFragment per test category. onCreate reads the
 * update flag from the inherited config and clears it, broadcasting an update action when it was
 * set, then calls initView. initView builds the ten categories and one fragment for each, passing
 * the category id and the flag as arguments, and wires the adapter and tab strip. Page 0 is marked
 * as started up front; every other page calls startLoad the first time it is selected, which
 * mStartedPages records.
 */
package net.cybelia.star.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashSet;

import net.cybelia.star.R;
import net.cybelia.star.fragment.PsychologicalTestFragment;

public class TestActivity extends DiscoverBaseActivity implements View.OnClickListener {
	
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mBodyPager;
	private ArrayList<PsychologicalTestFragment> mBodyFragments;
	/** Pages that have started loading; page 0 (category 0) loads itself when created. */
	private HashSet<Integer> mStartedPages = new HashSet<Integer>();
	private TestFragmentPagerAdapter mBodyPagerAdapter;
	private FragmentManager mFragmentManager;
	
	private boolean mHasNewUpdate = false;
	
	/**
	 * Pairs an id from the ID_ITEM_ constants with the string shown as its tab label.
	 */
	private static final class Category{
		
		
		private int id;
		private String title;
		
		public Category(int id, String title){
			this.id = id;
			this.title = title;
		}
		
		public int getId(){
			return id;
		}
		
		public String getTitle(){
			return title;
		}
		
		@Override
		public String toString() {
			return "Category [id=" + id + ", title=" + title + "]";
		}
		
		
	}
	
	/**
	 * Because initView lists the categories in id order, each id is also its pager position and
	 * its index into ReadTestActivity's CATEGORY_RES.
	 */
	public static final int ID_ITEM_ALL = 0;
	public static final int ID_ITEM_AIQING = 1;
	public static final int ID_ITEM_XINGGE = 2;
	public static final int ID_ITEM_QUWEI = 3;
	public static final int ID_ITEM_CAIFU = 4;
	public static final int ID_ITEM_ZHISHANG = 5;
	public static final int ID_ITEM_ZHIYE = 6;
	public static final int ID_ITEM_SHEJIAO = 7;
	public static final int ID_ITEM_EGAO = 8;
	public static final int ID_ITEM_ZONGHE = 9;
	
	private Category[] mCategoryList = null;
	

	
	public static final int FIRST_LOAD_ID = ID_ITEM_ALL;
	
	private class TestFragmentPagerAdapter extends FragmentPagerAdapter {
		
		public TestFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			if(mBodyFragments != null && index < mBodyFragments.size()){
				 return mBodyFragments.get(index);
			}
			return null;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			if(mCategoryList != null && position < mCategoryList.length){
				Category category = mCategoryList[position];
				if(category != null){
					return category.getTitle();
				}
			}
			return "unknow";
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager already holds, for example after the
			// activity is recreated, instead of the one from getItem. Storing it keeps
			// mBodyFragments pointing at the attached instance, so startLoad reaches the live
			// fragment.
			Object item = super.instantiateItem(container, position);
			if (item instanceof PsychologicalTestFragment && mBodyFragments != null
					&& position >= 0 && position < mBodyFragments.size()) {
				mBodyFragments.set(position, (PsychologicalTestFragment) item);
			}
			return item;
		}
		
		@Override
		public int getCount() {
			if(mBodyFragments != null){
				return mBodyFragments.size();
			}
			return 0;
		}
		
	}

	// Loads a page's data lazily the first time it is selected
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){
		
		@Override
		public void onPageScrollStateChanged(int arg0) { }

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { }

		@Override
		public void onPageSelected(int position) {
			if(mBodyFragments != null && position < mBodyFragments.size()){
				PsychologicalTestFragment fragment = mBodyFragments.get(position);
				if(fragment != null){
					// add returns true only on the first insert, so startLoad runs once per
					// position. For example, selecting position 3 the first time loads it, and
					// selecting it again does nothing. Position 0 is already in the set, so it
					// never loads from here.
					boolean isStartLoadData = !mStartedPages.add(position);
					if(!isStartLoadData){
						fragment.startLoad();
					}
				}
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
		
		
		mBtnBack.setOnClickListener(this);
		// Registered on the tab strip rather than the pager, because the strip installs its own
		// pager listener and forwards page events to this one.
		mTabs.setOnPageChangeListener(mOnPageChangeListener);
		
		mFragmentManager = getSupportFragmentManager();
		mTextTitle.setText(mTitle);

		mHasNewUpdate = mConfig.getUpdatedOfPsychologicalTest();
		if(mHasNewUpdate){
			// The flag is cleared at once so only this visit reports it, while the local copy
			// still goes to every fragment below.
			mConfig.setUpdatedOfPsychologicalTest(false);
			Intent intent = new Intent("net.cybelia.star.action.ACTION_UPDATE_NEW");
			// Delivered only to receivers that hold the named permission.
			sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_NEW");
		}
		
		initView();
		
	}
	
	private void initView(){
		mCategoryList = new Category[]{
			new Category(ID_ITEM_ALL, getString(R.string.all)),
			new Category(ID_ITEM_AIQING, getString(R.string.aiqing)),
			new Category(ID_ITEM_XINGGE, getString(R.string.xingge)),
			new Category(ID_ITEM_QUWEI, getString(R.string.quwei)),
			new Category(ID_ITEM_CAIFU, getString(R.string.caifu)),
			new Category(ID_ITEM_ZHISHANG, getString(R.string.zhishang)),
			new Category(ID_ITEM_ZHIYE, getString(R.string.zhiye)),
			new Category(ID_ITEM_SHEJIAO, getString(R.string.shejiao)),
			new Category(ID_ITEM_EGAO, getString(R.string.egao)),
			new Category(ID_ITEM_ZONGHE, getString(R.string.zonghe))
		};
		
		
		// A limit equal to the page count keeps every fragment alive, so swiping away never
		// destroys a page and forces it to reload.
		mBodyPager.setOffscreenPageLimit(mCategoryList.length);
		
		mBodyFragments = new ArrayList<PsychologicalTestFragment>(mCategoryList.length);
		mStartedPages.add(FIRST_LOAD_ID);
		
		for(Category category : mCategoryList){
			if(category != null){
				PsychologicalTestFragment fragment = new PsychologicalTestFragment();
				
				Bundle bundle = new Bundle();
				final int categoryId = category.getId();
				bundle.putInt("extra_category_id", categoryId);
				bundle.putBoolean("has_new_update", mHasNewUpdate);
				fragment.setArguments(bundle);
				
				mBodyFragments.add(fragment);
				
			}
		}
		
		mBodyPagerAdapter = new TestFragmentPagerAdapter(mFragmentManager);
		mBodyPager.setAdapter(mBodyPagerAdapter);
		// Called after setAdapter because the strip builds its tabs from the adapter's page
		// titles.
		mTabs.setViewPager(mBodyPager);
		
	}

	@Override
	public void onClick(View v) {
		if(mBtnBack == v){
			finish();
		}
		
	}
	

}
