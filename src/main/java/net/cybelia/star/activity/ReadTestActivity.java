/*
 * Shows one article passed in the launching Intent under "data". onCreate opens a disk cache and
 * starts LoadDataTask. On a background thread the task reads the article from the cache, or
 * fetches it through SinaBlogUtils and stores it. On the UI thread it then fills in the title,
 * time, category and HTML body. If no article can be produced, the URL is handed to
 * BrowserActivity and this screen closes; the cache opened in onCreate is shared with the task and
 * closed in onDestroy.
 */
package net.cybelia.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import libcore.io.DiskLruCache;
import libcore.io.DiskLruCache.Editor;
import libcore.io.DiskLruCache.Snapshot;

import net.cybelia.star.R;
import net.cybelia.star.data.ArticleData;
import net.cybelia.star.data.ArticleData.ArticleInfo;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DiskLruCacheFactory;
import net.cybelia.star.util.MD5Utils;
import net.cybelia.star.util.SinaBlogUtils;

public class ReadTestActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private TextView mTextNewsTitle;
    private TextView mTextNewsTime;
    private LinearLayout mNewsGroup;
    private WebView mTextNewsContent;
    
    private ArticleData mArticle;
    private View mProgress;
    private DiskLruCache mDiskLruCache;
    private TextView mTextNewsCategory;
    
    /**
     * Indexed by mArticle.getCategoryId(), so entries must stay in the same order as
     * TestActivity's ID_ITEM_ constants, and category ids must fall in 0 to 9.
     */
    private static final int[] CATEGORY_RES = new int[]{
		R.string.all,
		R.string.aiqing,
		R.string.xingge,
		R.string.quwei,
		R.string.caifu,
		R.string.zhishang,
		R.string.zhiye,
		R.string.shejiao,
		R.string.egao,
		R.string.zonghe
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_test);
		
		final Intent intent = getIntent();
        // When there are no extras, mArticle stays null: the task then returns null, the browser
        // fallback is skipped and the category label is not set.
        if (intent != null && intent.getExtras() != null){
        	mArticle = (ArticleData) intent.getSerializableExtra("data");
        }
        
        // Opened before loadData so the background task can use it; every later use checks for
        // null, so a failed open only disables caching.
        mDiskLruCache = DiskLruCacheFactory.newInstance(this, "content", 1);
        
        mProgress = findViewById(R.id.progress);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextNewsTime = (TextView) findViewById(R.id.textNewsTime);
		mTextNewsCategory = (TextView) findViewById(R.id.textNewsCategory);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextNewsTitle = (TextView) findViewById(R.id.textNewsTitle);
		mNewsGroup = (LinearLayout) findViewById(R.id.groupNews);
		mTextNewsContent = (WebView) findViewById(R.id.textNewsContent);
		// Fully transparent, so the layout background shows behind the HTML body.
		mTextNewsContent.setBackgroundColor(0x00000000);
		
		mBtnBack.setOnClickListener(this);
		mTextTitle.setText(R.string.news_detailed);
		
		loadData();
		
	}

	@Override
	public void onClick(View v) {
		if(mBtnBack == v){
			finish();
		}
		
	}
	
	private void loadData(){
		new LoadDataTask().execute();
	}
	
	
	private class LoadDataTask extends AbstractAsyncTask<Void, ArticleInfo>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNewsGroup.setVisibility(View.GONE);
			if(mProgress != null){
				mProgress.setVisibility(View.VISIBLE);
			}
		}
		
		
		@Override
		protected ArticleInfo doInBackground(Void... params) {
		    ArticleInfo articleInfo = null;
		    
		    if(mArticle != null){
		    	String url = mArticle.url;
		    	// The key depends only on the URL, so the same article always maps to the same
		    	// cache entry.
		    	String key = MD5Utils.hashKey(url);
		    	
		    	try{
		    		// Read from the disk cache if present, otherwise fetch and cache it
					if(mDiskLruCache != null && mDiskLruCache.get(key)!=null){
						// get is called a second time here, and this Snapshot is the one closed
						// after reading.
						Snapshot snapShot = mDiskLruCache.get(key);
						InputStream in = snapShot.getInputStream(0);
				        if(in != null){
				        	DataInputStream dis = new DataInputStream(in);
			            	articleInfo = new ArticleInfo();
			            	
			            	// Reads the fields back from stream 0 in the form saveData wrote them.
			            	articleInfo.loadData(dis);
				        	dis.close();
				        }
				        snapShot.close();
				        
					}else{
						articleInfo = SinaBlogUtils.getArticleInfo(mArticle);
						if(articleInfo != null){
							if(mDiskLruCache != null && !mDiskLruCache.isClosed()){
								Editor editor = mDiskLruCache.edit(key);
								if (editor != null) {
					                OutputStream out = editor.newOutputStream(0);
					                if(out != null){
					                	DataOutputStream dos = new DataOutputStream(out);
					                	// Saved before translate runs below, so the cache holds
					                	// the untranslated form, and each load, cached or fresh,
					                	// is translated exactly once.
					                	articleInfo.saveData(dos);
						                
						                editor.commit();
						                dos.flush();
						                dos.close();
						                // Writes the cache journal so the committed entry is
						                // recorded on disk.
						                mDiskLruCache.flush();
					                }
					            }
							}
			            }
					}
		    	} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    	// After an exception articleInfo can still be non-null, because on the cache path
		    	// it is created before loadData reads into it.
		    	if(articleInfo != null){
		    		articleInfo.translate(getBaseContext());
				}
		    }
	        return articleInfo;
		}
		
		@Override
		protected void onPostExecute(ArticleInfo result) {
			super.onPostExecute(result);
		    
			if(mProgress != null){
				mProgress.setVisibility(View.GONE);
			}
			
			loadBannerAD();
			loadNativeAD();
			
			if(result != null){
				mNewsGroup.setVisibility(View.VISIBLE);
				final String title = result.title;
				if(!TextUtils.isEmpty(title)){
					// Non-empty titles are treated as HTML and rendered; a null or empty title is
					// set unchanged.
					mTextNewsTitle.setText(Html.fromHtml(title));
				}else{
					mTextNewsTitle.setText(title);
				}
				
				final String time = result.time;
				if(!TextUtils.isEmpty(time)){
					mTextNewsTime.setText(time);
				}else{
					// A missing time falls back to the current clock, formatted by getNow.
					mTextNewsTime.setText(getNow());
				}
				
				final String description = result.description;
				
				if(!TextUtils.isEmpty(description)){
					if(mTextNewsContent != null){
						// The base URL lets relative links and resources in the HTML resolve, and
						// the same value is used as the history URL. An empty description leaves
						// the WebView blank even though the group is visible.
						mTextNewsContent.loadDataWithBaseURL("http://www.app-base.example", description, "text/html","utf-8", "http://www.app-base.example");
					}
				}
		    	
				// Uses the displayed text, with HTML tags already rendered away, as the analytics
				// event label.
				final String id = mTextNewsTitle.getText().toString();
				MobclickAgent.onEvent(getBaseContext(), "psychological_test", id);
			}else if(mArticle != null){
				// Could not load the article; fall back to opening it in the browser
				BrowserActivity.openUrl(getBaseContext(), mArticle.url, true, false, false, false);
				// Closes this screen after handing the URL to BrowserActivity, so that only the
				// browser remains.
				finish();
			}
			
			if(mArticle != null){
				// Runs on both branches, including just after finish().
				mTextNewsCategory.setText(CATEGORY_RES[mArticle.getCategoryId()]);
		    }
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if(mDiskLruCache != null){
			try {
		        mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private CharSequence getNow(){
        // Formats the current time as date plus 24-hour time, used only when the article has no
        // time of its own.
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
    }
	

}
