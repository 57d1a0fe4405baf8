/*
 * Search screen for dream-interpretation keywords that keeps a history of searched keywords in a
 * LitePal table, listed newest first. A search can start from the keyboard's search action, the
 * search button or a tap on a history row, and each goes through search(), which records the
 * keyword off the main thread and opens DreamResultActivity. A successful record reloads the list
 * without the progress view. LoadKeywordsTask reads every record ordered by updatedAt descending
 * and installs a new KeywordAdapter. The delete button in each row removes the record from the
 * table first and then from the adapter's list. mAdapter is shared by the load task, row taps and
 * row deletes.
 */
package net.cybelia.star.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.litepal.KeywordRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.litepal.LitePal;

/**
 * 周公解梦-搜索
 */
public class DreamSearchActivity extends DiscoverBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ListView mListKeyword;
    private View mProgress;
    private EditText mEditKeywords;
    private TextView mTextEmpty;
    private ImageButton mBtnSearch;

    /**
     * Null until a load returns at least one record. Each load that returns records replaces it
     * with a new instance, and an empty load leaves the previous one in place.
     */
    private KeywordAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_search);
        mListKeyword = (ListView) findViewById(R.id.listKeyword);
        mEditKeywords = (EditText) findViewById(R.id.editKeywords);
        mBtnSearch = (ImageButton) findViewById(R.id.btnSearch);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mProgress = findViewById(R.id.progress);
        mListKeyword.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mEditKeywords.setOnEditorActionListener(this);
        mTextTitle.setText(mTitle);
        hiddenInputMethod();
        // The first load shows the progress view. Reloads after a search pass false so the list
        // refreshes without it.
        loadKeywords(true);
    }

    /**
     * Null or empty text shows an input error on the field instead of searching. The record is
     * written asynchronously, so the result screen can open before the history is updated.
     */
    private void search(String keywords) {
        if (!TextUtils.isEmpty(keywords)) {
            // A keyword tapped in the history is copied into the field, with the cursor at its
            // end, so the field shows what was searched.
            mEditKeywords.setText(keywords);
            mEditKeywords.setSelection(keywords.length());
            insertKeyword(keywords);
            DreamResultActivity.open(this, keywords);
        } else {
            displayInputError(mEditKeywords, R.string.keyword_is_empty);
        }
    }

    /**
     * Works as an upsert keyed on the keyword text. An existing keyword gets a new updatedAt,
     * which moves it to the top of the newest-first list. A new keyword is saved with the current
     * time passed for both timestamp arguments.
     */
    private void insertKeyword(String keywords) {
        Observable.just(keywords)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) {
                        if (LitePal.isExist(KeywordRecord.class, "keyword = ?", s)) {
                            // Milliseconds are divided down to whole seconds, for example 5999 ms
                            // becomes 5.
                            long now_timestamp = System.currentTimeMillis() / 1000;
                            ContentValues values = new ContentValues();
                            values.put("updatedAt", now_timestamp);
                            // Every row with this keyword is updated. The step counts as
                            // successful only if at least one row changed.
                            int affected = LitePal.updateAll(KeywordRecord.class, values, "keyword = ?", s);
                            if (affected > 0) {
                                return true;
                            }
                        } else {
                            long now_timestamp = System.currentTimeMillis() / 1000;
                            KeywordRecord entry = new KeywordRecord(s, now_timestamp, now_timestamp);
                            boolean isSaved = entry.save();
                            if (isSaved) {
                                return true;
                            }
                        }
                        // Reached when the update matched no rows or the save failed, and the
                        // subscriber then skips the reload.
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // The list is reloaded only after a successful write, so an unchanged
                        // table causes no refresh.
                        if (aBoolean != null && aBoolean) {
                            loadKeywords(false);
                        }
                    }
                });
    }

    private void loadKeywords(boolean isDisplayProgress) {
        // Each call creates a fresh task, which carries its own progress flag.
        LoadKeywordsTask task = new LoadKeywordsTask(isDisplayProgress);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the first non-empty load find mAdapter null and are ignored, as are
        // positions for which get() returns null.
        if (mAdapter != null) {
            KeywordRecord entry = mAdapter.get(position);
            if (entry != null) {
                String keyword = entry.getKeyword();
                if (keyword != null) {
                    search(keyword);
                } else {
                    toast(R.string.keyword_is_empty);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action triggers a search. Returning false leaves the event
        // unconsumed, so the framework's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(mEditKeywords.getText().toString());
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnSearch) {
            search(mEditKeywords.getText().toString());
        }
    }

    /**
     * Holds the list it is given, not a copy, so remove() changes the same list the load produced.
     */
    private final class KeywordAdapter extends BaseAdapter {
        private List<KeywordRecord> mAllData;

        public KeywordAdapter(List<KeywordRecord> values) {
            mAllData = values;
        }

        /**
         * Returns null instead of throwing when the list is null or the position is out of range.
         */
        public KeywordRecord get(int position) {
            KeywordRecord ret = null;
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.size()) {
                    ret = mAllData.get(position);
                }
            }
            return ret;
        }

        /**
         * Uses List.remove(Object), which removes the first element equal to entry. It returns
         * false for a null entry or a null list.
         */
        public boolean remove(KeywordRecord entry) {
            boolean isDeleted = false;
            if (mAllData != null) {
                if (entry != null) {
                    isDeleted = mAllData.remove(entry);
                }
            }
            return isDeleted;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            Object ret = null;
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.size()) {
                    ret = mAllData.get(position);
                }
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift after a row is deleted.
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag. The delete listener
         * is set again on every bind, so a recycled row always deletes the entry it currently
         * shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.keywords_item, parent, false);
                holder = new ViewHolder();
                holder.textKeywords = (TextView) convertView.findViewById(R.id.textKeywords);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final KeywordRecord entry = get(position);
            if (entry != null) {
                holder.textKeywords.setText(entry.getKeyword());
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by database id. The in-memory list changes only if a row was
                        // actually removed, which keeps the list and the table in step.
                        int affectedRows = LitePal.delete(KeywordRecord.class, entry.getId());
                        if (affectedRows > 0) {
                            // Goes through the outer mAdapter field rather than this adapter
                            // instance.
                            mAdapter.remove(entry);
                            mAdapter.notifyDataSetChanged();
                            // The empty text appears once the last record is deleted.
                            if (mAdapter.getCount() > 0) {
                                mTextEmpty.setVisibility(View.GONE);
                            } else {
                                mTextEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView textKeywords;
            private ImageButton btnDelete;
        }
    }

    private class LoadKeywordsTask extends AbstractAsyncTask<Void, List<KeywordRecord>> {

        /**
         * Controls only whether this task shows and hides the progress view.
         */
        private boolean mDisplayProgress;

        public LoadKeywordsTask(boolean isDisplayProgress) {
            mDisplayProgress = isDisplayProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                if (mDisplayProgress) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected List<KeywordRecord> doInBackground(Void... params) {
            // Loads every record at once, with the most recently searched or re-searched keyword
            // first.
            return LitePal.order("updatedAt desc").find(KeywordRecord.class);
        }

        @Override
        protected void onPostExecute(List<KeywordRecord> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                if (mDisplayProgress) {
                    mProgress.setVisibility(View.GONE);
                }
            }
            // With records present, a new adapter replaces the old one. Otherwise only the empty
            // text is shown, and the list keeps whatever adapter it had.
            if (!NormalUtils.isEmpty(result)) {
                mTextEmpty.setVisibility(View.GONE);
                mAdapter = new KeywordAdapter(result);
                mListKeyword.setAdapter(mAdapter);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
